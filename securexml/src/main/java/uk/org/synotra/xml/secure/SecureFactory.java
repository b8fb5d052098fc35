package uk.org.synotra.xml.secure;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import uk.org.synotra.util.io.Base64;

public class SecureFactory
{

    private static final SecureFactory instance = new SecureFactory();

    public static final SecureFactory getInstance()
    {
        return instance;
    }
    /**
     * The guard used to prevent two phases at once
     */
    private final Lock lock = new ReentrantLock();
    private final KeyAgreement keyAgreement;
    private final KeyFactory keyFactory;
    /**
     * The public and private keys
     */
    private final KeyPair keyPair;
    /**
     * The encoded public key
     */
    private final String encodedPublicKey;

    private SecureFactory()
    {
        try {
            // Obtain the key generator
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance( "DH" );

            // Generate the keys
            keyPair = keyPairGenerator.generateKeyPair();
            // Convert to X509
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec( keyPair.getPublic().
                    getEncoded() );
            encodedPublicKey = Base64.encodeBytes( x509KeySpec.getEncoded(), Base64.DONT_BREAK_LINES );

            // Generate the DH key
            keyFactory = KeyFactory.getInstance( "DH" );

            // Generate the KeyAgreement
            keyAgreement = KeyAgreement.getInstance( "DH" );
            keyAgreement.init( keyPair.getPrivate() );
        }
        catch( Exception ex ) {
            throw new IllegalStateException( "Failed to initialise " + getClass().getSimpleName(), ex );
        }
    }

    final String getEncodedPublicKey()
    {
        return encodedPublicKey;
    }

    /**
     * Method that takes a String and returns a SecretKey
     * @param encodedPublicKey base64 encoded key
     * @return SecretKey
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     */
    final SecretKey getSecretKey( final String encodedPublicKey )
            throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException
    {
        lock.lock();
        try {
            // Convert the public key bytes into a PublicKey object
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec( Base64.decode( encodedPublicKey ) );
            PublicKey clientPublicKey = keyFactory.generatePublic( x509KeySpec );

            // Prepare to generate the secret key with the private key and public key of the other party
            keyAgreement.doPhase( clientPublicKey, true );
        /*
         * Derive a DES key from the agreed secret.
         */
            return SecretKeyFactory.getInstance( "DES" ).generateSecret( new DESKeySpec( keyAgreement.generateSecret() ) );
        }
        finally {
            lock.unlock();
        }
    }

}
