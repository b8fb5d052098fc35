package uk.org.synotra.xml.secure;

import java.io.IOException;

/**
 * Abstract implementation of the Exchange class that is used to encapsulate a message
 * received by the server and it's context
 */
public class AbstractExchange<T extends Exchange<U, S>, U, S>
        implements Exchange<U, S>
{

    /**
     * All three fields are set once in the constructor and never reassigned.
     */
    private final String sessionId;
    private final Transport<T, U, S> transport;
    private final Object message;

    public AbstractExchange(Transport<T, U, S> transport,
                            String sessionId,
                            Object message)
    {
        this.transport = transport;
        this.sessionId = sessionId;
        this.message = message;
    }

    /**
     * @return the sessionId
     */
    @Override
    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * @return the transport
     */
    @Override
    final public Transport<T, U, S> getTransport()
    {
        return transport;
    }

    /**
     * @return the message
     */
    @Override
    final public Object getMessage()
    {
        return message;
    }

    /**
     * @return the userData
     */
    final public U getUserData()
    {
        // User data is kept on the transport, not the exchange. Every exchange sharing a transport
        // sees and overwrites the same value.
        return transport.getUserData();
    }

    /**
     * @param userData the userData to set
     */
    final public void setUserData(U userData)
    {
        transport.setUserData(userData);
    }

    /**
     * @return the message as the requested type (unchecked)
     */
    @Override
    @SuppressWarnings("unchecked")
    final public <T> T getMessage(Class<T> messageClass)
    {
        // messageClass is not checked. A wrong type shows up as ClassCastException where the
        // caller uses the result, not here.
        return (T) message;
    }

    /**
     * Raw cast so this exchange can be passed where the transport expects its own exchange type T.
     */
    @Override
    final public void reply(Object reply)
            throws IOException
    {
        ((Transport) transport).sendResponse(this, reply);
    }

    @Override
    final public void replyError(String message,
                                 Object... messageArgs)
            throws IOException
    {
        ((Transport) transport).sendError(this, message, messageArgs);
    }

    /**
     * Closes the whole transport, not only this exchange.
     */
    @Override
    final public void close()
    {
        transport.close();
    }

    /**
     * Same value as getUserData, fetched through getTransport.
     */
    @Override
    final public U getTransportData()
    {
        return getTransport().getUserData();
    }

    /**
     * Null when the transport has no client bound.
     */
    @Override
    final public S getSessionData()
    {
        return getTransport().getSessionData();
    }

}
