/*
 * Server-side exchange that init supplies, after construction, with the HttpExchange to answer on
 * and the ClientImpl of the session; the transport reads both back when it replies.
 */
package uk.org.synotra.xml.secure.transport.http;

import com.sun.net.httpserver.HttpExchange;

import uk.org.synotra.xml.secure.AbstractExchange;
import uk.org.synotra.xml.secure.ClientImpl;

public class HttpServerExchange<U,S>
        extends AbstractExchange<HttpServerExchange<U,S>,U,S>
{

    /**
     * Both stay null until init runs; HttpServerTransport's four-argument createExchange calls
     * init straight after construction and passes a null client for handshakes.
     */
    private HttpExchange exchange;
    private ClientImpl<HttpServerExchange<U,S>,U,S> clientImpl;

    HttpServerExchange( final HttpServerTransport<U,S> transport,
                        final String sessionId,
                        final Object message )
    {
        super( transport, sessionId, message );
    }

    public void init( final HttpExchange exchange,
                      final ClientImpl<HttpServerExchange<U,S>,U,S> clientImpl )
    {
        this.exchange = exchange;
        this.clientImpl = clientImpl;
    }

    public HttpExchange getHttpExchange()
    {
        return exchange;
    }

    public ClientImpl<HttpServerExchange<U,S>,U,S> getClientImpl()
    {
        return clientImpl;
    }

}
