package uk.org.synotra.xml.secure.auth;

import java.io.IOException;

import org.synotra.ns.securexml.auth.LoginFailure;
import org.synotra.ns.securexml.auth.LoginRequest;
import org.synotra.ns.securexml.auth.LoginSuccess;

import uk.org.synotra.annotations.Service;
import uk.org.synotra.xml.secure.AbstractTransport;
import uk.org.synotra.xml.secure.Exchange;
import uk.org.synotra.xml.secure.MessageHandler;

/**
 * MessageHandler implementation for processing a LoginRequest.
 * <p>
 * The response is determined by the AuthenticationService of the transport.
 * If the transport provides one then its authenticate method is passed the
 * LoginRequest and decides whether the login succeeds.
 */
@Service( value = { MessageHandler.class } )
public final class LoginRequestHandler
  implements MessageHandler<LoginRequest, Object, Object>
{

  /**
   * Returns LoginRequest.class
   *
   * @return the Class handled by this object
   */
  @Override
  public Class<LoginRequest> getMessageClass()
  {
    return LoginRequest.class;
  }

  /**
   * Processes a LoginRequest.
   * <p>
   * If available the current AuthenticationService will be used or
   * {@link LoginFailure.LoginErrorCode#SERVICE_UNAVAILABLE} is returned.
   *
   * @param message the login request
   * @param exchange the exchange to reply to
   */
  @Override
  public void messageReceived( LoginRequest message,
                               Exchange<Object, Object> exchange )
  {
    // Any exception from the service, or from sending a reply, is printed here and passed on, so the
    // dispatcher answers the client with an error.
    try {
      // If the Transport is not a subclass of AbstractTransport then there is no AuthenticationService
      if (!( exchange.getTransport() instanceof AbstractTransport )) {
        sendError(LoginFailure.LoginErrorCode.SERVICE_UNAVAILABLE, exchange);
      } else {

        // Get the AuthenticationService unless there is none then that is an error.
        AuthenticationService<Object, Object> authenticationService = getTransport(exchange).getAuthenticationService();
        // A transport without a configured service gets the same answer as one that is not an
        // AbstractTransport.
        if (authenticationService == null) {
          sendError(LoginFailure.LoginErrorCode.SERVICE_UNAVAILABLE, exchange);
        } else {

          // So now pass the LoginRequest to the AuthenticationService

          LoginFailure.LoginErrorCode errorCode = authenticationService.authenticate(message, exchange);
          // A null code is the service's signal of success; any non-null code, including
          // SERVICE_UNAVAILABLE, becomes a LoginFailure.
          if (errorCode == null) {
            // OK, so let's pass the client the response
            exchange.reply(new LoginSuccess());
          } else {
            sendError(errorCode, exchange);
          }
        }
      }
    }
    catch (Exception ex) // catch all
    {
      ex.printStackTrace();
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  /**
   * Reply to the Exchange with a LoginFailure with the correct LoginErrorCode
   *
   * @param errorCode the reason for the failure
   * @param exchange the exchange to reply to
   * @throws IOException if the reply could not be sent
   */
  private void sendError( LoginFailure.LoginErrorCode errorCode,
                          Exchange<Object, Object> exchange )
    throws IOException

  {
    // The reply carries only the error code; nothing from the request is echoed back.
    LoginFailure response = new LoginFailure();
    response.setError(errorCode);
    exchange.reply(response);
  }

  // Only called after the instanceof check in messageReceived, so the cast cannot fail; the
  // generic parameters are unchecked.
  private AbstractTransport<Exchange<Object, Object>, Object, Object> getTransport( Exchange<Object, Object> exchange )
  {
    return AbstractTransport.class.cast(exchange.getTransport());
  }
}
