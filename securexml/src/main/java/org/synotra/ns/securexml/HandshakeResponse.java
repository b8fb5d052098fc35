package org.synotra.ns.securexml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB reads and writes the fields directly, so the getters and setters below are not used during
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "handshakeResponse")
public class HandshakeResponse {

    // Element text content. With @XmlValue present, JAXB allows only attribute fields besides this
    // one, so adding an element field would make context creation fail.
    @XmlValue
    protected String value;
    // Marked required in the schema, but JAXB only rejects a missing sid when schema validation is
    // enabled on the unmarshaller.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String sid;
    // Optional attribute. It stays null when absent and is left out when null on marshal.
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String status;

    /**
     * Gets the value of the value property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the sid property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getSid() {
        return sid;
    }

    /**
     * Sets the value of the sid property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setSid(String value) {
        this.sid = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
    }

}
