package com.dorviza.webcenter.history.util;

/**
 * Display texts of document type autonaming settings for history output.
 */
public class DocTypeAutonamingHumanReadableUtil {

    /**
     * Scope 0 counts names per project (the autonaming handler passes the project for it); any
     * other scope counts over the whole system.
     */
    public static String getDocumentAutonameScope(final int scope) {
        return scope == 0 ? "Project" : "System";
    }
}
