package com.dorviza.webcenter.src.extweb;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ExternalWebConnectionResponseException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Calls the url of an external web connection and hands back what it answers.
 */
public final class CallExternalWebConnection {

   private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

   private CallExternalWebConnection() {
   }

   /** A GET of url; refused unless the connection answers with a success status. */
   public static String makeExternalWebConnectionCall(String url) throws ExternalWebConnectionResponseException, IOException, InterruptedException {
      return makeExternalWebConnectionCall(url, null, null, null);
   }

   /**
    * Sends body (none when null) with the given headers to url by method (GET when none is given)
    * and returns the body of the answer; an answer outside the 2xx statuses is refused with its
    * status and body.
    */
   public static String makeExternalWebConnectionCall(String url, Map<String, String> headers, String body, String method)
         throws ExternalWebConnectionResponseException, IOException, InterruptedException {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(
            StringUtils.checkForValue(method) ? method.toUpperCase() : "GET",
            body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
      if (headers != null) {
         headers.forEach(request::header);
      }
      HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() / 100 != 2) {
         throw new ExternalWebConnectionResponseException(response.statusCode() + ": " + response.body());
      }
      return response.body();
   }
}
