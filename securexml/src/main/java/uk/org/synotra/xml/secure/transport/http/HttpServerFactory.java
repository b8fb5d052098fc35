/*
 * Registers, as a TransportFactory service named "httpserver", a factory that builds
 * HttpServerTransport instances. These are HttpHandlers to be mounted on an HTTP server. Its
 * metadata reports a server transport with no configurable properties.
 */
package uk.org.synotra.xml.secure.transport.http;

import java.util.Collections;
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
 * Server side {@link TransportFactory}. This does NOT provide a server; the
 * transports it creates are HttpHandlers which need to be registered with an
 * HTTP server.
 */
@Service( value = { TransportFactory.class } )
public class HttpServerFactory
        extends TransportFactory
{

    // Public, and passed by HttpServerTransport to its superclass constructor as the transport
    // name.
    public final static String NAME = "httpserver";

    @Override
    protected String getName()
    {
        return NAME;
    }

    @Override
    protected Transport createTransport( final JAXBUtil jaxbUtil,
                                         final Map params )
    {
        // The parameter map is handed on, but HttpServerTransport's constructor does not read it.
        return new HttpServerTransport( jaxbUtil, params );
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
                return TransportType.SERVER;
            }

            @Override
            public String getDescription()
            {
                return "Transport providing access via an HTTP server";
            }

            @Override
            public Set<TransportProperty> getProperties()
            {
                // Empty because the server transport takes no settings from its parameters; a new
                // metadata object is built on each call.
                return Collections.emptySet();
            }
        };
    }

}
