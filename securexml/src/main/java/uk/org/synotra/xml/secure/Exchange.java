package uk.org.synotra.xml.secure;

import java.io.IOException;

/**
 * An exchange for a MessageDispatcher
 */
public interface Exchange<U, S>
{

    /**
     * Returns the current session id
     * <p>
     * @return session id
     */
    public String getSessionId();

    /**
     * The underlying {@link Transport}
     * <p>
     * @return
     */
    public Transport<? extends Exchange, U, S> getTransport();

    /**
     * The message
     * <p>
     * @return message
     */
    public Object getMessage();

    /**
     * Returns the message unmarsalled as the given type.
     * <p>
     * @param <T>
     * @param clazz the type to cast the returned object to. If null then implementations should return
     *              Object.
     * <p>
     * @return
     */
    public <T> T getMessage( Class<T> clazz );

    /**
     * Send a response to the client
     * <p>
     * @param message
     * <p>
     * @throws IOException on any issue
     */
    public void reply( Object message )
            throws IOException;

    /**
     * Send an error back to the client
     * <p>
     * @param format
     * @param args
     * <p>
     * @throws IOException on any issue
     */
    public void replyError( String format,
                            Object... args )
            throws IOException;

    /**
     * Forsibly close the exchange. This will close the Transport
     */
    public void close();

    /**
     * Some user defined data
     * <p>
     * @return user data
     */
    public U getTransportData();

    /**
     * Some user defined Session data
     * <p>
     * @return user data
     */
    public S getSessionData();
}
