/*
 * Exchange type created by SocketClientTransport, which passes itself with the session id and
 * message to AbstractExchange.
 */
package uk.org.synotra.xml.secure.transport.socket;

import uk.org.synotra.xml.secure.AbstractExchange;

public class SocketClientExchange<U, S>
	extends AbstractExchange<SocketClientExchange<U, S>, U, S>
{

	SocketClientExchange( SocketClientTransport transport, String sessionId, Object message )
	{
		super( transport, sessionId, message );
	}

}
