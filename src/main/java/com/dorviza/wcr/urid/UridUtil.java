/*
 * Keeps the current URID in the request context under one private key object. getUrid reads that
 * entry, fixate writes it and unfixate removes it. The update methods rewrite the stored URID with
 * a new encrypted ID and do nothing when no URID is stored.
 */
package com.dorviza.wcr.urid;

import com.dorviza.wcr.jboss.clientcontext.Key;
import com.dorviza.webcenter.log.LogMgr;

import java.util.UUID;
import java.util.logging.Logger;

public class UridUtil {

    private static final Logger log = LogMgr.getLogger(UridUtil.class);

    /**
     * The anonymous instance serves as the context key, and it is private, so this class's methods
     * are the way to reach the entry.
     */
    private static final Key URID_KEY = new Key() {
        private static final long serialVersionUID = -3885206994937427856L;
    };

    public static URID getUrid() {
        return (URID) RequestContext.safeReadContext(URID_KEY);
    }

    /**
     * The fragment of the current URID, or "?" when there is none.
     */
    public static String getUridFragmentSafe() {
        final URID urid = getUrid();
        // A request with no URID yields "?" rather than null, so callers can log the fragment
        // without a null check.
        return urid == null ? "?" : urid.getFragment();
    }

    protected static void fixate(final URID urid) {
        RequestContext.safeWriteContext(URID_KEY, urid);
    }

    protected static void unfixate() {
        RequestContext.safeRemoveFromContext(URID_KEY);
    }

    public static void update(final String encrypted) {
        final URID helper = getUrid();
        if (helper != null) {
            // The value returned by setEncryptedID is stored again, so this works whether that
            // call changes the URID in place or returns a new one.
            fixate(helper.setEncryptedID(encrypted));
        }
    }

    public static void updateUUID(final UUID encrypted) {
        final URID helper = getUrid();
        if (helper != null) {
            fixate(helper.setEncryptedID(encrypted));
        }
    }
    
}
