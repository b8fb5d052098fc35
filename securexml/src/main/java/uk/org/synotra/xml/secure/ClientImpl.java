package uk.org.synotra.xml.secure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.synotra.ns.securexml.HandshakeRequest;
import org.synotra.ns.securexml.HandshakeResponse;
import org.synotra.ns.securexml.Message;

import uk.org.synotra.logging.Log;
import uk.org.synotra.logging.LogFactory;
import uk.org.synotra.util.io.Base64;
import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.xml.JAXBUtil;

/**
 * A client of the {@link ClientFactory} service
 */
public class ClientImpl<T extends Exchange<U, S>, U, S>
        implements Client<T, U, S>
{

    private static final Log log = LogFactory.getLog( Client.class );
    /**
     * The session id that uniquely identifies this client
     */
    private String sessionId;
    /**
     * The {@link Transport} used to communicate with the server
     */
    private final Transport<T, U, S> transport;
    /**
     * The {@link JAXBUtil} instance used for this client
     */
    private final JAXBUtil jaxbUtil;
    /**
     * The {@link SecretKey} used when encrypting communications
     */
    private SecretKey secretKey;
    /**
     * Some data about the user of this client
     */
    private S userData;

    ClientImpl( Transport transport, JAXBUtil jaxbUtil )
    {
        this.transport = transport;

        this.jaxbUtil = jaxbUtil;
        this.sessionId = UUID.randomUUID().toString();

        // Hook this client onto the Transport
        AbstractTransport.class.cast( transport ).setClient( this );

        // Add the ObjectFactories to the JAXBUtil
        jaxbUtil.addPackage( "org.synotra.ns.securexml", "org.synotra.ns.securexml.auth" );
    }

    @Override
    public S getUserData()
    {
        return userData;
    }

    @Override
    public void setUserData( S userData )
    {
        this.userData = userData;
    }

    /**
     * The {@link JAXBUtil} instance used to communicate with the server
     * <p>
     * @return
     */
    @Override
    public final JAXBUtil getJAXBUtil()
    {
        return jaxbUtil;
    }

    /**
     * The current session id
     * <p>
     * @return session id
     *
     * @see ClientFactory
     */
    @Override
    public final String getSessionId()
    {
        return sessionId;
    }

    /**
     * The underlying {@link Transport}
     * <p>
     * @return {@link Transport}
     */
    @Override
    public final Transport<T, U, S> getTransport()
    {
        return transport;
    }

    /**
     * Performs a handshake with the server
     * <p>
     * @throws IOException on network error
     */
    @Override
    public void connect()
            throws IOException
    {
        // The handshake. We simply send the public key of this client
        HandshakeRequest handshake = new HandshakeRequest();
        handshake.setValue( SecureFactory.getInstance().getEncodedPublicKey() );

        // The server will reply with a handshake response
        Object response = transport.sendSync( handshake );
        handshake( HandshakeResponse.class.cast( response ) );
    }

    /**
     * Called for the server by the ClientFactory service to handle any handshake
     * <p>
     * @param sessionId session id
     * @param key
     * <p>
     * @throws IOException
     */
    void handshake( String sessionId,
                    String key )
            throws IOException
    {
        try {
            // Convert the key into a SecretKey
            this.secretKey = SecureFactory.getInstance().getSecretKey( key );

            // If the session id provided by the client is valid, then use it
        if( StringUtils.isStringNotEmpty( sessionId ) ) {
                String oldSessionId = this.sessionId;
                this.sessionId = sessionId;
                // Notify the ClientFactory that the session id has changed
                ClientFactory.getInstance().handshake( this, oldSessionId );
            }
        }
        catch( Exception ex ) {
            ClientFactory.getInstance().removeClient( this.sessionId );
            throw new IOException( ex );
        }
    }

    /**
     * Called for the client when it receives a {@link HandshakeResponse}
     * <p>
     * @param handshake
     * <p>
     * @throws IOException
     */
    void handshake( HandshakeResponse handshake )
            throws IOException
    {
        try {
            // Convert the key into a SecretKey
            secretKey = SecureFactory.getInstance().getSecretKey( handshake.getValue() );

            // If the session id provided by the server is valid, then use it
        if( StringUtils.isStringNotEmpty( handshake.getSid() ) ) {
                String oldSessionId = sessionId;
                sessionId = handshake.getSid();
                // Notify the ClientFactory that the session id has changed
                ClientFactory.getInstance().handshake( this, oldSessionId );
            }
        }
        catch( Exception ex ) {
            ClientFactory.getInstance().removeClient( sessionId );
            throw new IOException( ex );
        }
    }

    /**
     * Send a synchronous message to the server
     * <p>
     * @param obj
     * <p>
     * @return
     * <p>
     * @throws IOException
     */
    @Override
    public final <T> T sendSync( Object obj,
                                 Class<T> returnType )
            throws IOException
    {
        return (T) sendSync( obj );
    }

    /**
     * Send a synchronous message to the server
     * <p>
     * @param obj
     * <p>
     * @return
     * <p>
     * @throws IOException
     */
    @Override
    public Object sendSync( Object obj )
            throws IOException
    {
        if( secretKey == null ) {
            throw new IllegalStateException( "Not connected" );
        }

        // Send the message to the server
        Object response = transport.sendSync( wrap( obj ) );

        // Unwrap the message we received
        if( response instanceof Message ) {
            response = unwrap( Message.class.cast( response ) );
        }

        // Notify listeners of the transport
        notifyTransportListeners( response );

        return response;
    }

    private Exchange<U, S> createExchange( String sessionId, Object message )
    {
        return new AbstractExchange<>( getTransport(), sessionId, message );
    }

    /**
     * Notify the registered {@link TransportListener}s that a Message has been received
     * <p>
     * @param message The message received
     *
     * @see Transport
     */
    protected final void notifyTransportListeners( final Object message )
    {
        final Exchange<U, S> exchange = createExchange( sessionId, message );
        for( TransportListener<U, S> listener: transport.getTransportListeners() ) {
            try {
                listener.messageReceived( exchange );
            }
            catch( Exception ex ) {
                log.error( "Failed to process response", ex );
            }
        }
    }

    /**
     * Send an asynchronous message to the server.
     * <p>
     * The response is return as a {@link Message} to the {@link TransportListener}'s
     * <p>
     * @param obj
     * <p>
     * @throws IOException
     */
    @Override
    public void send( Object obj )
            throws IOException
    {
        if( secretKey == null ) {
            throw new IllegalStateException( "Not connected" );
        }

        // Send the message to the server
        transport.send( wrap( obj ) );

    }

    /**
     * Wraps an object into a {@link Message}
     * <p>
     * @param obj
     * <p>
     * @return
     * <p>
     * @throws IOException
     */
    public final Message wrap( Object obj )
            throws IOException
    {
        try {
            Message envelope;
            // We're writing to an OutputStream
            Marshaller marshaller = jaxbUtil.getMarshaller();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Cipher cipher = Cipher.getInstance( "DES" );
                cipher.init( Cipher.ENCRYPT_MODE, secretKey );
                CipherOutputStream cos = new CipherOutputStream( baos, cipher );
                marshaller.marshal( obj, cos );
                cos.flush();
                cos.close();

                envelope = new Message();
                envelope.setSid( sessionId );
                envelope.setValue( Base64.encodeBytes( baos.toByteArray(),
                                                       Base64.DONT_BREAK_LINES ) );
            }
            finally {
                jaxbUtil.release( marshaller );
            }

            return envelope;
        }
        catch( IOException ioe ) {
            throw ioe;
        }
        catch( Exception ex ) {
            log.error( "Failed to wrap Message %s", ex, sessionId );
            throw new IOException( ex );
        }
    }

    /**
     * Retrieve an object from a {@link Message}
     * <p>
     * @param env
     * <p>
     * @return
     * <p>
     * @throws IOException
     */
    public final Object unwrap( Message env )
            throws IOException
    {
        try {
            Object o;

            Unmarshaller unmarshaller = jaxbUtil.getUnmarshaller();
            try {
                // Unwrap the response
                ByteArrayInputStream bais = new ByteArrayInputStream( Base64.decode( env.
                                                                      getValue() ) );
                Cipher cipher = Cipher.getInstance( "DES" );
                cipher.init( Cipher.DECRYPT_MODE, secretKey );
                CipherInputStream cis = new CipherInputStream( bais, cipher );
                try {
                    o = unmarshaller.unmarshal( cis );
                }
                finally {
                    cis.close();
                }
            }
            finally {
                jaxbUtil.release( unmarshaller );
            }

            return o;
        }
        catch( IOException ioe ) {
            throw ioe;
        }
        catch( Exception ex ) {
            log.error( "Failed to unwrap Message %s", ex, env.getSid() );
            throw new IOException( ex );
        }
    }

}
