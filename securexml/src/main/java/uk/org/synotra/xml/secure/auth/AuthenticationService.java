package uk.org.synotra.xml.secure.auth;

import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;

import uk.org.synotra.xml.secure.Exchange;

/**
 * Simple interface to provide an injection point for an authentication service.
 * <p>
 * On receiving a {@link org.synotra.ns.securexml.auth.LoginRequest} from the client
 * the service is passed the LoginRequest Object.
 * <p>
 * The {@link uk.org.synotra.xml.secure.auth.LoginRequestHandler} implements a MessageHandler for
 * LoginRequests which delegates to the service provided by the transport.
 * <p>
 * If no service is available then every LoginRequest sent by the client will
 * be answered with {@link LoginFailure.LoginErrorCode#SERVICE_UNAVAILABLE}.
 * <p>
 * When an application provides this service it should authenticate the
 * LoginRequest somehow.
 * <p>
 * If authentication is successful then the method should return null, and the
 * client is sent a LoginSuccess. If the authentication was not successful then
 * the method should return a LoginFailure.LoginErrorCode instance denoting the
 * error, which is sent to the client in a LoginFailure.
 * <p>
 * As a convenience we provide {@link uk.org.synotra.xml.secure.auth.AuthenticationServiceAdaptor}
 * which forms an interface adaptor for this interface.
 */
public interface AuthenticationService<U,S>
{
  /**
   * Authenticate the passed LoginRequest.
   *
   * @param request authentication information, ie who wants to login
   * @param exchange the exchange the request was received on
   *
   * @return null on success or returns a LoginFailure.LoginErrorCode denoting
   *         the reason for failure
   *
   * @throws Exception on error
   */
  LoginFailure.LoginErrorCode authenticate( final LoginRequest request,
                                            final Exchange<U,S> exchange )
  throws Exception;
}
