/*
 * Checks that the xmppclient transport is registered and can log in against an in-process
 * HttpServer. Its /secure context is handled by an httpserver transport whose dispatcher accepts
 * only the password "secret" and rejects others with NOT_VERIFIED. The client transport learns the
 * server's address through the XMPPClientFactory.URL parameter, and the server is stopped whatever
 * the outcome.
 */
package uk.org.synotra.xml.secure.transport.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;
import org.synotra.ns.securexml.auth.LoginSuccess;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.Client;
import uk.org.synotra.xml.secure.ClientFactory;
import uk.org.synotra.xml.secure.MessageDispatcher;
import uk.org.synotra.xml.secure.Transport;
import uk.org.synotra.xml.secure.TransportFactory;

public class XMPPClientTransportTest
{

    @Test
    public void clientConnectsAndLogsIn()
            throws Exception
    {
        assertTrue( TransportFactory.getTransportFactoryNames().contains( "xmppclient" ) );

        // Port 0 binds any free port. A backlog of 0 leaves the queue length to the system
        // default.
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        Transport serverTransport = TransportFactory.createTransport( "httpserver", new JAXBUtil(),
                new MessageDispatcher<Object, Object>( ( request, exchange ) ->
                        "secret".equals( request.getPassword() ) ? null : LoginFailure.LoginErrorCode.NOT_VERIFIED ) );
        // The httpserver transport is itself the HttpHandler for the context.
        server.createContext( "/secure", (HttpHandler) serverTransport );
        server.start();
        try {
            Transport transport = TransportFactory.createTransport( "xmppclient", new JAXBUtil(), Collections.singletonMap(
                    XMPPClientFactory.URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/secure" ) );
            Client<?, ?, ?> client = ClientFactory.getInstance().createClient( transport );
            client.connect();

            LoginRequest request = new LoginRequest();
            request.setUsername( "alice" );
            request.setPassword( "secret" );
            assertTrue( client.sendSync( request ) instanceof LoginSuccess );
            // The same request object is sent again with only the password changed.
            request.setPassword( "wrong" );
            assertEquals( LoginFailure.LoginErrorCode.NOT_VERIFIED, client.sendSync( request, LoginFailure.class ).getError() );
        }
        finally {
            // stop(0) shuts down without waiting for exchanges to finish, and it sits in finally
            // so the port is freed even when an assertion fails.
            server.stop( 0 );
        }
    }

}
