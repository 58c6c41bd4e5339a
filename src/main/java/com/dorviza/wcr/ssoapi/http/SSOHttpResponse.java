/*
 * Immutable HTTP reply made of a status code, a header list and an optional body. The redir
 * factory builds a 303 with a single Location header and no body. The constructor copies headers
 * into an unmodifiable list and the body into a private array, exposing the body only as a
 * read-only ByteBuffer view. That view is transient, so readObject rebuilds it from the serialized
 * array.
 */
package com.dorviza.wcr.ssoapi.http;

import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * A simple response to the http client
 */
public final class SSOHttpResponse implements SSOResponse, Serializable {
    private static final Logger log = LogMgr.getLogger(SSOHttpResponse.class);
    private static final long serialVersionUID = 4175572763561246691L;

    public static final class Header implements Serializable {
        private static final long serialVersionUID = -5999261781549156057L;

        /** The header name */
        public final String name;
        /** The header value */
        public final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * create a simple redirect response.
     * 
     * @param location
     *            the location for the redirect.
     * @return the resulting redirect.
     */
    public static SSOHttpResponse redir(final String location) {
        final List<Header> headers = new ArrayList<>();
        headers.add(new Header(SSOHttpConst.LOCATION, location));

        // A null body makes body() return null for every redirect.
        return new SSOHttpResponse(SSOHttpConst.REDIR, headers, null);
    }


    public final int statuscode;

    public final List<Header> headers;

    private transient ByteBuffer body;
    private final byte[] bodyBytes;

    public SSOHttpResponse(final int statuscode, final List<Header> headers, final byte[] body) {
        this.statuscode = statuscode;
        // Copying means later edits to the caller's list don't reach this response; a null list
        // throws NullPointerException here.
        this.headers = Collections.unmodifiableList(new ArrayList<Header>(headers));
        // The private copy keeps callers from altering the body afterwards; null stays null.
        this.bodyBytes = body == null ? null : Arrays.copyOf(body, body.length);
        this.body = this.bodyBytes == null ? null : ByteBuffer.wrap(this.bodyBytes).asReadOnlyBuffer();
    }

    private void readObject(final ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // Without this step, body() would return null after deserialization even when bytes were
        // sent.
        body = this.bodyBytes == null ? null : ByteBuffer.wrap(this.bodyBytes).asReadOnlyBuffer();
    }

    /** 
     * The body of the response.
     */
    public ByteBuffer body() {
        return body;
    }

}
