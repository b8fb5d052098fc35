/*
 * Abstract plug-in base for transports: concrete factories are found through a ServiceLoader, and
 * the static lookups return the first one whose name matches or whose acceptsURI returns true.
 * Every static createTransport overload ends in one of the two base paths, name plus optional
 * params or URI plus params, which ask the chosen factory for a Transport. The larger overloads
 * then add steps in a fixed order: user data, JAXB pool size, pool fill, then registration of a
 * MessageDispatcher as a listener. The loader and one JAXBUtil set up for fragment marshalling are
 * static state shared by all callers.
 */
package uk.org.synotra.xml.secure;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.auth.AuthenticationService;

/**
 * SPI for a {@link Transport}.
 * <p />
 * When implementing this within your module you must also implement META-INF/services/
 * uk.org.synotra.xml.secure.TransportFactory - see the ServiceLoader interface.
 * <p />
 * Each supported transport should also implement a {@link TransportMetaData} so that details about that transport
 * can be returned to client systems.
 * <p />
 * When implementing this you will need an implementation of {@link Transport}.
 *
 * @param <U> The type of the user data
 * @param <S> The type of the session object for the external transport
 * @param <T> The Exchange class
 * @see Transport
 * @see TransportMetaData
 */
public abstract class TransportFactory<U, S, T extends Exchange<U, S>> {

    /**
     * Providers are discovered once, when the class loads. Every lookup below walks this same
     * loader, one thread at a time as a ServiceLoader is not safe for concurrent use, so the order
     * it yields decides which factory wins when several match.
     */
    private static final ServiceLoader<TransportFactory> transportLoader;

    /**
     * Built once in the static block and handed out by getProtocolJAXBUtil, so every caller gets
     * this same instance.
     */
    private static final JAXBUtil jaxbUtil;

    static {
        // Iterating a ServiceLoader instantiates providers lazily and caches those already
        // created, so later lookups reuse the same factory objects.
        transportLoader = ServiceLoader.load(TransportFactory.class);

        // One JAXBUtil covers both listed packages.
        jaxbUtil = new JAXBUtil("org.synotra.ns.securexml", "org.synotra.ns.securexml.auth");
        // The callback is set inside the static initialiser, so it is already in place before
        // getProtocolJAXBUtil can return this object.
        jaxbUtil.setMarshallerCallback(new JAXBUtil.MarshallerCallback() {
            @Override
            public void initialiseMarshaller(Marshaller marshaller, JAXBUtil jaxbUtil)
                throws PropertyException {
                // With JAXB_FRAGMENT set, the marshaller leaves out the XML declaration, so its
                // output can be written into a larger document or stream.
                marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            }

        });
    }

    /**
     * Returns the shared static instance rather than a copy, so any change made through it is seen
     * by all users.
     */
    public static JAXBUtil getProtocolJAXBUtil() {
        return jaxbUtil;
    }

    /**
     * params is null on the name-only paths (see the two-argument name overload) and always holds
     * a "uri" entry on the URI paths.
     */
    protected abstract Transport createTransport(JAXBUtil jaxbUtil, Map<String, Object> params);

    public abstract TransportMetaData getTransportMetaData();

    /**
     * Matched with String.equals in getTransportFactory(String), so the match is case-sensitive.
     */
    protected abstract String getName();

    /**
     * Is this TransportFactory capable of handling a specific URI
     *
     * @param uri
     *
     * @return true if the URI is handled by this factory
     */
    public boolean acceptsURI(URI uri) {
        // Default is false, so a factory that does not override this is never picked by
        // getTransportFactory(URI).
        return false;
    }

    /**
     * Obtain the named transport
     *
     * @param name
     *
     * @return Plugin, never null
     */
    public static synchronized TransportFactory getTransportFactory(String name) {
        // Linear scan in loader order, and the first match wins. With no providers the loop never
        // runs and the exception below is thrown even for a null name. With providers, a null name
        // throws NullPointerException at name.equals.
        for (TransportFactory factory : transportLoader) {
            if (name.equals(factory.getName())) {
                return factory;
            }
        }

        // Failure is signalled by IllegalArgumentException rather than a null return, so every
        // createTransport overload either gets a factory or throws.
        throw new IllegalArgumentException("The transport " + name + " is not supported");
    }

