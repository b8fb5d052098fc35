package uk.org.synotra.util.io;

/**
 * Base64 encoding, handed on to {@link java.util.Base64}
 */
public final class Base64
{

    /**
     * Option for {@link #encodeBytes(byte[], int)}: write the result on one line
     */
    public static final int DONT_BREAK_LINES = 8;

    private Base64()
    {
    }

    /**
     * Encode bytes, broken into lines of 76 characters unless {@link #DONT_BREAK_LINES} is given
     * <p>
     * @param source  bytes to encode
     * @param options {@link #DONT_BREAK_LINES} or 0
     * <p>
     * @return encoded string
     */
    public static String encodeBytes( byte[] source,
                                      int options )
    {
        return ( options & DONT_BREAK_LINES ) != 0
               ? java.util.Base64.getEncoder().encodeToString( source )
               : java.util.Base64.getMimeEncoder().encodeToString( source );
    }

    /**
     * Decode a string written by {@link #encodeBytes(byte[], int)}
     * <p>
     * @param s encoded string, on one line or several
     * <p>
     * @return decoded bytes
     */
    public static byte[] decode( String s )
    {
        return java.util.Base64.getMimeDecoder().decode( s );
    }

}
