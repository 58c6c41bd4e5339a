/*
 * Collects the parts of an outgoing HTTP call through chained setters that each return this. build
 * turns them into an ExternalAPICallRequestScript with no request body. Name and method are fixed
 * at construction; the other parts can be set in any order and set again, and the last value wins.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.amazonaws.HttpMethod;
import com.dorviza.webcenter.javascript.api.interfaces.JSRequestBuilder;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.RequestBodyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebCenterJSRequestBuilder implements JSRequestBuilder {

    private final String name;
    private final HttpMethod httpMethod;
    private String url;

    private Map<String, List<String>> queryParameters = new HashMap<String, List<String>>();
    private Map<String, String> headers = new HashMap<String, String>();
    private Integer timeout;

    public WebCenterJSRequestBuilder(String name, HttpMethod httpMethod) {
        super();
        this.httpMethod = httpMethod;
        this.name = name;
    }

    @Override
    public JSRequestBuilder header(String key, Object value) {
        // A null value removes the header, so a script can clear one it set earlier.
        if (value == null) {
            this.headers.remove(key);
        } else {
            this.headers.put(key, value.toString());
        }
        return this;
    }

    @Override
    public JSRequestBuilder headers(Map<String, Object> values) {
        // Each entry goes through header, so null values in the map remove those headers too.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            this.header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    public JSRequestBuilder queryParameters(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            this.queryParameter(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    public JSRequestBuilder queryParameter(String key, Object value) {
        // The whole list for the key is replaced, not appended to; JSAPIUtil.convertToListOfString
        // turns the value into the strings stored.
        this.queryParameters.put(key, JSAPIUtil.convertToListOfString(value));
        return this;
    }

    @Override
    public JSRequestBuilder timeout(Number timeout) {
        // intValue truncates, so a timeout of 2.9 is stored as 2; null clears a timeout set
        // earlier.
        this.timeout = timeout == null ? null : timeout.intValue();
        return this;
    }

    public JSRequestBuilder url(String relativeURL) {
        this.url = relativeURL;
        return this;
    }

    public ExternalAPICallRequestScript build() {
        return new ExternalAPICallRequestScript(name, this.url, this.httpMethod, this.queryParameters, this.headers, RequestBodyType.NONE, null, null, this.timeout);
    }

}
