package uk.org.synotra.logging;

/**
 * Factory for {@link Log} instances
 */
public final class LogFactory
{

    private LogFactory()
    {
    }

    /**
     * The Log for a class
     * <p>
     * @param clazz the class that logs
     * <p>
     * @return Log named after the class
     */
    public static Log getLog( Class<?> clazz )
    {
        return new Log( clazz.getName() );
    }

}
