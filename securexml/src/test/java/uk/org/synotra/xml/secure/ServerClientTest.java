/*
 * Runs clients against an httpserver transport mounted through the inherited serve helper, over
 * plain connections and through a SocketPeer that forwards socket bytes to the same URL. It covers
 * good and bad passwords, login with no real authentication service, a message the dispatcher has
 * no handler for, and the error statuses the server answers with. Most tests share PASSWORDS as
 * the authentication service.
 */
package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginSuccess;

import uk.org.synotra.stubs.SocketPeer;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.auth.AuthenticationService;
import uk.org.synotra.xml.secure.auth.AuthenticationServiceAdaptor;

/**
 * Connect, log in, and the server's answers to what it cannot handle.
 */
public class ServerClientTest
        extends AbstractServerTest
{

    /**
     * Returning no error code lets the login through, as the LoginSuccess replies below show. Any
     * other password, null included because the call is made on the literal, fails with
     * BAD_AUTHENTICATION.
     */
    private static final AuthenticationService<Object, Object> PASSWORDS = ( request, exchange ) ->
            "secret".equals( request.getPassword() ) ? null : LoginFailure.LoginErrorCode.BAD_AUTHENTICATION;

    private URI serve( AuthenticationService<Object, Object> service )
    {
        // Server messages go to a dispatcher over the given service, and the transport is then
        // mounted at /secure.
        Transport transport = TransportFactory.createTransport( "httpserver", new JAXBUtil(),
                                                                new MessageDispatcher<>( service ) );
        return serve( "/secure", transport );
    }

    @Test
    public void connectsAndLogsIn()
            throws IOException
    {
        Client<?, ?, ?> client = connect( serve( PASSWORDS ) );
        // After connecting, the factory finds this same client instance by its session id.
        assertSame( client, ClientFactory.getInstance().getClient( client.getSessionId() ) );
        List<Object> heard = new ArrayList<>();
        client.getTransport().addTransportListener( exchange -> heard.add( exchange.getMessage() ) );

        Object reply = client.sendSync( login( "secret" ), LoginSuccess.class );
        assertTrue( reply instanceof LoginSuccess );
        assertEquals( LoginFailure.LoginErrorCode.BAD_AUTHENTICATION,
                      client.sendSync( login( "wrong" ), LoginFailure.class ).getError() );
        // Two round trips give two recorded messages, and the first is the very LoginSuccess
        // returned, so the listener sees the replies received.
        assertEquals( 2, heard.size() );
        assertSame( reply, heard.get( 0 ) );
    }

    @Test
    public void socketClientLogsInThroughPeer()
            throws IOException
    {
        // Port 0 gives a free loopback port. Closing the peer at the end of the block closes its
        // server socket, which ends its accept loop.
        try( SocketPeer peer = new SocketPeer( 0, serve( PASSWORDS ).toURL() ) ) {
            // run blocks in accept, so it needs its own thread.
            new Thread( peer ).start();
            Map<String, Object> params = new HashMap<>();
            params.put( "address", "127.0.0.1" );
            params.put( "port", peer.getPort() );
            Client<?, ?, ?> client = ClientFactory.getInstance().createClient( "socket", params );
            client.connect();
            // Without a reply class, sendSync hands back the reply as a plain Object.
            assertTrue( client.sendSync( login( "secret" ) ) instanceof LoginSuccess );
            assertEquals( LoginFailure.LoginErrorCode.BAD_AUTHENTICATION,
                          client.sendSync( login( "wrong" ), LoginFailure.class ).getError() );
        }
    }

    @Test
    public void loginWithoutServiceIsUnavailable()
            throws IOException
    {
        // Two server transports with dispatchers: one gets no service, the other an
        // AuthenticationServiceAdaptor. Both must refuse even the right password with
        // SERVICE_UNAVAILABLE.
        Transport bare = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        TransportFactory.createMessageDispatcher( bare );
        Transport adaptor = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        TransportFactory.createMessageDispatcher( adaptor, new AuthenticationServiceAdaptor() );

        for( URI uri: new URI[] { serve( "/bare", bare ), serve( "/adaptor", adaptor ) } ) {
            assertEquals( LoginFailure.LoginErrorCode.SERVICE_UNAVAILABLE,
                          connect( uri ).sendSync( login( "secret" ), LoginFailure.class ).getError() );
        }
    }

    @Test
    public void unhandledMessageIsAnsweredWithError()
            throws IOException
    {
        // LoginSuccess is sent as a request here, so the server answers with an Error titled
        // "Unsupported request".
        Object reply = connect( serve( PASSWORDS ) ).sendSync( new LoginSuccess() );
        assertEquals( "Unsupported request", ( (org.synotra.ns.securexml.Error) reply ).getTitle() );
    }

    @Test
    public void serverAnswersErrorStatuses()
            throws IOException
    {
        Transport failing = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        // A listener that throws makes the server answer with status 500.
        failing.addTransportListener( exchange -> {
            throw new IllegalStateException( "listener failed" );
        } );
        Client<?, ?, ?> failingClient = connect( serve( "/failing", failing ) );
        assertStatus( "500", () -> failingClient.sendSync( login( "secret" ) ) );

        Client<?, ?, ?> client = connect( serve( PASSWORDS ) );
        // Sending on the transport directly rather than through the client gets status 400.
        assertStatus( "400", () -> client.getTransport().sendSync( login( "secret" ) ) );

        // Once its session is removed from the factory, the same client is refused with 401.
        ClientFactory.getInstance().removeClient( client.getSessionId() );
        assertNull( ClientFactory.getInstance().getClient( client.getSessionId() ) );
        assertStatus( "401", () -> client.sendSync( login( "secret" ) ) );
    }

    @Test( expected = IllegalStateException.class )
    public void sendBeforeConnectFails()
            throws IOException
    {
        // The client is created but never connected, so sending throws IllegalStateException.
        ClientFactory.getInstance().createClient( serve( PASSWORDS ) ).sendSync( login( "secret" ) );
    }

}
