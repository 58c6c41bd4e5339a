package com.dorviza.webcenter.cloud.auth;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds a URL from a base URL and query parameters, each name and value URL-encoded.
 */
public class URLBuilder {

    private final StringBuilder url;
    private boolean hasQuery;

    public URLBuilder(String baseURL) {
        this.url = new StringBuilder(baseURL);
        this.hasQuery = baseURL.contains("?");
    }

    /**
     * Adds name=value to the query; a null value is left out.
     */
    public URLBuilder addParam(String name, String value) {
        if (value != null) {
            url.append(hasQuery ? '&' : '?')
                    .append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            hasQuery = true;
        }
        return this;
    }

    public String get() {
        return url.toString();
    }
}
