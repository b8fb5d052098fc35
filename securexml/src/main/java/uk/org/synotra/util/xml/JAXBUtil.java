package uk.org.synotra.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

/**
 * Holds a {@link JAXBContext} for the packages and classes added to it, and pools of its
 * {@link Marshaller}s and {@link Unmarshaller}s.
 * <p>
 * At most the pool size of each kind are out at once; further callers wait until one is released.
 * Anything added after a marshaller or unmarshaller was handed out is known to those handed out
 * later.
 */
public class JAXBUtil
{

    /**
     * Called on each new Marshaller before it is first handed out
     */
    public interface MarshallerCallback
    {

        void initialiseMarshaller( Marshaller marshaller,
                                   JAXBUtil jaxbUtil )
                throws PropertyException;

    }

    private static final int DEFAULT_POOL_SIZE = 10;
    /**
     * The classes the context is built from: each package's ObjectFactory and each added class
     */
    private final Set<Class<?>> classes = new LinkedHashSet<>();
    private final Pool<Marshaller> marshallers = new Pool<>( this::createMarshaller );
    private final Pool<Unmarshaller> unmarshallers = new Pool<>( JAXBContext::createUnmarshaller );
    /**
     * Built when first needed, and dropped whenever a class is added
     */
    private JAXBContext context;
    private MarshallerCallback marshallerCallback;

    public JAXBUtil()
    {
    }

    public JAXBUtil( String... packageNames )
    {
        addPackage( packageNames );
    }

    /**
     * Add the classes of packages, through each package's ObjectFactory
     * <p>
     * @param packageNames names of packages holding an ObjectFactory
     */
    public synchronized void addPackage( String... packageNames )
    {
        for( String packageName: packageNames ) {
            try {
                addPackage( Class.forName( packageName + ".ObjectFactory", true,
                                           Thread.currentThread().getContextClassLoader() ) );
            }
            catch( ClassNotFoundException ex ) {
                throw new IllegalArgumentException( "No ObjectFactory in package " + packageName, ex );
            }
        }
    }

    /**
     * Add the classes of packages, through each package's ObjectFactory
     * <p>
     * @param packages packages holding an ObjectFactory
     */
    public synchronized void addPackage( Package... packages )
    {
        for( Package p: packages ) {
            addPackage( p.getName() );
        }
    }

    /**
     * Add a class, and the classes it refers to
     * <p>
     * @param clazz class to add
     */
    public synchronized void addPackage( Class clazz )
    {
        if( classes.add( clazz ) ) {
            context = null;
            marshallers.idle.clear();
            unmarshallers.idle.clear();
        }
    }

    public synchronized void setMarshallerCallback( MarshallerCallback marshallerCallback )
    {
        this.marshallerCallback = marshallerCallback;
    }

    /**
     * Set the size of both pools
     * <p>
     * @param size how many of each kind may be out at once
     * <p>
     * @throws JAXBException declared for Transport#setJAXBPoolSize; not thrown here
     */
    public synchronized void setPoolSize( int size )
            throws JAXBException
    {
        marshallers.size = size;
        unmarshallers.size = size;
        notifyAll();
    }

    /**
     * Raise the marshaller pool to at least size
     * <p>
     * @param size how many may be out at once
     */
    public synchronized void ensureMarshallerPoolSize( int size )
    {
        marshallers.size = Math.max( marshallers.size, size );
        notifyAll();
    }

    /**
     * Raise the unmarshaller pool to at least size
     * <p>
     * @param size how many may be out at once
     */
    public synchronized void ensureUnmarshallerPoolSize( int size )
    {
        unmarshallers.size = Math.max( unmarshallers.size, size );
        notifyAll();
    }

    /**
     * Take a Marshaller from the pool, waiting while the pool is all out. Hand it back with
     * {@link #release(javax.xml.bind.Marshaller)}.
     * <p>
     * @return Marshaller
     * <p>
     * @throws JAXBException if it cannot be created
     */
    public synchronized Marshaller getMarshaller()
            throws JAXBException
    {
        return marshallers.get();
    }

    /**
     * Take an Unmarshaller from the pool, waiting while the pool is all out. Hand it back with
     * {@link #release(javax.xml.bind.Unmarshaller)}.
     * <p>
     * @return Unmarshaller
     * <p>
     * @throws JAXBException if it cannot be created
     */
    public synchronized Unmarshaller getUnmarshaller()
            throws JAXBException
    {
        return unmarshallers.get();
    }

    public synchronized void release( Marshaller marshaller )
    {
        marshallers.release( marshaller );
    }

    public synchronized void release( Unmarshaller unmarshaller )
    {
        unmarshallers.release( unmarshaller );
    }

    private Marshaller createMarshaller( JAXBContext jaxbContext )
            throws JAXBException
    {
        Marshaller marshaller = jaxbContext.createMarshaller();
        if( marshallerCallback != null ) {
            marshallerCallback.initialiseMarshaller( marshaller, this );
        }
        return marshaller;
    }

    private interface Factory<T>
    {

        T create( JAXBContext jaxbContext )
                throws JAXBException;

    }

    /**
     * A pool of one kind; used only while holding the JAXBUtil's monitor
     */
    private final class Pool<T>
    {

        private final Factory<T> factory;
        private final Deque<T> idle = new ArrayDeque<>();
        /**
         * Those handed out, with the context each was created by
         */
        private final Map<T, JAXBContext> out = new IdentityHashMap<>();
        private int size = DEFAULT_POOL_SIZE;

        Pool( Factory<T> factory )
        {
            this.factory = factory;
        }

        T get()
                throws JAXBException
        {
            try {
                while( out.size() >= size ) {
                    JAXBUtil.this.wait();
                }
            }
            catch( InterruptedException ex ) {
                Thread.currentThread().interrupt();
                throw new JAXBException( ex );
            }
            if( context == null ) {
                context = JAXBContext.newInstance( classes.toArray( new Class<?>[classes.size()] ) );
            }
            T t = idle.isEmpty() ? factory.create( context ) : idle.pop();
            out.put( t, context );
            return t;
        }

        void release( T t )
        {
            // One created before a class was added is dropped, not pooled
            if( out.remove( t ) == context ) {
                idle.push( t );
            }
            JAXBUtil.this.notifyAll();
        }

    }

}
