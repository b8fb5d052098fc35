/*
 * Gives each subclass instance a single ReentrantReadWriteLock, exposed as its read half and its
 * write half, and a Log. Because the Log is created from getClass(), it is named after the
 * concrete subclass, not this class.
 */
package uk.org.synotra.util.collections;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import uk.org.synotra.logging.Log;
import uk.org.synotra.logging.LogFactory;

/**
 * Base class giving its subclass one read/write lock and a {@link Log}
 */
public abstract class ConcurrencySupport
{

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Log log = LogFactory.getLog( getClass() );

    protected final Lock readLock()
    {
        return lock.readLock();
    }

    protected final Lock writeLock()
    {
        return lock.writeLock();
    }

    protected final Log getLog()
    {
        return log;
    }

}
