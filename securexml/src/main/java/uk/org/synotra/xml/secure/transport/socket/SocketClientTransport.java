package uk.org.synotra.xml.secure.transport.socket;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.TransportFactory;

/**
 * Client socket transport whose exchanges are typed as SocketClientExchange. Each message opens a
 * connection, is written to it up to the end of output, and the connection is closed once the reply
 * has been read or has started.
 */
public class SocketClientTransport<U, S>
	extends AbstractSocketTransport<SocketClientExchange<U, S>, U, S>
{

	/**
	 * The connection of the message in progress
	 */
	private Socket socket;

	SocketClientTransport( JAXBUtil jaxbUtil, Map<String, Object> params )
	{
		// Takes its name from the factory so it matches the metadata. Address and port are checked
		// in the superclass constructor.
		super( SocketClientFactory.NAME, jaxbUtil, params );
	}

	@Override
	protected SocketClientExchange<U, S> createExchange( String sessionId, Object message )
	{
		return new SocketClientExchange<>( this, sessionId, message );
	}

	@Override
	protected void openConnection()
		throws IOException
	{
		socket = new Socket();
		socket.connect( getSocketAddress() );
	}

	@Override
	protected void sendImpl( Object obj )
		throws JAXBException, IOException
	{
		Marshaller marshaller = TransportFactory.getProtocolJAXBUtil().getMarshaller();
		try {
			marshaller.marshal( obj, socket.getOutputStream() );
			// The peer reads the request up to the end of our output
			socket.shutdownOutput();
		}
		finally {
			TransportFactory.getProtocolJAXBUtil().release( marshaller );
		}
	}

	@Override
	protected Object receive()
		throws IOException, JAXBException
	{
		Unmarshaller unmarshaller = TransportFactory.getProtocolJAXBUtil().getUnmarshaller();
		try( Socket s = socket ) {
			return unmarshaller.unmarshal( s.getInputStream() );
		}
		finally {
			TransportFactory.getProtocolJAXBUtil().release( unmarshaller );
		}
	}

	/**
	 * Waits for the reply to start, then closes the connection
	 */
	@Override
	protected void waitForResponse()
		throws IOException
	{
		try( Socket s = socket ) {
			s.getInputStream().read();
		}
	}

}
