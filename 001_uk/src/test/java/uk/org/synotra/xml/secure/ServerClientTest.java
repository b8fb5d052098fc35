package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;
import org.synotra.ns.securexml.auth.LoginSuccess;

import uk.org.synotra.stubs.SocketPeer;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.auth.AuthenticationService;
import uk.org.synotra.xml.secure.auth.AuthenticationServiceAdaptor;

/**
 * Server and clients in one JVM: the httpserver transport in the JDK's HttpServer on 127.0.0.1.
 */
public class ServerClientTest
{

    private static final AuthenticationService<Object, Object> PASSWORDS = ( request, exchange ) ->
            "secret".equals( request.getPassword() ) ? null : LoginFailure.LoginErrorCode.BAD_AUTHENTICATION;

    private HttpServer server;

    @Before
    public void startServer()
            throws IOException
    {
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop( 0 );
    }

    /**
     * Serve a transport at a new context
     */
    public static URI serve( HttpServer server, String path, Transport transport )
    {
        server.createContext( path, (HttpHandler) transport );
        return URI.create( "http://127.0.0.1:" + server.getAddress().getPort() + path );
    }

    private URI serve( AuthenticationService<Object, Object> service )
    {
        Transport transport = TransportFactory.createTransport( "httpserver", new JAXBUtil(),
                                                                new MessageDispatcher<>( service ) );
        return serve( server, "/secure", transport );
    }

    public static LoginRequest login( String password )
    {
        LoginRequest request = new LoginRequest();
        request.setUsername( "alice" );
        request.setPassword( password );
        return request;
    }

    public static Client<?, ?, ?> connect( URI uri )
            throws IOException
    {
        Client<?, ?, ?> client = ClientFactory.getInstance().createClient( uri );
        client.connect();
        return client;
    }

    @Test
    public void connectsAndLogsIn()
            throws IOException
    {
        Client<?, ?, ?> client = connect( serve( PASSWORDS ) );
        assertSame( client, ClientFactory.getInstance().getClient( client.getSessionId() ) );
        List<Object> heard = new ArrayList<>();
        client.getTransport().addTransportListener( exchange -> heard.add( exchange.getMessage() ) );

        Object reply = client.sendSync( login( "secret" ), LoginSuccess.class );
        assertTrue( reply instanceof LoginSuccess );
        assertEquals( LoginFailure.LoginErrorCode.BAD_AUTHENTICATION,
                      client.sendSync( login( "wrong" ), LoginFailure.class ).getError() );
        assertEquals( 2, heard.size() );
        assertSame( reply, heard.get( 0 ) );
    }

    @Test
    public void socketClientLogsInThroughPeer()
            throws IOException
    {
        try( SocketPeer peer = new SocketPeer( 0, serve( PASSWORDS ).toURL() ) ) {
            new Thread( peer ).start();
            Map<String, Object> params = new HashMap<>();
            params.put( "address", "127.0.0.1" );
            params.put( "port", peer.getPort() );
            Client<?, ?, ?> client = ClientFactory.getInstance().createClient( "socket", params );
            client.connect();
            assertTrue( client.sendSync( login( "secret" ) ) instanceof LoginSuccess );
            assertEquals( LoginFailure.LoginErrorCode.BAD_AUTHENTICATION,
                          client.sendSync( login( "wrong" ), LoginFailure.class ).getError() );
        }
    }

    @Test
    public void loginWithoutServiceIsUnavailable()
            throws IOException
    {
        Transport bare = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        TransportFactory.createMessageDispatcher( bare );
        Transport adaptor = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        TransportFactory.createMessageDispatcher( adaptor, new AuthenticationServiceAdaptor() );

        for( URI uri: new URI[] { serve( server, "/bare", bare ), serve( server, "/adaptor", adaptor ) } ) {
            assertEquals( LoginFailure.LoginErrorCode.SERVICE_UNAVAILABLE,
                          connect( uri ).sendSync( login( "secret" ), LoginFailure.class ).getError() );
        }
    }

    @Test
    public void unhandledMessageIsAnsweredWithError()
            throws IOException
    {
        Object reply = connect( serve( PASSWORDS ) ).sendSync( new LoginSuccess() );
        assertEquals( "Unsupported request", ( (org.synotra.ns.securexml.Error) reply ).getTitle() );
    }

    @Test
    public void serverRefusesUnknownSessionAndUnreadableBody()
            throws IOException
    {
        Client<?, ?, ?> client = connect( serve( PASSWORDS ) );
        assertStatus( "400", () -> client.getTransport().sendSync( login( "secret" ) ) );

        ClientFactory.getInstance().removeClient( client.getSessionId() );
        assertNull( ClientFactory.getInstance().getClient( client.getSessionId() ) );
        assertStatus( "401", () -> client.sendSync( login( "secret" ) ) );
    }

    @Test( expected = IllegalStateException.class )
    public void sendBeforeConnectFails()
            throws IOException
    {
        ClientFactory.getInstance().createClient( serve( PASSWORDS ) ).sendSync( login( "secret" ) );
    }

    public interface Call
    {

        void run()
                throws IOException;

    }

    public static void assertStatus( String status, Call call )
    {
        try {
            call.run();
            fail( "No error from the server" );
        }
        catch( IOException ex ) {
            assertTrue( ex.getMessage(), ex.getMessage().contains( "code: " + status ) );
        }
    }

}
