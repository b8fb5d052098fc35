package uk.org.synotra.xml.secure.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.AbstractTransport;
import uk.org.synotra.xml.secure.TransportFactory;

/**
 * This transport uses HTTP to send messages to a server and receive its
 * replies, using URLConnection.
 * <p>
 * The following property names are understood by this transport:
 * <table summary="Properties">
 * <tr><th>Name</th><th>Required</th><th>Description</th></tr>
 * <tr><td>uri</td><td>Yes</td><td>The URI to contact, mutually exclusive to url</td></tr>
 * <tr><td>url</td><td>Yes</td><td>The URL to contact, mutually exclusive to uri</td></tr>
 * </table>
 */
public class HttpClientTransport<U,S>
        extends AbstractTransport<HttpClientExchange<U,S>,U,S>
{

    private static final String ERROR_PREFIX = "uri and url";

    /**
     * Set once by the constructor and never null afterwards, since every path either assigns it or
     * throws.
     */
    private URL serverUrl;

    HttpClientTransport( final JAXBUtil jaxbUtil,
                       final Map<String, Object> params )
    {
        super( HttpClientFactory.NAME, jaxbUtil );

        final Object uri = params.get( HttpClientFactory.URI );
        final Object url = params.get( HttpClientFactory.URL );
        // The two keys are mutually exclusive: having neither, or both, rejects the parameters
        // with IllegalArgumentException.
        if ( uri == null && url == null ) {
            throw new IllegalArgumentException( "One of " + ERROR_PREFIX + " is required" );
        }

        if ( uri != null ) {
            // Only one of the two is permitted
            if ( url != null ) {
                throw new IllegalArgumentException( "Only one of " + ERROR_PREFIX + " is permitted" );
            }
            // Convert to a URL
            try {
                // A value that is not already a URI is converted through its string form, so any
                // object whose toString is a valid URI works.
                Object u = uri instanceof URI ? uri : new URI( String.valueOf( uri ) );
                // toURL fails for relative URIs or unknown protocols; those and URI syntax errors
                // all surface as IllegalArgumentException.
                serverUrl = URI.class.cast( u ).toURL();
            }
            catch ( Exception ex ) {
                throw new IllegalArgumentException( "uri is invalid", ex );
            }
        }
        else {
            // url property
            if ( url instanceof URL ) {
                serverUrl = URL.class.cast( url );
            }
            else {
                try {
                    // String.valueOf is used for values that are not URLs so that, for example, a
                    // String passes straight through.
                    serverUrl = new URL( String.valueOf( url ) );
                }
                catch ( MalformedURLException ex ) {
                    throw new IllegalArgumentException( "url is invalid", ex );
                }
            }
        }
    }

    @Override
    protected HttpClientExchange<U,S> createExchange( final String sessionId,
                                                    final Object message )
    {
        return new HttpClientExchange<>( this, sessionId, message );
    }

    /**
     * Send a message to the server and wait for the response from the server
     *
     * @param obj message
     *
     * @throws IOException on error
     */
    @Override
    public void send( final Object obj )
            throws IOException
    {
        // Each call opens a fresh connection; nothing is kept between messages.
        final URLConnection con = openConnection();

        try {
            send( con, obj );
            // Blocks until the server begins its reply, but the reply content is discarded.
            waitForResponse( con );
        }
        catch ( JAXBException ex ) {
            throw new IOException( ex );
        }
    }

    /**
     * Send a message to the server and wait for the response. Once a response is
     * received the object is returned.
     *
     * @param obj     message
     *
     * @return reply from the server
     *
     * @throws IOException on error
     */
    @Override
    public Object sendSync( final Object obj )
            throws IOException
    {
        try {
            final URLConnection con = openConnection();

            send( con, obj );
            // Unlike send, the reply body is unmarshalled with the protocol context and returned.
            return receive( con );
        }
        catch ( JAXBException ex ) {
            throw new IOException( ex );
        }
    }

    private URLConnection openConnection()
            throws IOException
    {
        // Create the connection and configure for POST
        final URLConnection con = serverUrl.openConnection();
        con.setDoInput( true );
        con.setDoOutput( true );
        con.setAllowUserInteraction( false );
        // Caching is off and output is on, so each send is a new POST; the content type is fixed
        // whatever the XML body.
        con.setUseCaches( false );
        con.setRequestProperty( "Content-type", "application/x-www-form-urlencoded" );

        return con;
    }

    private void send( final URLConnection con,
                       final Object obj )
            throws JAXBException, IOException
    {
        // Marshallers are borrowed from the shared protocol JAXBUtil and must be released in
        // finally, even when marshalling fails.
        final Marshaller marshaller = TransportFactory.getProtocolJAXBUtil().getMarshaller();
        try( final OutputStream out = con.getOutputStream() ) {
            marshaller.marshal( obj, out );
            out.flush();
        }
        finally {
            TransportFactory.getProtocolJAXBUtil().release( marshaller );
        }
    }

    private Object receive( final URLConnection con )
            throws IOException, JAXBException
    {
        final Unmarshaller unmarshaller = TransportFactory.getProtocolJAXBUtil().getUnmarshaller();
        try( final InputStream is = con.getInputStream() ) {
            // Unmarshall the stream to get the result
            return unmarshaller.unmarshal( is );
        }
        finally {
            TransportFactory.getProtocolJAXBUtil().release( unmarshaller );
        }
    }

    private void waitForResponse( final URLConnection con )
            throws IOException
    {
        // getInputStream completes the request, and for HTTP error statuses it throws IOException.
        final InputStream is = con.getInputStream();
        try {
            // Reading the first byte is enough to know the server has replied
            is.read();
        }
        finally {
            is.close();
        }
    }

}
