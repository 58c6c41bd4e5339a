package com.dorviza.webcenter.chili.proxy;

/**
 * The HTTP method of a request the CHILI proxy passes on.
 */
public enum ChiliProxyRequestMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE
}
