package uk.org.synotra.xml.secure;

import java.io.IOException;

import uk.org.synotra.util.xml.JAXBUtil;

/**
 * Interface that represents a client, or client connection to a server.
 * <p>
 * All Client implementations must be thread safe
 */
public interface Client<T extends Exchange<U, S>, U, S>
{

    /**
     * Get the sessionId
     *
     * @return sessionId (may be null)
     */
    String getSessionId();

    /**
     * Get the JAXBUtil associated with this Client
     */
    JAXBUtil getJAXBUtil();
    
    /**
     * Raw type, so callers lose the generic parameters. ClientFactory.removeClient closes this
     * transport when the client is removed.
     */
    Transport getTransport();

    /**
     * Opens a connection to the server.
     *
     * @throws java.io.IOException if an IOException occurs opening the connection
     */
    void connect()
            throws IOException;

    /**
     * Send a Message to the server and await it's response.
     *
     * @param message Message to send
     * @return response
     * @throws IOException if the server/client throws an IOException
     */
    <T> T sendSync(Object message,
                   Class<T> responseType)
            throws IOException;

    /**
     * Send a Message to the server and await it's response.
     * <p>
     * Note: The message may be processed asynchronously on the server
     *
     * @param message Message to send
     * @return response
     * @throws IOException if the server/client throws an IOException
     */
    Object sendSync(Object message)
            throws IOException;

    /**
     * Send a Message to the server.
     * <p>
     * Note: The message may be processed asynchronously on the server
     *
     * @param message Message to send
     * @throws IOException if the server/client throws an IOException
     */
    void send(Object message)
            throws IOException;

    /**
     * The user object associated with the client connection.
     * <p>
     * This would have been set by the Server when the connection was first made.
     */
    S getUserData();

    /**
     * Assign another object to this transport.
     *
     * @param userData assign a user object to this transport
     */
    void setUserData(S userData);

}
