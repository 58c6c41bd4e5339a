package com.dorviza.webcenter.chili.proxy;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.List;

/**
 * A request the proxy servlet hands to the CHILI proxy bean: method, the scheme and port to reach
 * the CHILI server with, the path and query, the body length and the client's headers.
 */
public class ChiliProxyRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ChiliProxyRequestMethod method;
    public final String scheme;
    public final int port;
    public final String locationURI;
    public final String query;
    public final long contentLength;
    public final List<Pair<String, String>> headers;

    public ChiliProxyRequest(ChiliProxyRequestMethod method, String scheme, int port, String locationURI, String query,
            long contentLength, List<Pair<String, String>> headers) {
        this.method = method;
        this.scheme = scheme;
        this.port = port;
        this.locationURI = locationURI;
        this.query = query;
        this.contentLength = contentLength;
        this.headers = headers;
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://:" + port + locationURI + (query == null ? "" : "?" + query)
                + " (" + contentLength + " bytes)";
    }
}
