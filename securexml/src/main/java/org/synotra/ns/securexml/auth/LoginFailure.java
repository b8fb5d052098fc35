package org.synotra.ns.securexml.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Field access binding. The text content goes to value and everything else is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "loginFailure")
public class LoginFailure {

    @XmlValue
    protected String value;
    // Required. It is written as the @XmlEnumValue string, not the constant name, so
    // CAPTCHA_REQUIRED appears as CaptchaRequired.
    @XmlAttribute(required = true)
    protected LoginErrorCode error;
    // Both remaining attributes are optional, stay null when absent and are omitted when null.
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String loginToken;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String captchaUrl;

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
     * Gets the value of the error property.
     *
     * @return
     * possible object is
     * {@link LoginErrorCode }
     *
     */
    public LoginErrorCode getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     *
     * @param value
     * allowed object is
     * {@link LoginErrorCode }
     *
     */
    public void setError(LoginErrorCode value) {
        this.error = value;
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
     * Gets the value of the captchaUrl property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getCaptchaUrl() {
        return captchaUrl;
    }

    /**
     * Sets the value of the captchaUrl property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setCaptchaUrl(String value) {
        this.captchaUrl = value;
    }

    // Anonymous enum nested in this element. JAXB maps attribute text through @XmlEnumValue, so
    // each string must match the schema exactly, case included.
    @XmlType(name = "")
    @XmlEnum
    public enum LoginErrorCode {

        @XmlEnumValue("BadAuthentication")
        BAD_AUTHENTICATION("BadAuthentication"),
        @XmlEnumValue("NotVerified")
        NOT_VERIFIED("NotVerified"),
        @XmlEnumValue("TermsNotAgreed")
        TERMS_NOT_AGREED("TermsNotAgreed"),
        @XmlEnumValue("CaptchaRequired")
        CAPTCHA_REQUIRED("CaptchaRequired"),
        @XmlEnumValue("Unknown")
        UNKNOWN("Unknown"),
        @XmlEnumValue("AccountDeleted")
        ACCOUNT_DELETED("AccountDeleted"),
        @XmlEnumValue("AccountDisabled")
        ACCOUNT_DISABLED("AccountDisabled"),
        @XmlEnumValue("ServiceDisabled")
        SERVICE_DISABLED("ServiceDisabled"),
        @XmlEnumValue("ServiceUnavailable")
        SERVICE_UNAVAILABLE("ServiceUnavailable");
        private final String value;

        LoginErrorCode(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Linear, case-sensitive lookup. An unknown string or null throws IllegalArgumentException
         * instead of mapping to UNKNOWN.
         */
        public static LoginErrorCode fromValue(String v) {
            for (LoginErrorCode c : LoginErrorCode.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }

    }

}
