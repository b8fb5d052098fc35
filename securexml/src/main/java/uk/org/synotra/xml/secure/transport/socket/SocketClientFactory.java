/*
 * Registers as a TransportFactory service that produces client socket transports named "socket"
 * and describes them through metadata. The name constant is shared by getName, the metadata and
 * the transport's constructor, so all three agree.
 */
package uk.org.synotra.xml.secure.transport.socket;

import java.util.Map;
import java.util.Set;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.Transport;
import uk.org.synotra.xml.secure.TransportFactory;
import uk.org.synotra.xml.secure.TransportMetaData;
import uk.org.synotra.xml.secure.TransportProperty;
import uk.org.synotra.xml.secure.TransportType;

/**
 * TCP/IP Socket client factory
 */
@Service( value = { TransportFactory.class } )
public class SocketClientFactory
	extends AbstractSocketFactory
{

	static final String NAME = "socket";

	@Override
	protected String getName()
	{
		return NAME;
	}

	@Override
	protected Transport createTransport( JAXBUtil jaxbUtil, Map params )
	{
		// The raw params map goes straight to the transport, whose constructor validates the port
		// and address and throws on bad values.
		return new SocketClientTransport<>( jaxbUtil, params );
	}

	@Override
	public TransportMetaData getTransportMetaData()
	{
		return new TransportMetaData()
		{
			@Override
			public String getName()
			{
				return NAME;
			}

			@Override
			public String getDescription()
			{
				return "TCP/IP Socket Transport";
			}

			@Override
			public TransportType getTransportType()
			{
				return TransportType.CLIENT;
			}

			@Override
			public Set<TransportProperty> getProperties()
			{
				// A fresh address-then-port set is built on every call.
				return getDefaultProperties();
			}

		};

	}

}
