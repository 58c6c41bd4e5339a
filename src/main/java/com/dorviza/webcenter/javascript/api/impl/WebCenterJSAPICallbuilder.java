/*
 * Creates request builders for one named target by pairing the stored name with an HTTP method.
 * GET yields a plain JSRequestBuilder, while POST, PUT, DELETE and PATCH yield extended builders.
 * Every call returns a new builder, so a single call builder can start any number of independent
 * requests.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.amazonaws.HttpMethod;
import com.dorviza.webcenter.javascript.api.interfaces.JSAPICallBuilder;
import com.dorviza.webcenter.javascript.api.interfaces.JSExtendedRequestBuilder;
import com.dorviza.webcenter.javascript.api.interfaces.JSRequestBuilder;

public class WebCenterJSAPICallbuilder implements JSAPICallBuilder {
    /**
     * The only state of this class; it is passed into every builder created, so all requests
     * started from this instance share it.
     */
    protected final String name;

    public WebCenterJSAPICallbuilder(String name) {
        this.name = name;
    }

    @Override
    public JSRequestBuilder get() {
        return new WebCenterJSRequestBuilder(name, HttpMethod.GET);
    }

    /**
     * Same as get() followed by url(relativeURL) on the new builder.
     */
    @Override
    public JSRequestBuilder get(String relativeURL) {
        return new WebCenterJSRequestBuilder(name, HttpMethod.GET).url(relativeURL);
    }

    /**
     * The no-argument variants return the new builder without calling url on it.
     */
    @Override
    public JSExtendedRequestBuilder post() {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.POST);
    }

    @Override
    public JSExtendedRequestBuilder post(String relativeURL) {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.POST).url(relativeURL);
    }

    @Override
    public JSExtendedRequestBuilder put() {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.PUT);
    }

    @Override
    public JSExtendedRequestBuilder put(String relativeURL) {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.PUT).url(relativeURL);
    }

    @Override
    public JSExtendedRequestBuilder delete() {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.DELETE);
    }

    @Override
    public JSExtendedRequestBuilder delete(String relativeURL) {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.DELETE).url(relativeURL);
    }

    @Override
    public JSExtendedRequestBuilder patch() {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.PATCH);
    }

    @Override
    public JSExtendedRequestBuilder patch(String relativeURL) {
        return new WebCenterJSExtendedRequestBuilder(name, HttpMethod.PATCH).url(relativeURL);
    }
}
