package com.dorviza.wcr.config;

/**
 * The program's general settings that are set from outside it: the server's system properties
 * (in WildFly, the system-property entries of its configuration).
 */
public final class GeneralProperties {

    private static final GeneralProperties INSTANCE = new GeneralProperties();

    private GeneralProperties() {
    }

    public static GeneralProperties getInstance() {
        return INSTANCE;
    }

    /** The value set for key, else defaultValue. */
    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
