package uk.org.synotra.xml.secure.transport.socket;

import java.io.IOException;
import java.util.Map;

import javax.xml.bind.JAXBException;

import uk.org.synotra.util.xml.JAXBUtil;

/**
 * Client socket transport whose exchanges are typed as SocketClientExchange.
 */
public class SocketClientTransport<U, S>
	extends AbstractSocketTransport<SocketClientExchange<U, S>, U, S>
{

	SocketClientTransport( JAXBUtil jaxbUtil, Map<String, Object> params )
	{
		// Takes its name from the factory so it matches the metadata. Address and port are checked
		// in the superclass constructor.
		super( SocketClientFactory.NAME, jaxbUtil, params );
	}

	@Override
	protected SocketClientExchange<U, S> createExchange( String sessionId, Object message )
	{
		throw new UnsupportedOperationException( "Not supported yet." );
	}

	@Override
	protected void openConnection()
		throws IOException
	{
		throw new UnsupportedOperationException( "Not supported yet." );
	}

	@Override
	protected void sendImpl( Object obj )
		throws JAXBException, IOException
	{
		throw new UnsupportedOperationException( "Not supported yet." );
	}

	@Override
	protected Object receive()
		throws IOException, JAXBException
	{
		throw new UnsupportedOperationException( "Not supported yet." );
	}

}
