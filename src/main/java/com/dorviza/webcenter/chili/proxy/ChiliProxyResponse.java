package com.dorviza.webcenter.chili.proxy;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of the CHILI server to a proxied request: status code, headers, whether a body
 * follows and its length (negative when the server gave none).
 */
public class ChiliProxyResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ChiliProxyRequest request;
    public final int code;
    public final List<Pair<String, String>> headers;
    public final boolean body;
    public final long contentLength;

    public ChiliProxyResponse(ChiliProxyRequest request, int code, List<Pair<String, String>> headers, boolean body,
            long contentLength) {
        this.request = request;
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.contentLength = contentLength;
    }

    @Override
    public String toString() {
        return code + " for " + request + (body ? " with a body of " + contentLength + " bytes" : " without body");
    }
}
