/*
 * Base class for transports that carry JAXB-bound secure XML messages. The constructor registers
 * both schema packages with the transport's JAXBUtil. Incoming exchanges pass through handshake,
 * which swaps session ids and public keys, and through notifyTransportListeners, which fans out to
 * a locked snapshot of listeners. Adding a MessageDispatcher hands it the JAXBUtil and may take
 * over its authentication service. The send methods throw UnsupportedOperationException unless a
 * subclass overrides them, and session data lives on the attached ClientImpl.
 */
package uk.org.synotra.xml.secure;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.synotra.ns.securexml.HandshakeRequest;
import org.synotra.ns.securexml.HandshakeResponse;
import org.synotra.ns.securexml.Message;

import uk.org.synotra.annotations.GlobalThread;
import uk.org.synotra.util.collections.ConcurrencySupport;
import uk.org.synotra.util.thread.ExecutorFactory;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.auth.AuthenticationService;

/**
 * Implementation of a Transport
 */
public abstract class AbstractTransport<T extends Exchange<U, S>, U, S>
        extends ConcurrencySupport
        implements Transport<T, U, S>
{

    /**
     * Returned by getName and appended to each unsupported-operation message.
     */
    private final String name;
    /**
     * Handed to every MessageDispatcher on add, and read back by
     * ClientFactory.createClient(Transport) so the client shares these JAXB contexts.
     */
    private final JAXBUtil jaxbUtil;
    /**
     * Guarded by the inherited read/write locks; as a HashSet it ignores a listener that is
     * already present.
     */
    private final Set<TransportListener<U, S>> listenerSet;
    private U userData;
    /**
     * Null until setClient runs; unwrap and the client-side handshake use it without a null check,
     * while the session-data accessors tolerate null.
     */
    private ClientImpl<T, U, S> clientImpl;
    private AuthenticationService<U, S> authenticationService;

    protected AbstractTransport(String name,
                                JAXBUtil jaxbUtil)
    {
        this.name = name;
        this.jaxbUtil = jaxbUtil;
        this.listenerSet = new HashSet<>();
        // Both packages must be known to JAXBUtil, or handshake, message and login elements could
        // not be marshalled or unmarshalled.
        jaxbUtil.addPackage(
                "org.synotra.ns.securexml",
                "org.synotra.ns.securexml.auth");
    }

    public final ClientImpl<T, U, S> getClient()
    {
        return clientImpl;
    }

    void setClient(ClientImpl<T,U,S> clientImpl )
    {
        this.clientImpl = clientImpl;
    }

    public final AuthenticationService<U, S> getAuthenticationService()
    {
        return authenticationService;
    }

    /**
     * addTransportListener may replace this value, so the last MessageDispatcher added with a
     * non-null service wins.
     */
    public final void setAuthenticationService(AuthenticationService<U, S> authenticationService)
    {
        this.authenticationService = authenticationService;
    }

    protected final JAXBUtil getJAXBUtil()
    {
        return jaxbUtil;
    }

    @Override
    public final void setJAXBPoolSize(int size)
            throws JAXBException
    {
        // Runs on the calling thread and lets JAXBException propagate, unlike ensurePoolSize.
        jaxbUtil.setPoolSize(size);
    }

    @GlobalThread
    @Override
    public final void ensurePoolSize(int size)
    {
        // On the global thread the sizes apply at once; otherwise the work is queued and this
        // returns before it runs, with failures only logged.
        if (ExecutorFactory.isGlobalThread()) {
            applyPoolSize(size);
        } else {
            ExecutorFactory.globalInvokeLater(() -> applyPoolSize(size));
        }
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public U getUserData()
    {
        return userData;
    }

    @Override
    public void setUserData(U userData)
    {
        this.userData = userData;
    }

    /**
     * Create an Exchange
     */
    protected abstract T createExchange(String sessionId,
                                        Object unmarshalled);

    protected final Object unwrap(Message env)
            throws IOException
    {
        // Decoding of the message envelope is left to the attached client, so setClient must have
        // been called first.
        return clientImpl.unwrap(env);
    }

    protected final void handshake(Exchange exchange)
            throws IOException
    {
        // The message type alone decides the role: a request means this side acts as server, a
        // response means client, and any other type is ignored.
        Object msg = exchange.getMessage();
        // If the Client is a server then process as server
        if (msg instanceof HandshakeRequest) {
            // Server side: a new client is registered for this transport and completes the
            // handshake with the peer's sid and value. The reply reads the session id only after
            // that step, so it carries whatever id the handshake leaves.
            HandshakeRequest request = HandshakeRequest.class.cast(msg);

            // Register new Client
            Client client = ClientFactory.getInstance().createClient(this);

            // Handshake with remote client
            ClientImpl.class.cast(client).handshake(request.getSid(), request.getValue());

            // Send our Public Key
            HandshakeResponse response = new HandshakeResponse();
            response.setSid(client.getSessionId());
            response.setValue(SecureFactory.getInstance().getEncodedPublicKey());
            exchange.reply(response);
        } else if (msg instanceof HandshakeResponse) {
            // Handshake with server
            HandshakeResponse response = HandshakeResponse.class.cast(msg);
            // Client side sends no reply; the server's sid and key go straight to the attached
            // client.
            clientImpl.handshake(response.getSid(), response.getValue());
        }
    }

    /**
     * Adds a TransportListener
     */
    @Override
    final public void addTransportListener(TransportListener<U, S> listener)
    {
        writeLock().lock();
        try {
            // Wiring runs only when add returns true, so re-adding an equal listener does not
            // initialise it twice.
            if (listenerSet.add(listener)) {
                if (listener instanceof MessageDispatcher) {
                    MessageDispatcher<U, S> md = MessageDispatcher.class
                            .cast(listener);
                    // Set the MessageDispatcher's AuthenticationService if it has one
                    if (md.getAuthenticationService() != null) {
                        setAuthenticationService(md.getAuthenticationService());
                    }
                    // Assign our JAXBUtil
                    md.initClient(getJAXBUtil());
                }
            }
        } finally {
            writeLock().unlock();
        }
    }

    /**
     * Remove a TransportListener
     */
    @Override
    final public void removeTransportListener(TransportListener<U, S> listener)
    {
        writeLock().lock();
        try {
            // Removing a dispatcher does not undo the authentication service it may have set.
            listenerSet.remove(listener);
        } finally {
            writeLock().unlock();
        }
    }

    /**
     * @return the listenerSet
     */
    @Override
    final public TransportListener<U, S>[] getTransportListeners()
    {
        readLock().lock();
        try {
            // Copying under the read lock lets the dispatch loop call listeners without holding
            // the lock, so changes made during dispatch affect only later rounds.
            return listenerSet.toArray(new TransportListener[listenerSet.size()]);
        } finally {
            readLock().unlock();
        }
    }

    /**
     * Notify the Transport listeners with the specified exchange.
     *
     * @param exchange the received exchange
     */
    final protected void notifyTransportListeners(T exchange)
    {
        for (TransportListener<U, S> listener : getTransportListeners()) {
            try {
                listener.messageReceived(exchange);
            } catch (Exception ex) {
                // A listener's failure becomes an error reply on the same exchange and the loop
                // goes on. This needs a subclass override of sendError, since the base version
                // throws.
                sendError(exchange, ex);
            }
        }
    }

    @Override
    public void send(Object message)
            throws IOException
    {
        // Transports that only receive keep these defaults; subclasses override the operations
        // they support.
        throw new UnsupportedOperationException("send is not supported by" + name);
    }

    @Override
    public Object sendSync(Object message)
            throws IOException
    {
        throw new UnsupportedOperationException("sendSync is not supported by" + name);
    }

    @Override
    public void send(T exchange,
                     Object message)
            throws IOException
    {
        throw new UnsupportedOperationException("send(Exchange) is not supported by" + name);
    }

    @Override
    public void sendError(T exchange,
                          Exception error)
    {
        throw new UnsupportedOperationException("sendError(Exchange) is not supported by" + name);
    }

    @Override
    public void sendError(T exchange,
                          String message,
                          Object... messageArgs)
    {
        throw new UnsupportedOperationException("sendError(Exchange,String,Object...) is not supported by" + name);
    }

    @Override
    public void sendResponse(T exchange,
                             Object message)
            throws IOException
    {
        throw new UnsupportedOperationException("sendResponse(Exchange,Object) is not supported by" + name);
    }

    @Override
    public void close()
    {
    }

    @Override
    public final S getSessionData()
    {
        // Null when no client has been attached.
        return clientImpl == null ? null : clientImpl.getUserData();
    }

    @Override
    public final void setSessionData(S userData)
    {
        // Without an attached client the value is dropped.
        if (clientImpl != null) {
            clientImpl.setUserData(userData);
        }
    }

    private void applyPoolSize(int size)
    {
        try {
            // Marshaller and unmarshaller pools grow to the same size; if the first call throws,
            // the second is skipped and the error is logged with the size.
            getJAXBUtil().ensureMarshallerPoolSize(size);
            getJAXBUtil().ensureUnmarshallerPoolSize(size);
        } catch (Exception ex) {
            getLog().error("ensurePoolSize(%d) failed", ex, size);
        }
    }
}
