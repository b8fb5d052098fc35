package uk.org.synotra.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import uk.org.synotra.util.string.StringUtils;

/**
 * A log whose messages are {@link String#format(java.lang.String, java.lang.Object...)} patterns,
 * written through java.util.logging.
 */
public final class Log
{

    private final Logger logger;

    Log( String name )
    {
        logger = Logger.getLogger( name );
    }

    /**
     * Log an error
     * <p>
     * @param format message pattern
     * @param args   pattern arguments
     */
    public void error( String format,
                       Object... args )
    {
        log( Level.SEVERE, format, null, args );
    }

    /**
     * Log an error and its cause
     * <p>
     * @param format message pattern
     * @param t      the cause
     * @param args   pattern arguments
     */
    public void error( String format,
                       Throwable t,
                       Object... args )
    {
        log( Level.SEVERE, format, t, args );
    }

    /**
     * Log an error that cannot be recovered from
     * <p>
     * @param format message pattern
     * @param t      the cause
     * @param args   pattern arguments
     */
    public void fatal( String format,
                       Throwable t,
                       Object... args )
    {
        log( Level.SEVERE, "FATAL: " + format, t, args );
    }

    private void log( Level level,
                      String format,
                      Throwable t,
                      Object... args )
    {
        if( logger.isLoggable( level ) ) {
            logger.logp( level, logger.getName(), null, StringUtils.format( format, args ), t );
        }
    }

}
