/*
 * Runs server and clients in one JVM. Before each test a JDK HttpServer is started on a free
 * loopback port, and it is stopped after the test. serve mounts a transport at a path and returns
 * the full URI for that path. connect then builds a client for the URI and connects it.
 * assertStatus expects the call to fail with an IOException that names an HTTP status.
 */
package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.synotra.ns.securexml.auth.LoginRequest;

/**
 * Server and clients in one JVM: httpserver transports in the JDK's HttpServer on 127.0.0.1.
 */
public abstract class AbstractServerTest
{

    /**
     * A reply that never comes fails the test
     */
    @Rule
    public final Timeout timeout = Timeout.seconds( 10 );
    protected HttpServer server;

    @Before
    public void startServer()
            throws IOException
    {
        // Port 0 lets the system pick a free port, so tests do not collide; serve reads the real
        // port back.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.start();
    }

    @After
    public void stopServer()
    {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop( 0 );
    }

    /**
     * Serve a transport at a new context
     */
    protected URI serve( String path, Transport transport )
    {
        // HttpServer rejects a second context at the same path with IllegalArgumentException, so
        // each path may be served only once per test.
        server.createContext( path, (HttpHandler) transport );
        return URI.create( "http://127.0.0.1:" + server.getAddress().getPort() + path );
    }

    protected static Client<?, ?, ?> connect( URI uri )
            throws IOException
    {
        Client<?, ?, ?> client = ClientFactory.getInstance().createClient( uri );
        client.connect();
        return client;
    }

    protected static LoginRequest login( String password )
    {
        LoginRequest request = new LoginRequest();
        request.setUsername( "alice" );
        request.setPassword( password );
        return request;
    }

    protected interface Call
    {

        void run()
                throws IOException;

    }

    /**
     * Passes only if the call throws an IOException whose message contains, for example, "code:
     * 500". The AssertionError from fail is not an IOException, so it is not caught and fails the
     * test.
     */
    protected static void assertStatus( String status, Call call )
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
