package com.dorviza.webcenter.audittrail.configuration;

import com.dorviza.webcenter.security.HTMLSanitizer;

/**
 * Cleans the details text of history records before they are handed out, with the history details
 * policy of {@link HTMLSanitizer}.
 */
public class DetailsCleaner {

    private static final DetailsCleaner INSTANCE = new DetailsCleaner();

    public static DetailsCleaner get() {
        return INSTANCE;
    }

    /**
     * Null details stay null.
     */
    public String sanitizeHistoryDetails(String details) {
        return details == null ? null : HTMLSanitizer.sanitizeHTMLForDetails(details);
    }
}
