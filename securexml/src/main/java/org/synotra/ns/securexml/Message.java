package org.synotra.ns.securexml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Same shape as HandshakeResponse, but with its own root element name. JAXB binds fields directly,
 * so the accessors are not involved in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "message")
public class Message {

    // Text content of the element. Because of @XmlValue, any further field here must stay an
    // attribute or JAXB context creation fails.
    @XmlValue
    protected String value;
    // Required only at schema level. Without validation, a message with no sid unmarshals with sid
    // null.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String sid;
    // Optional attribute. It is null when absent and omitted when null.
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
