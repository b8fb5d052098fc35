package uk.org.synotra.xml.secure;

import java.util.Set;

/**
 * Represents the metadata for a transport.
 */
public interface TransportMetaData {

    /**
     * Name of this Transport
     *
     * @return name of this Transport
     */
    String getName();

    /**
     * Description of this Transport
     *
     * @return Description of this Transport
     */
    String getDescription();

    /**
     * The type of this Transport
     *
     * @return type of this Transport
     */
    TransportType getTransportType();

    /**
     * Any configuration properties
     *
     * @return Set of TransportProperties or the empty Set
     */
    Set<TransportProperty> getProperties();

}
