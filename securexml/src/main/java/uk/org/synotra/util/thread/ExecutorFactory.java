package uk.org.synotra.util.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the global thread: one daemon thread that runs, in order, the tasks handed to it
 */
public final class ExecutorFactory
{

    private static volatile Thread globalThread;
    private static final ExecutorService globalThreadExecutor = Executors.newSingleThreadExecutor(
            task -> {
                Thread t = new Thread( task, "Global Thread" );
                t.setDaemon( true );
                globalThread = t;
                return t;
            } );

    private ExecutorFactory()
    {
    }

    /**
     * @return the Executor of the global thread
     */
    public static Executor getGlobalThreadExecutor()
    {
        return globalThreadExecutor;
    }

    /**
     * @return true if the caller runs on the global thread
     */
    public static boolean isGlobalThread()
    {
        return Thread.currentThread() == globalThread;
    }

    /**
     * Run a task later on the global thread
     * <p>
     * @param task the task
     */
    public static void globalInvokeLater( Runnable task )
    {
        globalThreadExecutor.execute( task );
    }

}
