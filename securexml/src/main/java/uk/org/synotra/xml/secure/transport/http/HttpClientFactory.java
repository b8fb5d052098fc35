/*
 * Registers, as a TransportFactory service named "httpclient", a factory whose createTransport
 * builds an HttpClientTransport from a JAXBUtil and a parameter map. Its metadata marks the
 * transport as a client and lists the url and uri properties. acceptsURI claims only http and
 * https URIs.
 */
package uk.org.synotra.xml.secure.transport.http;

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

@Service( value = { TransportFactory.class } )
public class HttpClientFactory
        extends TransportFactory
{

    // Package-private so HttpClientTransport can pass the same name to its superclass constructor.
    final static String NAME = "httpclient";

    // Parameter keys read by HttpClientTransport's constructor, which throws
    // IllegalArgumentException unless exactly one of the two is present.
    public static final String URL = "url";
    public static final String URI = "uri";

    @Override
    protected String getName()
    {
        return NAME;
    }

    @Override
    protected Transport createTransport( final JAXBUtil jaxbUtil,
                                         final Map params )
    {
        // The raw map is passed on as given; the transport reads only the uri and url keys from
        // it.
        return new HttpClientTransport( jaxbUtil, params );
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
            public TransportType getTransportType()
            {
                return TransportType.CLIENT;
            }

            @Override
            public String getDescription()
            {
                return "Transport over HTTP to a remote server";
            }

            @Override
            public Set<TransportProperty> getProperties()
            {
                // A new set is built on each call, and the LinkedHashSet keeps insertion order, so
                // url is listed before uri.
                final Set<TransportProperty> properties = new LinkedHashSet<>();
                properties.add( new TransportProperty( URL, "", true ) );
                properties.add( new TransportProperty( URI, "", true ) );
                return properties;
            }
        };
    }

    /**
     * We support http and https
     *
     * @param uri the URI to check
     *
     * @return true if the URI uses http or https
     */
    @Override
    public boolean acceptsURI( final URI uri )
    {
        // A null URI, or one with no scheme, gives false; the match is case-sensitive, so a scheme
        // written "HTTP" is rejected.
        return uri != null
                && ( "http".equals( uri.getScheme() ) || "https".equals( uri.getScheme() ) );
    }

}
