/*
 * Tests message handlers behind the httpserver transport. The private connect helper builds a
 * transport with an empty JAXBUtil and a MessageDispatcher holding one handler, and registers the
 * dispatcher as the transport's listener. It then serves the transport at a fresh path, connects a
 * client, and calls initClient on that client. The tests check four things: that another client's
 * handshake leaves an earlier client working; one-way sends; the thread and error behaviour of
 * executor and Swing handlers; and handlers found by service name through a given class loader.
 */
package uk.org.synotra.xml.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyPairGenerator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;
import org.synotra.ns.securexml.HandshakeRequest;
import org.synotra.ns.securexml.HandshakeResponse;
import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginSuccess;

import uk.org.synotra.util.io.Base64;
import uk.org.synotra.util.thread.ExecutorFactory;
import uk.org.synotra.util.xml.JAXBUtil;

/**
 * Message handlers behind the httpserver transport.
 */
public class HandlerTest
        extends AbstractServerTest
{

    /**
     * The test message, a JAXB root element named ping whose text travels as an attribute. JAXB
     * needs the public no-argument constructor to unmarshal it.
     */
    @XmlRootElement( name = "ping" )
    public static class Ping
    {

        @XmlAttribute
        public String text;

        public Ping()
        {
        }

        Ping( String text )
        {
            this.text = text;
        }

    }

    /**
     * Listed in META-INF/services/uk.org.synotra.xml.secure.test.PingHandlers
     */
    public static class EchoHandler
            implements MessageHandler<Ping, Object, Object>
    {

        @Override
        public Class<Ping> getMessageClass()
        {
            return Ping.class;
        }

        @Override
        public void messageReceived( Ping message, Exchange<Object, Object> exchange )
        {
            try {
                // messageReceived declares no checked exception here, so an IOException from reply
                // is rethrown unchecked.
                exchange.reply( new Ping( "echo " + message.text ) );
            }
            catch( IOException ex ) {
                throw new IllegalStateException( ex );
            }
        }

    }

    /**
     * A plug-in's loader, which defines EchoHandler itself rather than taking it from its parent
     */
    private static class PluginLoader
            extends ClassLoader
    {

        PluginLoader()
        {
            // The test's own loader is the parent, so every class except EchoHandler is shared
            // with the test, including Ping.
            super( HandlerTest.class.getClassLoader() );
        }

        @Override
        protected synchronized Class<?> loadClass( String name, boolean resolve )
                throws ClassNotFoundException
        {
            // Any other name, and EchoHandler once it has been defined, goes to the parent.
            // Checking findLoadedClass first keeps the class from being defined twice, which
            // defineClass would reject with a LinkageError.
            if( !name.equals( EchoHandler.class.getName() ) || findLoadedClass( name ) != null ) {
                return super.loadClass( name, resolve );
            }
            try( InputStream in = getResourceAsStream( name.replace( '.', '/' ) + ".class" ) ) {
                byte[] bytes = in.readAllBytes();
                // Defining the class from the parent's class-file bytes makes this loader its
                // defining loader, which the last test checks through getClassLoader.
                return defineClass( name, bytes, 0, bytes.length );
            }
            catch( IOException ex ) {
                throw new ClassNotFoundException( name, ex );
            }
        }

    }

    /**
     * A client connected to a new context whose dispatcher has the handler, and that knows Ping
     */
    private Client<?, ?, ?> connect( String path, MessageHandler<Ping, Object, Object> handler )
            throws IOException
    {
        // Builds the transport without a dispatcher and adds the dispatcher afterwards as a
        // transport listener.
        Transport transport = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        MessageDispatcher<Object, Object> dispatcher = new MessageDispatcher<>();
        dispatcher.addMessageHandler( handler );
        transport.addTransportListener( dispatcher );
        Client<?, ?, ?> client = connect( serve( path, transport ) );
        // As the service-name test shows, before this call the client cannot send Ping. initClient
        // makes the handlers' message classes known to it.
        dispatcher.initClient( client );
        return client;
    }

    private static String text( Object reply )
    {
        // Throws ClassCastException if the reply is not a Ping, for example an Error.
        return ( (Ping) reply ).text;
    }

    @Test
    public void eachClientKeepsItsOwnKey()
            throws Exception
    {
        // Connects one client, then performs a raw handshake from another transport with a newly
        // generated DH key. The first client must still receive a readable reply, here a
        // LoginFailure.
        URI uri = serve( "/secure", TransportFactory.createTransport(
                "httpserver", new JAXBUtil(), new MessageDispatcher<>() ) );
        Client<?, ?, ?> first = connect( uri );

        // A second client whose key pair differs from the one this JVM's clients share
        HandshakeRequest handshake = new HandshakeRequest();
        // The encoded DH public key is sent as Base64 on a single line.
        handshake.setValue( Base64.encodeBytes( KeyPairGenerator.getInstance( "DH" ).generateKeyPair()
                .getPublic().getEncoded(), Base64.DONT_BREAK_LINES ) );
        // Building the transport from a URI gives a client-side transport, which sends the
        // handshake directly without connecting a Client.
        assertTrue( TransportFactory.createTransport( uri, new JAXBUtil() ).sendSync( handshake )
                    instanceof HandshakeResponse );

        assertTrue( first.sendSync( login( "secret" ) ) instanceof LoginFailure );
    }

    @Test
    public void oneWaySendReachesTheHandler()
            throws Exception
    {
        // The capacity of 1 fits the single message expected; a second add would throw
        // IllegalStateException.
        BlockingQueue<String> received = new ArrayBlockingQueue<>( 1 );
        Client<?, ?, ?> client = connect( "/oneway", new EchoHandler()
        {
            @Override
            public void messageReceived( Ping message, Exchange<Object, Object> exchange )
            {
                received.add( message.text );
                super.messageReceived( message, exchange );
            }
        } );
        // send waits for no reply, so the test polls for up to 10 seconds. On timeout poll gives
        // null and assertEquals fails.
        client.send( new Ping( "hello" ) );
        assertEquals( "hello", received.poll( 10, TimeUnit.SECONDS ) );
    }

    @Test
    public void executorHandlerRunsOnGlobalThreadAndReportsErrors()
            throws IOException
    {
        // The handler replies with whether messageReceivedImpl runs on the global thread, and the
        // first assertion expects "true".
        Client<?, ?, ?> client = connect( "/executor", new ExecutorMessageHandler<Ping, Object, Object>()
        {
            @Override
            public Class<Ping> getMessageClass()
            {
                return Ping.class;
            }

            @Override
            protected void messageReceivedImpl( Ping message, Exchange<Object, Object> exchange )
                    throws Exception
            {
                if( "fail".equals( message.text ) ) {
                    throw new IllegalStateException( "failed" );
                }
                if( "silent".equals( message.text ) ) {
                    throw new IllegalStateException();
                }
                if( "refuse".equals( message.text ) ) {
                    // replyError takes a format pattern and its arguments, as the Log methods do.
                    exchange.replyError( "refused %s", message.text );
                    return;
                }
                exchange.reply( new Ping( String.valueOf( ExecutorFactory.isGlobalThread() ) ) );
            }
        } );
        assertEquals( "true", text( client.sendSync( new Ping( "hello" ) ) ) );
        // An exception with a message, an exception without one, and an explicit replyError must
        // each reach the client as status 500.
        assertStatus( "500", () -> client.sendSync( new Ping( "fail" ) ) );
        assertStatus( "500", () -> client.sendSync( new Ping( "silent" ) ) );
        assertStatus( "500", () -> client.sendSync( new Ping( "refuse" ) ) );
    }

    @Test
    public void swingHandlerRunsOnEventQueue()
            throws IOException
    {
        // The handler replies with whether messageReceivedImpl runs on the AWT event dispatch
        // thread.
        Client<?, ?, ?> client = connect( "/swing", new SwingMessageHandler<Ping, Object, Object>()
        {
            @Override
            public Class<Ping> getMessageClass()
            {
                return Ping.class;
            }

            @Override
            protected void messageReceivedImpl( Ping message, Exchange<Object, Object> exchange )
            {
                try {
                    exchange.reply( new Ping( String.valueOf( EventQueue.isDispatchThread() ) ) );
                }
                catch( IOException ex ) {
                    throw new IllegalStateException( ex );
                }
            }
        } );
        assertEquals( "true", text( client.sendSync( new Ping( "hello" ) ) ) );
    }

    @Test
    public void dispatcherLoadsHandlersByServiceName()
            throws Exception
    {
        Transport transport = TransportFactory.createTransport( "httpserver", new JAXBUtil() );
        // The handlers come from the META-INF/services resources named after this service;
        // EchoHandler is listed there.
        MessageDispatcher<Object, Object> dispatcher = new MessageDispatcher<>( "uk.org.synotra.xml.secure.test.PingHandlers" );
        transport.addTransportListener( dispatcher );
        Client<?, ?, ?> client = connect( serve( "/services", transport ) );
        // The client's JAXBUtil is already in use when it learns the handlers' message classes
        assertTrue( client.sendSync( new LoginSuccess() ) instanceof org.synotra.ns.securexml.Error );
        // Only after initClient does the client know Ping, so the echo can be sent and decoded.
        dispatcher.initClient( client );
        assertEquals( "echo hello", text( client.sendSync( new Ping( "hello" ) ) ) );

        ClassLoader plugin = new PluginLoader();
        // With the plugin loader, the handler found by service name is created through that
        // loader, so its class is the copy defined by PluginLoader.
        dispatcher = new MessageDispatcher<>( "uk.org.synotra.xml.secure.test.PingHandlers", plugin );
        // The lookup by Ping.class still matches, because PluginLoader hands Ping to its parent
        // and the dispatcher therefore sees the same Ping class as the test.
        assertSame( plugin, dispatcher.getMessageHandler( Ping.class ).getClass().getClassLoader() );
    }

}
