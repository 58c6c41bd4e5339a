package com.dorviza.wcr.urid;

import java.io.Serializable;
import java.util.UUID;

/**
 * The identity of one request: the caller's encrypted ID (null when unknown) and a fragment that
 * names where the request comes from, such as "wfe:..." or "bean:Class.method". The request ID
 * is fixed at creation and kept when the encrypted ID changes.
 */
public final class URID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID requestID;
    private final UUID encryptedID;
    private final String fragment;

    public URID(UUID encryptedID, String fragment) {
        this(UUID.randomUUID(), encryptedID, fragment);
    }

    private URID(UUID requestID, UUID encryptedID, String fragment) {
        this.requestID = requestID;
        this.encryptedID = encryptedID;
        this.fragment = fragment;
    }

    public UUID getEncryptedID() {
        return encryptedID;
    }

    public String getFragment() {
        return fragment;
    }

    /**
     * The request ID with the fragment; the encrypted ID is left out, as this is logged.
     */
    public String getUri() {
        return "urid:" + requestID + (fragment == null ? "" : "#" + fragment);
    }

    /**
     * The same request with another encrypted ID.
     */
    public URID setEncryptedID(UUID encrypted) {
        return new URID(requestID, encrypted, fragment);
    }

    public URID setEncryptedID(String encrypted) {
        return setEncryptedID(encrypted == null ? null : UUID.fromString(encrypted));
    }

    @Override
    public String toString() {
        return getUri();
    }
}
