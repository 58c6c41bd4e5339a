package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

import java.util.Map;

/**
 * Interface of the basic request builder. Most HTTP-methods can be created with this interface.
 * <p>
 * Once done, one of the execute methods returning a {@link JSExternalApiCallResult} can be used to send the request.
 */
@ExposeScripting
public interface JSRequestBuilder
{

    /**
     * Sets a query parameter for this request.
     * 
     * @param name Name of the query parameter
     * @param value Value of the query parameter
     * @return The JSRequestBuilder instance to further prepare the request.
     */
    JSRequestBuilder queryParameter(String name, Object value);

    /**
     * Sets all known query parameters for this request.
     * 
     * @param queryParameters {@link Map} of the query parameters
     * @return The JSRequestBuilder instance to further prepare the request.
     */
    JSRequestBuilder queryParameters(Map<String, Object> queryParameters);

    /**
     * Sets a header for this request.
     * 
     * @param key Key of the header
     * @param value Value of the header
     * @return The JSRequestBuilder instance to further prepare the request.
     */
    JSRequestBuilder header(String key, Object value);

    /**
     * Sets all known headers for this request.
     * 
     * @param headers {@link Map} of the headers
     * @return The JSRequestBuilder instance to further prepare the request.
     */
    JSRequestBuilder headers(Map<String, Object> headers);

    /**
     * Sets timeout for this request. If not set, the default-timeout will be used.
     * 
     * @param timeoutInMilliseconds Time until this request times out.
     * @return The JSRequestBuilder instance to further prepare the request.
     */
    JSRequestBuilder timeout(Number timeoutInMilliseconds);
}
