/*
 * Runs each received message on the AWT event dispatch thread and blocks the caller until the
 * subclass's messageReceivedImpl has finished.
 */
package uk.org.synotra.xml.secure;

import java.awt.EventQueue;

import uk.org.synotra.util.collections.ConcurrencySupport;

@Deprecated
public abstract class SwingMessageHandler<T, U, S>
        extends ConcurrencySupport
        implements MessageHandler<T, U, S>
{

    @Override
    public final void messageReceived( final T message,
                                       final Exchange<U, S> exchange )
    {
        try {
            Runnable task = new Runnable()
            {

                @Override
                public void run()
                {
                    try {
                        messageReceivedImpl( message, exchange );
                    }
                    catch( Throwable t ) {
                        getLog().error( "Exception caught on EventQueue", t );
                        // Rethrowing makes invokeAndWait raise InvocationTargetException in the
                        // caller, and the outer catch turns that into an IllegalStateException.
                        throw new RuntimeException( t );
                    }
                }
            };
            // If this is called on the event dispatch thread itself, invokeAndWait throws an
            // Error, which the catch below does not handle.
            EventQueue.invokeAndWait( task );
        }
        catch( Exception ex ) {
            getLog().error( ex.getMessage(), ex );
            if( ex instanceof InterruptedException ) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
            // The dispatcher answers the client with the error
            throw new IllegalStateException( ex );
        }
    }

    protected abstract void messageReceivedImpl( final T message,
                                                 final Exchange<U, S> exchange );

}
