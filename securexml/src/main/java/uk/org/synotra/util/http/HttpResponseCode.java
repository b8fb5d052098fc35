package uk.org.synotra.util.http;

/**
 * The HTTP response codes that the transports send
 */
public enum HttpResponseCode
{

    SUCCESS_OK( 200, "OK" ),
    ERROR_BAD_REQUEST( 400, "Bad Request" ),
    ERROR_UNAUTHORIZED( 401, "Unauthorized" ),
    SERVERERROR_INTERNAL_SERVER_ERROR( 500, "Internal Server Error" );

    private final int code;
    private final String description;

    HttpResponseCode( int code,
                      String description )
    {
        this.code = code;
        this.description = description;
    }

    public int getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The constant for a numeric code
     * <p>
     * @param code HTTP status code
     * <p>
     * @return HttpResponseCode
     * <p>
     * @throws IllegalArgumentException if the code is not one of these
     */
    public static HttpResponseCode valueOf( int code )
    {
        for( HttpResponseCode c: values() ) {
            if( c.code == code ) {
                return c;
            }
        }
        throw new IllegalArgumentException( "Unsupported response code " + code );
    }

}
