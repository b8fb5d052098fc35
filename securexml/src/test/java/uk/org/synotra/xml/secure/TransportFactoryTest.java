/*
 * Checks that transport factories are found by name and by URI scheme, and that unknown ones are
 * refused with IllegalArgumentException. It also checks that creating a transport with pool sizes
 * fills the JAXBUtil marshaller pools on the global thread and caps how many can be out at once.
 */
package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.Marshaller;

import org.junit.Test;

import uk.org.synotra.util.thread.ExecutorFactory;
import uk.org.synotra.util.xml.JAXBUtil;

public class TransportFactoryTest
{

    @Test
    public void findsTransportsByNameAndUri()
    {
        assertTrue( TransportFactory.getTransportFactoryNames().containsAll(
                java.util.Arrays.asList( "httpclient", "httpserver", "socket" ) ) );
        assertEquals( "httpserver", TransportFactory.getTransportFactory( "httpserver" )
                .getTransportMetaData().getName() );
        // An http URI resolves to a factory for client transports.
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
        // No factory serves the ftp scheme.
        TransportFactory.getTransportFactory( URI.create( "ftp://127.0.0.1/secure" ) );
    }

    /**
     * The timeout stops the test if the waiting thread is never released.
     */
    @Test( timeout = 10000 )
    public void poolsAreFilledOnGlobalThreadAndBounded()
            throws Exception
    {
        JAXBUtil jaxbUtil = new JAXBUtil();
        // Two marshallers and two unmarshallers are taken below without blocking, and a third
        // marshaller waits, so the last argument acts as the bound.
        TransportFactory.createTransport( "httpserver", jaxbUtil, 1, 2 );
        // The fill is queued on the global thread; once a later task has run, it is done
        CountDownLatch filled = new CountDownLatch( 1 );
        ExecutorFactory.globalInvokeLater( filled::countDown );
        filled.await();

        Marshaller marshaller = jaxbUtil.getMarshaller();
        jaxbUtil.getMarshaller();
        jaxbUtil.getUnmarshaller();
        jaxbUtil.getUnmarshaller();
        // The third request runs on another thread so this thread can time out and then release
        // one.
        FutureTask<Marshaller> third = new FutureTask<>( jaxbUtil::getMarshaller );
        new Thread( third ).start();
        try {
            third.get( 300, TimeUnit.MILLISECONDS );
            fail( "A third marshaller was handed out from a pool of two" );
        }
        catch( TimeoutException expected ) {
            // Giving the first marshaller back frees a slot for the waiting request.
            jaxbUtil.release( marshaller );
        }
        // Getting back the same instance shows the pool reuses marshallers.
        assertSame( marshaller, third.get() );
    }

}
