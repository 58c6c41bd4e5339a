package com.dorviza.webcenter.migration.compare;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Constants of the configuration comparison.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * Language keys of the comparison sections, and the values they accept.
     */
    public static final class LanguageTag {

        public static final String GENERAL_PREFERENCES = "GENERAL_PREFERENCES";
        public static final String DOC_TYPES = "DOC_TYPES";
        public static final String SECURITY_SETTINGS = "SECURITY_SETTINGS";
        public static final String PASSWORD_SETTINGS = "PASSWORD_SETTINGS";
        public static final String NOTIFICATION_SETTINGS = "NOTIFICATION_SETTINGS";
        public static final String STRUCTURED_CONTENT_CONFIGURATION = "STRUCTURED_CONTENT_CONFIGURATION";
        public static final String PCM_CONFIGURATION = "PCM_CONFIGURATION";

        /**
         * Download link permission: "0" not allowed, "1" link for non-authenticated download,
         * "2" secure link for authenticated download.
         */
        public static final Collection<String> DOWNLOAD_LINKS_PERMISSIONS = ImmutableList.of("0", "1", "2");

        private LanguageTag() {
        }
    }
}
