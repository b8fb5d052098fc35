/*
 * Runs from the command line in one of two modes: as a server on the loopback address that accepts
 * a login only when it matches the given user and password, or as a client that connects to a URL,
 * logs in and prints the reply. In serve mode, an AuthenticationService lambda is wrapped in a
 * MessageDispatcher, which is handed to an "httpserver" Transport mounted at /secure on the JDK
 * HttpServer. In login mode, ClientFactory builds a Client, connects it, and only then reads its
 * session id and sends the LoginRequest with sendSync.
 */
package uk.org.synotra.xml.secure.example;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;

import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.Client;
import uk.org.synotra.xml.secure.ClientFactory;
import uk.org.synotra.xml.secure.MessageDispatcher;
import uk.org.synotra.xml.secure.Transport;
import uk.org.synotra.xml.secure.TransportFactory;
import uk.org.synotra.xml.secure.auth.AuthenticationService;

/**
 * Example caller of the library, in two modes:
 * <pre>
 * serve PORT USER PASSWORD   serve logins at http://127.0.0.1:PORT/secure until stopped
 * login URL USER PASSWORD    connect, log in and print the reply
 * </pre>
 */
public final class Example
{

    public static void main( String[] args )
            throws Exception
    {
        // Anything other than exactly four arguments with a known mode prints usage and exits with
        // status 2, which is separate from the status 1 used for a failed login.
        if( args.length != 4 || !( "serve".equals( args[0] ) || "login".equals( args[0] ) ) ) {
            System.err.println( "Usage: serve PORT USER PASSWORD | login URL USER PASSWORD" );
            System.exit( 2 );
        }
        if( "serve".equals( args[0] ) ) {
            // A port that is not a number makes parseInt throw NumberFormatException out of main.
            // Port 0 binds a free port chosen by the system, which is why the printed address
            // reads the port back from the server.
            serve( Integer.parseInt( args[1] ), args[2], args[3] );
        }
        else {
            login( args[1], args[2], args[3] );
        }
    }

    private static void serve( int port,
                               String user,
                               String password )
            throws Exception
    {
        // Accepts when both the name and the password match, giving null; otherwise it gives
        // BAD_AUTHENTICATION. The exchange is not used.
        AuthenticationService<Object, Object> service = ( request, exchange ) ->
                user.equals( request.getUsername() ) && password.equals( request.getPassword() )
                ? null : LoginFailure.LoginErrorCode.BAD_AUTHENTICATION;
        Transport transport = TransportFactory.createTransport( "httpserver", new JAXBUtil(),
                                                                new MessageDispatcher<>( service ) );

        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        // The cast requires the "httpserver" transport to be an HttpHandler, or a
        // ClassCastException is thrown.
        server.createContext( "/secure", (HttpHandler) transport );
        server.start();
        System.out.println( "Serving http://127.0.0.1:" + server.getAddress().getPort() + "/secure" );
        // Joining the current thread blocks until interrupted, so main never returns and the
        // server keeps serving until the process is stopped.
        Thread.currentThread().join();
    }

    private static void login( String url,
                               String user,
                               String password )
    {
        try {
            Client<?, ?, ?> client = ClientFactory.getInstance().createClient( new URI( url ) );
            client.connect();
            System.out.println( "Session " + client.getSessionId() );

            LoginRequest request = new LoginRequest();
            request.setUsername( user );
            request.setPassword( password );
            Object reply = client.sendSync( request );
            // A LoginFailure prints its error code's value; any other reply prints its simple
            // class name, for example LoginSuccess.
            System.out.println( reply instanceof LoginFailure
                                ? "LoginFailure " + ( (LoginFailure) reply ).getError().value()
                                : reply.getClass().getSimpleName() );
        }
        catch( Exception ex ) {
            // Every failure ends up here, from a malformed URL through connect to sendSync, and
            // gives exit status 1.
            System.err.println( "Login failed: " + ex.getMessage() );
            System.exit( 1 );
        }
    }

}
