/*
 * JAXB registry for the handshake, message and error elements of this package; each factory method
 * returns a new, empty instance.
 */
package org.synotra.ns.securexml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public org.synotra.ns.securexml.Error createError() {
        return new org.synotra.ns.securexml.Error();
    }

    public HandshakeRequest createHandshakeRequest() {
        return new HandshakeRequest();
    }

    public HandshakeResponse createHandshakeResponse() {
        return new HandshakeResponse();
    }

    public Message createMessage() {
        return new Message();
    }

}
