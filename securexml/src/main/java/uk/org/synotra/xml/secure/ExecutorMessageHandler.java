/*
 * Runs each received message on an Executor instead of the caller's thread. messageReceived wraps
 * the message and exchange in a task that calls the subclass's messageReceivedImpl, then returns
 * at once. Any exception from the subclass is logged and sent back through the exchange as an
 * error reply.
 */
package uk.org.synotra.xml.secure;

import java.io.IOException;
import java.util.concurrent.Executor;

import uk.org.synotra.util.collections.ConcurrencySupport;
import uk.org.synotra.util.thread.ExecutorFactory;

/**
 * A {@link MessageHandler} that processes each message as a task on an {@link Executor}.
 */
public abstract class ExecutorMessageHandler<T, U, S>
        extends ConcurrencySupport
        implements MessageHandler<T, U, S>
{

    /**
     * The executor we pass our tasks too
     */
    private Executor executor;

    public ExecutorMessageHandler()
    {
        this( null );
    }

    public ExecutorMessageHandler( Executor executor )
    {
        setExecutor( executor );
    }

    public final Executor getExecutor()
    {
        return executor;
    }

    public final void setExecutor( Executor executor )
    {
        // A null executor falls back to ExecutorFactory's global thread executor; the no-argument
        // constructor always takes this path.
        if( executor == null ) {
            this.executor = ExecutorFactory.getGlobalThreadExecutor();
        }
        else {
            this.executor = executor;
        }
    }

    @Override
    public final void messageReceived( final T message,
                                       final Exchange<U, S> exchange )
    {
        Runnable task = new Runnable()
        {

            @Override
            public void run()
            {
                try {
                    messageReceivedImpl( message, exchange );
                }
                catch( Exception ex ) {
                    try {
                        getLog().error( "Uncaught exception", ex );
                        // The exception text goes in as an argument to the "%s" format, not as the
                        // format itself.
                        exchange.replyError( "%s", ex.getMessage() );
                    }
                    catch( IOException ioe ) {
                        // If the error reply fails as well, it is only logged, because nothing on
                        // the executor thread would catch a rethrow.
                        getLog().fatal( "Unable to respond to exception", ioe );
                    }

                }
            }
        };

        executor.execute( task );
    }

    protected abstract void messageReceivedImpl( final T message,
                                                 final Exchange<U, S> exchange )
            throws Exception;

}
