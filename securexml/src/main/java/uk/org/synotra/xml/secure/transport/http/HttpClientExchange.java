/*
 * Client-side exchange for the HTTP client transport that adds no state; it passes the transport,
 * session id and message to AbstractExchange.
 */
package uk.org.synotra.xml.secure.transport.http;

import uk.org.synotra.xml.secure.AbstractExchange;

public class HttpClientExchange<U,S>
        extends AbstractExchange<HttpClientExchange<U,S>,U,S>
{

    HttpClientExchange( final HttpClientTransport transport,
                      final String sessionId,
                      final Object message )
    {
        super( transport, sessionId, message );
    }

}
