/*
 * JAXB registry for the login request, success and failure elements; each method returns a new
 * instance.
 */
package org.synotra.ns.securexml.auth;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public LoginSuccess createLoginSuccess() {
        return new LoginSuccess();
    }

    public LoginRequest createLoginRequest() {
        return new LoginRequest();
    }

    public LoginFailure createLoginFailure() {
        return new LoginFailure();
    }

}
