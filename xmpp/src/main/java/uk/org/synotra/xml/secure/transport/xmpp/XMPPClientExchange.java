package uk.org.synotra.xml.secure.transport.xmpp;

import uk.org.synotra.xml.secure.AbstractExchange;

/**
 * An {@link Exchange} over XMPP
 * <p/>
 *
 * @param <U> The UserContainer class
 * @param <S> The UserSession class
 */
public class XMPPClientExchange<U, S> extends AbstractExchange<XMPPClientExchange<U, S>, U, S> {

	/**
	 * Package-private; XMPPClientTransport.createExchange builds it, passing itself as the
	 * transport.
	 */
	XMPPClientExchange(XMPPClientTransport transport, String sessionId, Object message) {
		super(transport, sessionId, message);
	}

}
