/*
 * Carries what a call to an external API needs, fixed once the constructor has run. The Builder
 * derives a changed copy with another base URL or extra headers and takes every other value from
 * the request it starts from. The two maps are kept exactly as passed to the constructor.
 */
package com.dorviza.webcenter.src.externalapi.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored side of an external API call: base URL, authentication and the default query
 * parameters and headers built from the API's configurations.
 */
public class ExternalAPICallRequestDB implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;
    private final String baseUrl;
    private final AuthenticationType authenticationMethod;
    /**
     * Not copied, so later changes made through the caller's map show up here as well.
     */
    private final Map<String, String> defaultQueryParams;
    private final Map<String, String> defaultHeaders;
    private final int timeout;

    public ExternalAPICallRequestDB(String id, String name, String baseUrl, AuthenticationType authenticationMethod,
                                    Map<String, String> defaultQueryParams, Map<String, String> defaultHeaders, int timeout) {
        this.id = id;
        this.name = name;
        this.baseUrl = baseUrl;
        this.authenticationMethod = authenticationMethod;
        this.defaultQueryParams = defaultQueryParams;
        this.defaultHeaders = defaultHeaders;
        this.timeout = timeout;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public AuthenticationType getAuthenticationMethod() {
        return authenticationMethod;
    }

    public Map<String, String> getDefaultQueryParams() {
        return defaultQueryParams;
    }

    public Map<String, String> getDefaultHeaders() {
        return defaultHeaders;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Starts from a stored request and replaces or adds single values; the request given is left
     * unchanged.
     */
    public static class Builder {
        /**
         * base supplies every value the Builder does not override: the id, name, authentication
         * method, query parameters and timeout.
         */
        private final ExternalAPICallRequestDB base;
        private String baseUrl;
        private final Map<String, String> headers;

        public Builder(ExternalAPICallRequestDB base) {
            this.base = base;
            this.baseUrl = base.getBaseUrl();
            // Copying the headers means withHeader never writes into the base request's map. A
            // base with null headers starts from an empty map, so build never hands back null
            // headers.
            this.headers = base.getDefaultHeaders() == null ? new HashMap<>() : new HashMap<>(base.getDefaultHeaders());
        }

        public Builder withBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder withHeader(String name, String value) {
            // A header that already has this name is replaced. For example, base headers {Accept:
            // json} followed by withHeader("Accept", "xml") build {Accept: xml}.
            headers.put(name, value);
            return this;
        }

        public ExternalAPICallRequestDB build() {
            // The query parameter map is the base's own instance and is shared, unlike the
            // headers, which are copied.
            return new ExternalAPICallRequestDB(base.getId(), base.getName(), baseUrl, base.getAuthenticationMethod(),
                    base.getDefaultQueryParams(), headers, base.getTimeout());
        }
    }
}
