package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;

public class TransportFactoryTest
{

    @Test
    public void findsTransportsByNameAndUri()
    {
        assertTrue( TransportFactory.getTransportFactoryNames().containsAll(
                java.util.Arrays.asList( "httpclient", "httpserver" ) ) );
        assertEquals( "httpserver", TransportFactory.getTransportFactory( "httpserver" )
                .getTransportMetaData().getName() );
        assertEquals( TransportType.CLIENT, TransportFactory.getTransportFactory(
                URI.create( "http://127.0.0.1/secure" ) ).getTransportMetaData().getTransportType() );
    }

    @Test( expected = IllegalArgumentException.class )
    public void unknownNameIsRefused()
    {
        TransportFactory.getTransportFactory( "carrier-pigeon" );
    }

    @Test( expected = IllegalArgumentException.class )
    public void unknownUriIsRefused()
    {
        TransportFactory.getTransportFactory( URI.create( "ftp://127.0.0.1/secure" ) );
    }

}