    /**
     * Obtain the transport that accepts the given URI
     *
     * @param uri
     *
     * @return Plugin, never null
     */
    public static synchronized TransportFactory getTransportFactory(URI uri) {
        // acceptsURI is called on each factory in turn until one returns true. Factories after
        // that one are not asked, so when two accept the same URI the earlier one in loader order
        // is used.
        for (TransportFactory factory : transportLoader) {
            if (factory.acceptsURI(uri)) {
                return factory;
            }
        }

        throw new IllegalArgumentException("No transport is available for " + uri);
    }

    /**
     * Names come back in loader order with duplicates kept, but getTransportFactory(String) only
     * ever reaches the first factory with a given name.
     */
    public static synchronized Collection<String> getTransportFactoryNames() {
        // A fresh list is built on each call, so changing it does not affect the loader.
        List<String> result = new ArrayList<>();
        for (TransportFactory factory : transportLoader) {
            result.add(factory.getName());
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params) {
        // With three arguments this resolves to the (String, JAXBUtil, Map) overload, which passes
        // params to the factory unchanged.
        Transport t = createTransport(name, jaxbUtil, params);
        t.setUserData(userData);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil) {
        // Goes through the name-only path, so the factory receives null params.
        Transport t = createTransport(name, jaxbUtil);
        t.setUserData(userData);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, int poolSize) throws JAXBException {
        // User data is set first by the call above, then the JAXB pool size is applied to the same
        // transport.
        Transport t = createTransport(name, userData, jaxbUtil);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, int poolSize, int fillSize) throws JAXBException {
        Transport t = createTransport(name, userData, jaxbUtil, poolSize);
        // ensurePoolSize runs with fillSize after setJAXBPoolSize has already been called with
        // poolSize.
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil) {
        // Passes null params, unlike the URI path, which always builds a map.
        return getTransportFactory(name).createTransport(jaxbUtil, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Transport createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params) {
        return getTransportFactory(name).createTransport(jaxbUtil, params);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil) {
        Transport t = createTransport(uri, jaxbUtil);
        t.setUserData(userData);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Transport createTransport(URI uri, Object userData, JAXBUtil jaxbUtil, Map<String, Object> params) {
        Transport t = createTransport(uri, jaxbUtil, params);
        t.setUserData(userData);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Transport createTransport(URI uri, JAXBUtil jaxbUtil) {
        // The cast picks the (URI, JAXBUtil, Map) overload. A bare null would also match the (URI,
        // U, JAXBUtil) and (URI, JAXBUtil, MessageDispatcher) overloads and would not compile as
        // ambiguous.
        return createTransport(uri, jaxbUtil, (Map<String, Object>) null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Transport createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params) {
        // A null params is replaced by a new HashMap. A map the caller passes is used directly, so
        // the caller sees the "uri" entry afterwards.
        Map<String, Object> m = params == null ? new HashMap<String, Object>() : params;
        // Overwrites any "uri" value already in the map, so the factory always sees the URI it was
        // selected for.
        m.put("uri", uri);

        // The same URI picks the factory and travels in the map, so the factory can read it from
        // params.get("uri").
        return getTransportFactory(uri).createTransport(jaxbUtil, m);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize) throws JAXBException {
        // Chain: name lookup with params, then user data, then pool size.
        Transport t = createTransport(name, userData, jaxbUtil, params);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, int poolSize) throws JAXBException {
        // No user data is set on this path, so the transport keeps whatever user data the factory
        // gave it.
        Transport t = createTransport(name, jaxbUtil);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, params);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize) throws JAXBException {
        // Chain: URI lookup with "uri" added to params, then user data, then pool size.
        Transport t = createTransport(uri, userData, jaxbUtil, params);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, int poolSize) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize) throws JAXBException {
        // Goes through the URI path, so params gains the "uri" entry before the pool size is set.
        Transport t = createTransport(uri, jaxbUtil, params);
        t.setJAXBPoolSize(poolSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize) throws JAXBException {
        // Fill runs last, after user data and pool size have been applied by the call above.
        Transport t = createTransport(name, userData, jaxbUtil, params, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, int poolSize, int fillSize) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, params, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize) throws JAXBException {
        // Same order as the name version: user data, pool size, then fill, on a URI-selected
        // transport.
        Transport t = createTransport(uri, userData, jaxbUtil, params, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, int poolSize, int fillSize) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, params, poolSize);
        t.ensurePoolSize(fillSize);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(name, userData, jaxbUtil, params);
        // The dispatcher is registered only after the transport is fully built and has its user
        // data.
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(name, userData, jaxbUtil);
        // Uses the no-params chain, so the factory got null params before the listener is added.
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(name, jaxbUtil);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(name, jaxbUtil, params);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, MessageDispatcher<U, S> messageDispatcher) {
        // The listener is added after the URI lookup and user data, so params already carries
        // "uri".
        Transport t = createTransport(uri, userData, jaxbUtil, params);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(uri, userData, jaxbUtil);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(uri, jaxbUtil);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params, MessageDispatcher<U, S> messageDispatcher) {
        Transport t = createTransport(uri, jaxbUtil, params);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        // The listener is added after the pool size, so all JAXB setup is done before the
        // dispatcher is attached.
        Transport t = createTransport(name, userData, jaxbUtil, params, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        // Same order without user data: lookup, pool size, then listener.
        Transport t = createTransport(name, jaxbUtil, params, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(uri, userData, jaxbUtil, params, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, params, poolSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        // The fullest name chain: lookup with params, user data, pool size, fill, and finally
        // listener registration.
        Transport t = createTransport(name, userData, jaxbUtil, params, poolSize, fillSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, poolSize, fillSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(String name, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(name, jaxbUtil, params, poolSize, fillSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, U userData, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        // URI counterpart of the fullest chain, with the "uri" entry added to params at the start.
        Transport t = createTransport(uri, userData, jaxbUtil, params, poolSize, fillSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, poolSize, fillSize);
        t.addTransportListener(messageDispatcher);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <U, S, T extends Exchange<U, S>> Transport<T, U, S> createTransport(URI uri, JAXBUtil jaxbUtil, Map<String, Object> params, int poolSize, int fillSize, MessageDispatcher<U, S> messageDispatcher) throws JAXBException {
        Transport t = createTransport(uri, jaxbUtil, params, poolSize, fillSize);
        // Listener registration comes last here too, after the fill.
        t.addTransportListener(messageDispatcher);
        return t;
    }

    /**
     * Builds a dispatcher with its default constructor and registers it on the transport. The
     * caller gets the same object that the transport will notify.
     */
    public static <U, S, T extends Exchange<U, S>> MessageDispatcher<U, S> createMessageDispatcher(Transport<T, U, S> transport) {
        MessageDispatcher<U, S> dispatcher = new MessageDispatcher<U, S>();
        transport.addTransportListener(dispatcher);
        return dispatcher;
    }

    public static <U, S, T extends Exchange<U, S>> MessageDispatcher<U, S> createMessageDispatcher(Transport<T, U, S> transport, ArrayList<MessageHandler> handlers) {
        // The handler list is given to the dispatcher's constructor before the dispatcher is
        // registered.
        MessageDispatcher<U, S> dispatcher = new MessageDispatcher<U, S>(handlers);
        transport.addTransportListener(dispatcher);
        return dispatcher;
    }

    public static <U, S, T extends Exchange<U, S>> MessageDispatcher<U, S> createMessageDispatcher(Transport<T, U, S> transport, AuthenticationService<U, S> authenticationService) {
        MessageDispatcher<U, S> dispatcher = new MessageDispatcher<U, S>();
        // The authentication service is set before registration, so the dispatcher is fully set up
        // before the transport holds a reference to it.
        dispatcher.setAuthenticationService(authenticationService);
        transport.addTransportListener(dispatcher);
        return dispatcher;
    }

    public static <U, S, T extends Exchange<U, S>> MessageDispatcher<U, S> createMessageDispatcher(Transport<T, U, S> transport, ArrayList<MessageHandler> handlers, AuthenticationService<U, S> authenticationService) {
        MessageDispatcher<U, S> dispatcher = new MessageDispatcher<U, S>(handlers);
        // Handlers go in through the constructor and the service is set next. Registration is
        // still the last step.
        dispatcher.setAuthenticationService(authenticationService);
        transport.addTransportListener(dispatcher);
        return dispatcher;
    }

}
