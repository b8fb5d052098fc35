package uk.org.synotra.xml.secure;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import uk.org.synotra.util.collections.ConcurrencySupport;
import uk.org.synotra.util.xml.JAXBUtil;

/**
 * A ClientFactory can be used to create a client instance that can be used to make
 * secure connections with a remote server using the appropriate Transport.
 * <p>
 * Each configured transport implementation will provide functionality to create
 * a Client for the respective protocol.
 */
public class ClientFactory
        extends ConcurrencySupport
{

    /**
     * A single process-wide instance, so clients from every transport share one map.
     */
    private static final ClientFactory instance = new ClientFactory();
    /**
     * Keyed by session id and guarded by the read/write lock. HashMap accepts a null key, so a
     * second client created with a null id replaces the first.
     */
    private Map<String, Client> clients = new HashMap<>();

    public static ClientFactory getInstance()
    {
        return instance;
    }

    /**
     * Each client gets its own JAXBUtil, so pool sizes and registered packages are per client.
     */
    public Client createClient(String name,
                               Map<String, Object> props)
    {
        // Create a new JAXBUtil
        JAXBUtil jaxbUtil = new JAXBUtil();
        // The transport is built on the same JAXBUtil that the client receives.
        Transport transport = TransportFactory.createTransport(name, jaxbUtil, props);
        return createClient(transport, jaxbUtil);
    }

    public Client createClient(URI connectionUri)
    {
        // Create a new JAXBUtil
        JAXBUtil jaxbUtil = new JAXBUtil();
        // Create a transport from the factory
        Transport transport = TransportFactory.createTransport(connectionUri, jaxbUtil);
        return createClient(transport, jaxbUtil);
    }

    public Client createClient(URI connectionUri,
                               Map<String, Object> props)
    {
        // Create a new JAXBUtil
        JAXBUtil jaxbUtil = new JAXBUtil();
        // Create a transport from the factory
        Transport transport = TransportFactory.createTransport(connectionUri, jaxbUtil, props);
        // Return a client
        return createClient(transport, jaxbUtil);
    }

    /**
     * Create a Client using the specified transport.
     *
     * @param transport transport to use. It is expected that this has been constructed
     * using the JAXBUtil.
     * @return client
     */
    public Client createClient(Transport transport)
    {
        // Obtain the JAXBUtil from the transport
        JAXBUtil jaxbUtil = AbstractTransport.class.cast(transport).getJAXBUtil();
        // now create the Client
        return createClient(transport, jaxbUtil);
    }

    /**
     * Shared by all public variants. Only the map update is done under the lock.
     */
    private Client createClient(Transport transport,
                                JAXBUtil jaxbUtil)
    {
        Client client =new ClientImpl(transport, jaxbUtil);
        writeLock().lock();
        try {
        // The key is the id at creation time. If the id changes later, handshake must move the
        // entry.
        clients.put(client.getSessionId(), client);
        } finally {
            writeLock().unlock();
        }
        return client;
    }

    /**
     * SessionID has changed for this client
     *
     * @param oldSessionId
     */
    void handshake(Client client, String oldSessionId)
    {
        // Remove and put happen under one lock, so readers see either the old key or the new one,
        // never a half-moved entry.
        writeLock().lock();
        try {
            if (oldSessionId != null) {
                clients.remove(oldSessionId);
            }
            clients.put(client.getSessionId(), client);

        } finally {
            writeLock().unlock();
        }
    }

    /**
     * Get a Client for the specified sessionId
     *
     * @param sessionId the sessionId
     * @return The Client or null if not present
     */
    public Client getClient(String sessionId)
    {
        // A null id returns null without taking the lock.
        if (sessionId == null) {
            return null;
        }

        readLock().lock();
        try {
            return clients.get(sessionId);
        } finally {
            readLock().unlock();
        }
    }

    /**
     * Remove a Client from the tracked client set and close its transport
     *
     * @param sessionId the sessionId to remove
     */
    public void removeClient(String sessionId)
    {
        if (sessionId == null) {
            return;
        }

        writeLock().lock();
        try {
            // The transport is closed while the write lock is held. A slow close blocks every
            // lookup and registration until it returns.
            Client client = clients.remove(sessionId);
            if (client != null) {
                client.getTransport().close();
            }

        } finally {
            writeLock().unlock();
        }
    }

}
