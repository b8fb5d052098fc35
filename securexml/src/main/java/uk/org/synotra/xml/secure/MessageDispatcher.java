package uk.org.synotra.xml.secure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import uk.org.synotra.util.collections.ConcurrencySupport;
import uk.org.synotra.util.services.Service;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.auth.AuthenticationService;

/**
 * A class that receives XML messages from the {@link Transport} and dispatches them to classes that
 * are registered via {@link MessageHandler}.
 * <p>
 * If there is no listener for a specific message type, then a {@link org.synotra.ns.securexml.Error} is
 * returned to the client.
 * <p>
 * This can be changed by calling {@link #setFailIfNoHandler(boolean)}.
 * <p>
 * Note: All added {@link MessageHandler} must have a JAXB annotated empty constructor so that they can
 * be dynamically added to the JAXBUtil instances.
 */
public class MessageDispatcher<U, S>
        extends ConcurrencySupport
        implements TransportListener<U, S>
{

    private static final ServiceLoader<MessageHandler> globalLoader;
    private static final Map<Class, MessageHandler> globalMapping;
    private static final Package[] globalPackages;

    static {
        globalLoader = ServiceLoader.load( MessageHandler.class );

        Map<Class, MessageHandler> mapping = new HashMap<Class, MessageHandler>();
        Set<Package> packages = new HashSet<Package>();

        for( MessageHandler handler: globalLoader ) {
            mapping.put( handler.getMessageClass(), handler );
            packages.add( handler.getMessageClass().getPackage() );
        }

        globalMapping = Collections.unmodifiableMap( mapping );
        globalPackages = packages.toArray( new Package[packages.size()] );
    }
    /**
     * Our collection of {@link MessageHandler}'s
     */
    private Map<Class, MessageHandler> mapping;
    private AuthenticationService<U, S> authenticationService;
    /**
     * Flag to fail if there is no listener for a specific type of message
     */
    private boolean failIfNoHandler = true;

    public MessageDispatcher()
    {
        mapping = new HashMap<Class, MessageHandler>( globalMapping );
    }

    public MessageDispatcher( ArrayList<MessageHandler> listeners )
    {
        this();
        addMessageHandlers( listeners );
    }

    public MessageDispatcher( String serviceName )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        this();
        addMessageHandlers( serviceName );
    }

    public MessageDispatcher( String serviceName,
                              ClassLoader classLoader )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        this();
        addMessageHandlers( serviceName, classLoader );
    }

    public MessageDispatcher( AuthenticationService<U, S> authenticationService )
    {
        this();
        setAuthenticationService( authenticationService );
    }

    public MessageDispatcher( ArrayList<MessageHandler> listeners,
                              AuthenticationService<U, S> authenticationService )
    {
        this( listeners );
        setAuthenticationService( authenticationService );
    }

    public MessageDispatcher( String serviceName,
                              AuthenticationService<U, S> authenticationService )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        this( serviceName );
        setAuthenticationService( authenticationService );
    }

    public MessageDispatcher( String serviceName,
                              ClassLoader classLoader,
                              AuthenticationService<U, S> authenticationService )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        this( serviceName, classLoader );
        setAuthenticationService( authenticationService );
    }

    public final AuthenticationService<U, S> getAuthenticationService()
    {
        return authenticationService;
    }

    public final void setAuthenticationService( AuthenticationService<U, S> authenticationService )
    {
        this.authenticationService = authenticationService;
    }

    public void addMessageHandlers( String serviceName )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        addMessageHandlers( serviceName, Thread.currentThread().getContextClassLoader() );
    }

    public void addMessageHandlers( String serviceName,
                                    ClassLoader classLoader )
            throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {

        Collection<String> names = Service.providerClassNames( serviceName, classLoader );

        List<MessageHandler> handlers = new ArrayList<MessageHandler>( names.size() );
        for( String name: names ) {
            handlers.add( MessageHandler.class.cast( Class.forName( name, true, classLoader ).newInstance() ) );
        }

        addMessageHandlers( handlers );
    }

    /**
     * Method used to initialise a {@link JAXBUtil} instance to be used within the client
     * <p>
     * @param client
     */
    public void initClient( Client client )
    {
        initClient( client.getJAXBUtil() );
    }

    /**
     * Method used to initialise a {@link JAXBUtil} instance to be used within the client
     * <p>
     * @param jaxbUtil
     */
    public void initClient( JAXBUtil jaxbUtil )
    {
        readLock().lock();
        try {
            jaxbUtil.addPackage( globalPackages );
            for( Class clazz: mapping.keySet() ) {
                jaxbUtil.addPackage( clazz );
            }
        }
        finally {
            readLock().unlock();
        }
    }

    /**
     * Add a Collection of {@link MessageHandler}
     * <p>
     * @param listeners
     */
    public void addMessageHandlers( Collection<MessageHandler> listeners )
    {
        writeLock().lock();
        try {
            for( MessageHandler listener: listeners ) {
                mapping.put( listener.getMessageClass(), listener );
            }
        }
        finally {
            writeLock().unlock();
        }
    }

    /**
     * Add an array of {@link MessageHandler}
     * <p>
     * @param listeners
     */
    public void addMessageHandlers( MessageHandler... listeners )
    {
        writeLock().lock();
        try {
            for( MessageHandler listener: listeners ) {
                mapping.put( listener.getMessageClass(), listener );
            }
        }
        finally {
            writeLock().unlock();
        }
    }

    /**
     * Add a MessageHandler
     * <p>
     * @param listener
     */
    public void addMessageHandler( MessageHandler listener )
    {
        writeLock().lock();
        try {
            mapping.put( listener.getMessageClass(), listener );
        }
        finally {
            writeLock().unlock();
        }
    }

    /**
     * Remvoe a MessageHandler
     * <p>
     * @param listener
     */
    public void removeMessageHandler( MessageHandler listener )
    {
        if( listener != null ) {
            removeMessageHandler( listener.getMessageClass() );
        }
    }

    /**
     * Remove a MessageHandler via the {@link Class} of the messages it handles
     * <p>
     * @param clazz
     */
    public void removeMessageHandler( Class clazz )
    {
        writeLock().lock();
        try {
            mapping.remove( clazz );
        }
        finally {
            writeLock().unlock();
        }
    }

    /**
     * Retreive the {@link MessageHandler} for a given {@link Class}
     * <p>
     * @param clazz
     * <p>
     * @return
     */
    public MessageHandler getMessageHandler( Class clazz )
    {
        readLock().lock();
        try {
            return mapping.get( clazz );
        }
        finally {
            readLock().unlock();
        }
    }

    /**
     * If true then the dispatcher will send a
     * {@link org.synotra.ns.securexml.Error} back to the connected client if it cannot find a
     * listener for a given object
     * <p>
     * @return
     */
    public boolean isFailIfNoHandler()
    {
        return failIfNoHandler;
    }

    /**
     * If true then the dispatcher will send a
     * {@link org.synotra.ns.securexml.Error} back to the connected client if it cannot find a
     * listener for a given object
     * <p>
     * @param failIfNoHandler
     */
    public void setFailIfNoHandler( boolean failIfNoHandler )
    {
        this.failIfNoHandler = failIfNoHandler;
    }

    /**
     * Called by the Transport to send a message to the dispatcher
     * <p>
     * @param exchange
     * <p>
     * @throws Exception
     */
    @Override
    public void messageReceived( Exchange<U, S> exchange )
            throws Exception
    {
        // The message contained within the Exchange
        Object message = exchange.getMessage();

        // Get the MessageHandler
        MessageHandler listener = getMessageHandler( message.getClass() );

        if( listener != null ) {
            try {
                listener.messageReceived( message, exchange );
            }
            catch( Exception ex ) {
                // The transport answers the client with the error
                getLog().error( "Exception while dispatching %s", ex, message.getClass() );
                throw ex;
            }
        }
        else if( isFailIfNoHandler() ) {
            org.synotra.ns.securexml.Error error = new org.synotra.ns.securexml.Error();
            error.setTitle( "Unsupported request" );
            error.setDescription( "A request was received to which there is no MessageHandler" );
            error.setValue( String.format( "Request received: %s", message.getClass() ) );
            exchange.reply( error );
        }
    }

}
