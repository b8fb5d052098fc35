package uk.org.synotra.util.string;

/**
 * String helpers
 */
public final class StringUtils
{

    private StringUtils()
    {
    }

    /**
     * @param s string to test
     * <p>
     * @return true if s is null or has no characters
     */
    public static boolean isStringEmpty( String s )
    {
        return s == null || s.isEmpty();
    }

    /**
     * @param s string to test
     * <p>
     * @return true if s has at least one character
     */
    public static boolean isStringNotEmpty( String s )
    {
        return !isStringEmpty( s );
    }

    /**
     * Formats a {@link String#format(java.lang.String, java.lang.Object...)} pattern. Without
     * arguments the pattern is returned as it is, so a message holding '%' is safe to pass.
     * <p>
     * @param format pattern
     * @param args   arguments
     * <p>
     * @return formatted string
     */
    public static String format( String format,
                                 Object... args )
    {
        return args == null || args.length == 0 ? format : String.format( format, args );
    }

}
