package uk.org.synotra.xml.secure;

/**
 * Called once for each received message; an implementation may throw any exception.
 */
public interface TransportListener<U, S> {

    /**
     * A message has been received.
     *
     * @param exchange The Exchange used to wrap the message/response
     *
     * @throws Exception
     */
    void messageReceived(Exchange<U, S> exchange)
        throws Exception;
}
