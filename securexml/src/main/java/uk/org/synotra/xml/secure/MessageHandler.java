package uk.org.synotra.xml.secure;

/**
 * Interface to handle XML messages marshalled as an object that were received by instances of
 * {@link MessageDispatcher}.
 * <p>
 * Every class that implements this interface must have a JAXB annotated empty constructor, that the
 * class must be accessible to the name service over the
 * <code>META-INF/services/uk.org.synotra.xml.secure.MessageHandler</code> named resource, and
 * {@link #getMessageClass()} must return the Class to unmarshall the message as.
 * <p>
 * @param <U> The class of UserData associated with Transports
 * @param <S> The class of SessionData attached to each session
 */
public interface MessageHandler<T, U, S>
{

    /**
     * The class the {@link MessageDispatcher} will pass {@link #messageReceived(java.lang.Object, uk.org.synotra.xml.secure.Exchange) }
     * with when a message is receieved by the {@link Transport}
     * <p>
     * @return
     * <p>
     * @see MessageDispatcher
     * @see Transport
     */
    public Class<T> getMessageClass();

    /**
     *
     * @param message
     * @param exchange
     */
    public void messageReceived( T message,
                                 Exchange<U, S> exchange );

}
