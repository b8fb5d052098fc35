/*
 * Builds and describes the transport named by NAME, turning a parameter map into an
 * XMPPClientTransport and presenting it as a client transport. The url and uri constants are the
 * parameter keys that the transport constructor reads, and the metadata lists them in that order.
 * acceptsURI decides by scheme alone.
 */
package uk.org.synotra.xml.secure.transport.xmpp;

import java.net.URI;
import java.util.LinkedHashSet;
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
 * The {@link TransportFactory} for the XMPP Client transport SPI
 * <p/>
 */
@Service(TransportFactory.class)
public class XMPPClientFactory extends TransportFactory {

	/**
	 * The name of this Transport
	 */
	static final String NAME = "xmppclient";
	public static final String URL = "url";
	public static final String URI = "uri";

	@Override
	protected String getName() {
		return NAME;
	}

	/**
	 * The params map is passed through unchanged, and the transport constructor throws
	 * IllegalArgumentException when it holds neither or both of url and uri.
	 */
	@Override
	protected Transport createTransport(JAXBUtil jaxbUtil, Map params) {
		return new XMPPClientTransport(jaxbUtil, params);
	}

	@Override
	public TransportMetaData getTransportMetaData() {
		return new TransportMetaData() {

			@Override
			public String getName() {
				return NAME;
			}

			@Override
			public TransportType getTransportType() {
				return TransportType.CLIENT;
			}

			@Override
			public String getDescription() {
				return "Transport over XMPP to a remote server";
			}

			@Override
			public Set<TransportProperty> getProperties() {
				// LinkedHashSet keeps insertion order, so url is always listed before uri.
				Set<TransportProperty> properties = new LinkedHashSet<TransportProperty>();
				properties.add(new TransportProperty(URL, "", true));
				properties.add(new TransportProperty(URI, "", true));
				return properties;
			}
		};
	}

	@Override
	public boolean acceptsURI(URI uri) {
		return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
	}

}
