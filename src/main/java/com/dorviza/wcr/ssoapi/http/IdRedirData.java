package com.dorviza.wcr.ssoapi.http;

import javax.annotation.CheckForNull;

/**
 * Result of SSOHttpUtil.extractIDRedirData. The constructor is package-private, so only code in
 * this package creates it.
 */
public class IdRedirData {
    /**
     * The extracted SSO iid.
     */
    @CheckForNull
    public final String id;

    /**
     * The extracted redir URL. Will be decoded from hex so this might contain fishy stuff. Handle with care.
     */
    @CheckForNull
    public final String redir;

    /**
     * The extracted data from the url. Will be decoded from Hex so this might contain evil stuff. Handle with care.
     */
    @CheckForNull
    public final byte[] data;

    IdRedirData(final String id, final String redir, final byte[] data) {
        this.id = id;
        this.redir = redir;
        this.data = data;
    }
}
