package org.synotra.ns.securexml.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Field access binding. Text content maps to value and all other fields are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "loginRequest")
public class LoginRequest {

    @XmlValue
    protected String value;
    // Username and password are schema-required, but without validation a missing one unmarshals
    // as null.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String username;
    // Carried as a plain attribute string, so any marshalled LoginRequest contains the password
    // text.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String password;
    // Service, loginToken and loginCaptcha are optional. They stay null when absent and are
    // omitted when null.
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String service;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String loginToken;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String loginCaptcha;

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
     * Gets the value of the username property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the service property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setService(String value) {
        this.service = value;
    }

    /**
     * Gets the value of the loginToken property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Sets the value of the loginToken property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setLoginToken(String value) {
        this.loginToken = value;
    }

    /**
     * Gets the value of the loginCaptcha property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getLoginCaptcha() {
        return loginCaptcha;
    }

    /**
     * Sets the value of the loginCaptcha property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setLoginCaptcha(String value) {
        this.loginCaptcha = value;
    }

}
