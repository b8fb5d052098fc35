/*
 * Abstract base that adds nothing to MessageHandler; subclasses implement both methods.
 */
package uk.org.synotra.xml.secure;

public abstract class ConcurrentMessageHandler<T, U, S>
        implements MessageHandler<T, U, S>
{

}
