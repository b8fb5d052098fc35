package uk.org.synotra.xml.secure;

/**
 * Whether a transport acts as a client, a server or either.
 */
public enum TransportType {

    /**
     * TransportMetaData.getTransportType returns one of these for each transport.
     */
    CLIENT, SERVER, ANY
}
