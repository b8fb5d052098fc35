package uk.org.synotra.annotations;

/**
 * Marks a class as a provider of the listed service types. Each such class is also named in
 * META-INF/services/&lt;service type&gt; so that {@link java.util.ServiceLoader} finds it.
 */
public @interface Service
{

    /**
     * The service types this class provides
     */
    Class<?>[] value();

}
