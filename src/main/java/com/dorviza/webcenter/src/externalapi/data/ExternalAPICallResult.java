package com.dorviza.webcenter.src.externalapi.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Outcome of an external API call as handed back to the script: status code, one value per
 * header and the body as text.
 */
public class ExternalAPICallResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Integer statusCode;
    private final Map<String, String> headers;
    private final String body;

    public ExternalAPICallResult(Integer statusCode, Map<String, String> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
