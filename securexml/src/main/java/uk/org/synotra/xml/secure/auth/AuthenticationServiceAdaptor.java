/*
 * Implements the authentication service with an authenticate that refuses every login by returning
 * SERVICE_UNAVAILABLE, whatever the request and exchange; subclasses can override it.
 */
package uk.org.synotra.xml.secure.auth;

import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;

import uk.org.synotra.xml.secure.Exchange;

/**
 * Simple adaptor for AuthenticationService. This implementation simply returns a
 * {@link LoginFailure.LoginErrorCode#SERVICE_UNAVAILABLE}.
 */
public class AuthenticationServiceAdaptor
  implements AuthenticationService
{

  @Override
  public LoginFailure.LoginErrorCode authenticate( LoginRequest request,
                                                   Exchange exchange )
    throws Exception
  {
    // A non-null code makes LoginRequestHandler reply with a LoginFailure carrying it.
    return LoginFailure.LoginErrorCode.SERVICE_UNAVAILABLE;
  }

}
