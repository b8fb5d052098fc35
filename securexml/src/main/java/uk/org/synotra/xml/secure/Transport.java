package uk.org.synotra.xml.secure;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * A generic Transport used by {@link Client Clients} to communicate with a server.
 * <p>
 * Requests like {@link #sendSync(java.lang.Object) } will wait for a response from the server
 * before returning.
 */
public interface Transport<T extends Exchange<U, S>, U, S>
{

    /**
     * Sets the pool size for all {@link JAXBUtil} instances used by this transport
     * <p>
     * This corresponds directly to the number of concurrent Threads that will be able to create/read JAXB
     * instances at any one time.
     *
     * <p>
     * @param i
     * <p>
     * @throws JAXBException
     *
     * @see JAXBUtil#setPoolSize(int)
     */
    void setJAXBPoolSize( int i )
            throws JAXBException;

    /**
     * Forces the JAXBUtil pool for all clients to be a minimum of threadPoolSize
     * <p>
     * @param threadPoolSize if the current size is that, or smaller, then updates it to threadPoolSize
     *
     * @see #setJAXBPoolSize(int)
     */
    void ensurePoolSize( int threadPoolSize );

    /**
     * The name associated with this Transport, used mainly for diagnostics
     * <p>
     * @return
     */
    String getName();

    /**
     * Some data to set to identify the user of this Transport
     * <p>
     * @return user data
     */
    U getUserData();

    /**
     * Some data to set to identify the user of this Transport
     * <p>
     * @param o user data
     */
    void setUserData( U o );

    /**
     * Some data associated with the current session
     * <p>
     * @return
     */
    S getSessionData();

    /**
     * Some data associated with the current session
     * <p>
     * @param obj data associated with the current session
     */
    void setSessionData( S obj );

    /**
     * Adds a {@link TransportListener} to this Transport
     * <p>
     * @param transportListener Listener to add
     */
    void addTransportListener( TransportListener<U, S> transportListener );

    /**
     * Removes a {@link TransportListener} from this Transport if present
     * <p>
     * @param transportListener Listener to remove
     */
    void removeTransportListener( TransportListener<U, S> transportListener );

    /**
     * Returns and array of {@link TransportListener} listeners currently registered
     * <p>
     * @return
     */
    TransportListener<U, S>[] getTransportListeners();

    /**
     * Send an asynchronous request to a server or servers.
     * <p>
     * This is a one way call. The response is delivered to the registered transport listeners
     * <p>
     * @param message
     *
     * @throws IOException
     */
    void send( Object message )
            throws IOException;

    /**
     * Sends a synchronous request using this Transport.
     * <p>
     * This method will block until either a timeout occurs or a response is received from the servers
     *
     * <p>
     * @param message
     * @return
     *
     * @throws IOException
     */
    Object sendSync( Object message )
            throws IOException;

    /**
     * The connected client sending a unicast message
     * <p>
     * @param exchange
     * @param message
     *
     * @throws IOException
     */
    void send( T exchange,
               Object message )
            throws IOException;

    /**
     * The server responding to a unicast message
     * <p>
     * @param exchange
     * @param message
     *
     * @throws IOException
     */
    void sendResponse( T exchange,
                       Object message )
            throws IOException;

    /**
     * The server responding to a unicast message to report an error
     * <p>
     * @param exchange
     * @param ex
     */
    void sendError( T exchange,
                    Exception ex );

    /**
     * The server responding to a unicast message to report an error
     * <p>
     * @param exchange
     * @param format
     * @param args
     */
    void sendError( T exchange,
                    String format,
                    Object... args );

    void close();
}
