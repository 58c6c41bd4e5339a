/*
 * Talks over HTTP to a cloud client registration endpoint. A GET looks up an existing registration
 * and a POST creates one. Both calls add the cloud headers built from cloudToken and hand
 * GenericHttp.doRequest a set of per-status handlers that turn the response into a result. Any
 * exception raised inside either method leaves it as a WebCenterRemoteException.
 */
package com.dorviza.webcenter.oauth;

import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Utility class which handles the creation and use of a ClientRegistration.
 */
class ClientRegistrationUtil
{

  static Optional<ClientRegistration> doGETRegister(String registerURL, String cloudToken, ObjectMapper mapper,
      ServiceUnavailableRetryStrategy serviceUnavailStrategy)
  {
    try
    {
      // A 200 response is parsed as the registration. A 403 or 404 yields an empty Optional, which
      // tells the caller that no usable registration exists rather than that the call failed.
      List<GenericHttp.StatusCodeHandler<Optional<ClientRegistration>>> scHandlers = Arrays.asList(
          new GenericHttp.StatusCodeHandler<>(200, reader -> {
            try
            {
              return Optional.of(mapper.readValue(CharStreams.toString(reader), ClientRegistration.class));
            }
            catch (IOException ioException)
            {
              // Wraps the read or parse failure of the 200 body so the lambda can throw it. The
              // outer catch then wraps it once more.
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "OAuthRegistry::doGETRegister", ioException);
            }
          }),
          new GenericHttp.StatusCodeHandler<>(403, reader -> Optional.empty()),
          new GenericHttp.StatusCodeHandler<>(404, reader -> Optional.empty()));

      final HttpGet get = new HttpGet(registerURL);
      EskoCloudClientNegotiation.setEskoCloudHeaders(get, cloudToken);
      return GenericHttp.doRequest(get, scHandlers, serviceUnavailStrategy);
    }
    catch (Exception ex)
    {
      // Also catches the WebCenterRemoteException thrown by a handler, so callers receive it
      // nested inside an UNKNOWN_EXCEPTION.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "OAuthRegistry::doGETRegister", ex);
    }

  }

  static ClientRegistration doPOSTRegister(String damConnId, String registerURL, String cloudToken, String hostURL, ObjectMapper mapper,
      ServiceUnavailableRetryStrategy serviceUnavailStrategy)
  {
    try
    {
      List<GenericHttp.StatusCodeHandler<ClientRegistration>> scHandlers = Arrays.asList(
          new GenericHttp.StatusCodeHandler<>(200, reader -> {
            try
            {
              // The response body carries only the server's fields. The token, the register URL
              // and the requesting connection are set afterwards, so the returned registration
              // also records how and for whom it was made.
              ClientRegistration clientRegistration = mapper.readValue(CharStreams.toString(reader), ClientRegistration.class);
              clientRegistration.setCloudToken(cloudToken);
              clientRegistration.setRegisterURL(registerURL);
              clientRegistration.getConnectionIds().add(damConnId);
              return clientRegistration;
            }
            catch (IOException ioException)
            {
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ioException);
            }
          }),
          new GenericHttp.StatusCodeHandler<>(403, reader -> {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                "OAuthRegistry::doPOSTRegister -> Equipment used on connection " + damConnId + " is not allowed to register for OAuth.");
          }),
          new GenericHttp.StatusCodeHandler<>(400, reader -> {

            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "OAuthRegistry::doPOSTRegister -> endpoint parameter was not accepted, check Host URL in Preferences.");
          }));

      // The endpoint sent to the server is the host URL with "/oauth/idp" appended as is, so a
      // host URL of "X" becomes "X/oauth/idp".
      ClientRegistration.Config clientConfig = new ClientRegistration.Config(hostURL + "/oauth/idp");
      final HttpPost post = new HttpPost(registerURL);
      post.setEntity(new StringEntity(mapper.writeValueAsString(clientConfig), ContentType.APPLICATION_JSON));
      EskoCloudClientNegotiation.setEskoCloudHeaders(post, cloudToken);
      return GenericHttp.doRequest(post, scHandlers, serviceUnavailStrategy);
    }
    catch (Exception ex)
    {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "OAuthRegistry::doPOSTRegister", ex);
    }
  }
}
