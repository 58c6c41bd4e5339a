/*
 * Collects the parts of a named outgoing HTTP request from script calls and turns them into an
 * ExternalAPICallRequestScript in build(). Each setter returns the builder for chaining and
 * overwrites earlier values. Headers and query parameters are replaced per key, and the body with
 * its type as a whole, so the last body method called decides the type passed to build.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.amazonaws.HttpMethod;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.javascript.api.interfaces.JSExtendedRequestBuilder;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.RequestBodyType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebCenterJSExtendedRequestBuilder implements JSExtendedRequestBuilder {
  private final String name;
  private final HttpMethod httpMethod;
  private String url;
  protected RequestBodyType bodyType = RequestBodyType.NONE;
  private Map<String, List<String>> queryParameters = new HashMap<>();
  private Map<String, String> headers = new HashMap<>();
  protected String body;
  protected Map<String, String> requestBodyAsFormData;
  private Integer timeout;

  public WebCenterJSExtendedRequestBuilder(String name, HttpMethod httpMethod) {
    this.httpMethod = httpMethod;
    this.name = name;
  }

  @Override
  public JSExtendedRequestBuilder header(String key, Object value) {
    // a null value removes the header
    if (value == null) {
      headers.remove(key);
    } else {
      // Non-null values are stored in their toString form, so the number 5 becomes "5".
      headers.put(key, value.toString());
    }
    return this;
  }

  @Override
  public JSExtendedRequestBuilder headers(Map<String, Object> values) {
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      header(entry.getKey(), entry.getValue());
    }
    return this;
  }

  @Override
  public JSExtendedRequestBuilder queryParameters(Map<String, Object> values) {
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      queryParameter(entry.getKey(), entry.getValue());
    }
    return this;
  }

  @Override
  public JSExtendedRequestBuilder queryParameter(String key, Object value) {
    // Replaces any list already set for the key with the list of strings that
    // JSAPIUtil.convertToListOfString makes from the value.
    queryParameters.put(key, JSAPIUtil.convertToListOfString(value));
    return this;
  }

  @Override
  public JSExtendedRequestBuilder timeout(Number timeout) {
    // Fractional timeouts are truncated by intValue, so 2.9 becomes 2; null clears a timeout set
    // earlier.
    this.timeout = timeout == null ? null : timeout.intValue();
    return this;
  }

  public JSExtendedRequestBuilder url(String relativeURL) {
    this.url = relativeURL;
    return this;
  }

  @Override
  public JSExtendedRequestBuilder jsonBody(Object body) {
    this.bodyType = RequestBodyType.JSON;
    // A String is taken as already-serialized JSON; any other object is serialized with the shared
    // Gson instance.
    this.body = body instanceof String ? (String) body : GSONProvider.gson.toJson(body);
    return this;
  }

  @Override
  public JSExtendedRequestBuilder formDataBody(Map<String, Object> body) {
    this.bodyType = RequestBodyType.FORM;
    // Body text is cleared so that only the form fields carry the payload.
    this.body = null;
    requestBodyAsFormData = convertFormData(body);
    return this;
  }

  @Override
  public JSExtendedRequestBuilder xmlBody(String body) {
    this.bodyType = RequestBodyType.XML;
    this.body = body;
    return this;
  }

  /**
   * Converts each value with toString, keeps null values as null, and keeps the input map's
   * iteration order by using LinkedHashMap.
   */
  Map<String, String> convertFormData(Map<String, Object> requestBody) {
    Map<String, String> formData = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : requestBody.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      formData.put(key, value == null ? null : value.toString());
    }
    return formData;
  }

  /**
   * Passes the builder's current fields as they stand; nothing is validated here.
   */
  public ExternalAPICallRequestScript build() {
    return new ExternalAPICallRequestScript(name, url, httpMethod, queryParameters, headers,
        bodyType, body, requestBodyAsFormData, timeout);
  }

}
