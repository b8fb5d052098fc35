/*
 * Handles each HTTP request as one protocol message. The request body is unmarshalled with the
 * protocol JAXBUtil. A Message envelope is unwrapped by the ClientImpl found for its session id
 * and handed to the transport listeners, while handshake requests and responses go to handshake
 * without a session. Replies pass through sendResponse, which wraps everything but a
 * HandshakeResponse with the exchange's client; send then writes status 200 and marshals the
 * object into the response body. Failures are logged and written as plain-text bodies with an HTTP
 * status code.
 */
package uk.org.synotra.xml.secure.transport.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.synotra.ns.securexml.HandshakeRequest;
import org.synotra.ns.securexml.HandshakeResponse;
import org.synotra.ns.securexml.Message;

import uk.org.synotra.util.http.HttpResponseCode;
import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.AbstractTransport;
import uk.org.synotra.xml.secure.Client;
import uk.org.synotra.xml.secure.ClientFactory;
import uk.org.synotra.xml.secure.ClientImpl;
import uk.org.synotra.xml.secure.TransportFactory;

/**
 * Server side transport.
 * <p>
 * This is created via {@link HttpServerFactory} and handles the requests
 * passed to it by an HTTP server.
 */
public class HttpServerTransport<U,S>
        extends AbstractTransport<HttpServerExchange<U,S>,U,S>
        implements HttpHandler
{

    /**
     * params is ignored; only the name and the JAXBUtil reach the superclass.
     */
    HttpServerTransport( final JAXBUtil jaxbUtil,
                         final Map<String, Object> params )
    {
        super( HttpServerFactory.NAME, jaxbUtil );
    }

    @Override
    protected HttpServerExchange<U,S> createExchange( final String sessionId,
                                                    final Object message )
    {
        return new HttpServerExchange<>( this, sessionId, message );
    }

    /**
     * Ties the new exchange to the HTTP request it came from and to the session's client; send
     * later reads the HttpExchange back from it.
     */
    protected HttpServerExchange<U,S> createExchange( final String sessionId,
                                                      final Object message,
                                                      final HttpExchange httpExchange,
                                                      final Client<HttpServerExchange<U,S>,U,S> client )
    {
        final HttpServerExchange<U,S> exchange = createExchange( sessionId, message );
        // A null client passes the cast and leaves the exchange without a ClientImpl, so only a
        // HandshakeResponse can then go through sendResponse, which wraps everything else with
        // that client.
        exchange.init( httpExchange, (ClientImpl)client );
        return exchange;
    }

    @Override
    public void handle( final HttpExchange httpExchange )
            throws IOException
    {
        try {
            // A failure while reading or unmarshalling falls into the catch below and becomes a
            // 400 response.
            final Object message = unmarshall( httpExchange.getRequestBody() );

            if ( message instanceof Message ) {
                final Message env = Message.class.cast( message );
                final String sessionId = env.getSid();
                final Client<HttpServerExchange<U,S>,U,S> client = ClientFactory.getInstance().getClient( sessionId );
                if ( client == null ) {
                    // Sends 401 with the session id as the body text; a null id gives an empty
                    // body.
                    sendResponse( httpExchange, HttpResponseCode.ERROR_UNAUTHORIZED, sessionId );
                }
                else {
                    // The client unwraps the envelope into its inner message before listeners see
                    // it, and the exchange keeps the session id for the reply.
                    notifyTransportListeners( createExchange( sessionId, ( (ClientImpl) client ).unwrap( env ), httpExchange,
                                                              client ) );
                }
            }
            else if ( message instanceof HandshakeRequest || message instanceof HandshakeResponse ) {
                // Handshake messages carry no session yet, so the exchange gets a null session id
                // and a null client.
                handshake( createExchange( null, message, httpExchange, null ) );
            }
            else {
                // Any other unmarshalled type gets 400, with the code's description as the body.
                sendResponse( httpExchange, HttpResponseCode.ERROR_BAD_REQUEST );
            }
        }
        catch ( Exception ex ) {
            // Exceptions thrown by listeners or by handshake also land here and are answered with
            // 400.
            getLog().error( "Failed to process request", ex );
            sendResponse( httpExchange, HttpResponseCode.ERROR_BAD_REQUEST );
        }
    }

    /**
     * @param exchange {@inheritDoc }
     * @param obj      {@inheritDoc }
     *
     * @throws IOException {@inheritDoc }
     */
    @Override
    public void send( final HttpServerExchange<U,S> exchange,
                      final Object obj )
            throws IOException
    {
        try {
            final HttpExchange httpExchange = exchange.getHttpExchange();
            // A length of 0 tells the HTTP server that the body length is unknown, so the body is
            // streamed chunked.
            httpExchange.sendResponseHeaders( HttpResponseCode.SUCCESS_OK.getCode(), 0 );
            send( httpExchange.getResponseBody(), obj );
        }
        catch ( JAXBException ex ) {
            // Tries to report a 500 on the same exchange, then still rethrows the failure as an
            // IOException.
            sendError( exchange, ex );
            throw new IOException( ex );
        }
    }

    /**
     * Send a response to the client. Anything but a HandshakeResponse is
     * wrapped by the client first.
     *
     * @param exchange exchange to reply to
     * @param obj message to send
     *
     * @throws IOException on error
     */
    @Override
    public void sendResponse( final HttpServerExchange<U,S> exchange,
                              final Object obj )
            throws IOException
    {
        // Both arguments are checked before any header is written, so a null never leaves a
        // half-sent response.
        if ( exchange == null ) {
            throw new NullPointerException( "Exchange is null" );
        }
        if ( obj == null ) {
            throw new NullPointerException( "Message is null" );
        }
        
        // A HandshakeResponse goes out unwrapped, since a handshake exchange has no client to wrap
        // with.
        if(obj instanceof HandshakeResponse) {
            send( exchange, obj );
        } else {
            send(exchange, exchange.getClientImpl().wrap(obj));
        }
    }

    @Override
    public void sendError( final HttpServerExchange<U,S> exchange,
                           final Exception ex )
    {
        // Sends status 500 with the exception message as text; a null message becomes an empty
        // body. An IOException here is dropped so that it does not hide the original failure.
        try {
            sendResponse( exchange.getHttpExchange(),
                          HttpResponseCode.SERVERERROR_INTERNAL_SERVER_ERROR,
                          ex.getMessage() );
        }
        catch ( IOException ioe ) {
            // Ignore as we may already have a problem.
        }
    }

    @Override
    public void sendError( final HttpServerExchange<U,S> exchange,
                           final String message,
                           final Object... args )
    {
        try {
            // The text is built with String.format here and then passed on without further
            // arguments.
            sendResponse( exchange.getHttpExchange(),
                          HttpResponseCode.SERVERERROR_INTERNAL_SERVER_ERROR,
                          String.format( message, args ) );
        }
        catch ( IOException ioe ) {
            // Ignore as we may already have a problem.
        }
    }

    private void send( final OutputStream os,
                       final Object obj )
            throws JAXBException, IOException
    {
        // Closing the stream finishes the HTTP response; the marshaller is released and the stream
        // closed even if marshalling fails.
        final Marshaller marshaller = TransportFactory.getProtocolJAXBUtil().getMarshaller();
        try {
            marshaller.marshal( obj, os );
            os.flush();
        }
        finally {
            TransportFactory.getProtocolJAXBUtil().release( marshaller );
            os.close();
        }
    }

    private Object unmarshall( final InputStream is )
            throws IOException, JAXBException
    {
        // Borrowed from the protocol JAXBUtil and released in the finally block whether or not
        // unmarshalling succeeds; the input stream is left open.
        final Unmarshaller unmarshaller = TransportFactory.getProtocolJAXBUtil().getUnmarshaller();
        try {
            // Unmarshall the stream to get the result
            return unmarshaller.unmarshal( is );
        }
        finally {
            TransportFactory.getProtocolJAXBUtil().release( unmarshaller );
        }
    }

    public final void sendResponse( final HttpExchange exchange,
                                    final int responseCode )
            throws IOException
    {
        // Maps the int to its HttpResponseCode and then uses that code's description as the body.
        sendResponse( exchange, HttpResponseCode.valueOf( responseCode ) );
    }

    public final void sendResponse( final HttpExchange exchange,
                                    final HttpResponseCode responseCode )
            throws IOException
    {
        // For example, ERROR_BAD_REQUEST sends its numeric code with its description as the body
        // text.
        sendResponse( exchange, responseCode.getCode(), responseCode.getDescription() );
    }

    public final void sendResponse( final HttpExchange exchange,
                                    final HttpResponseCode responseCode,
                                    final String message,
                                    final Object... args )
            throws IOException
    {
        sendResponse( exchange, responseCode.getCode(), message, args );
    }

    public final void sendResponse( final HttpExchange exchange,
                                    final int responseCode,
                                    final String message,
                                    final Object... args )
            throws IOException
    {
        // A null message gives an empty body; otherwise message is used as a format with args.
        final String msg = ( message == null ) ? "" : StringUtils.format( message, args );
        // Every response sent through here is logged at error level, whatever its code, with the
        // context path, code and text.
        getLog().error( "%s:%d:%s", exchange.getHttpContext().getPath(), responseCode, msg );
        final byte[] body = msg.getBytes();
        // The declared length is the byte count of the encoded text, so it matches what is
        // written; an empty text declares 0.
        exchange.sendResponseHeaders( responseCode, body.length );
        final OutputStream os = exchange.getResponseBody();
        os.write( body );
        // Closing the body stream completes the HTTP exchange.
        os.close();
    }

}
