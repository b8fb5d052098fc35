package uk.org.synotra.annotations;

/**
 * Marks a method whose work is done on the global thread of
 * {@link uk.org.synotra.util.thread.ExecutorFactory}.
 */
public @interface GlobalThread
{

}
