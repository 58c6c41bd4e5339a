package com.dorviza.webcenter.logging;

/**
 * Supported runtime frameworks for WebCenter logger configuration.
 */
public enum FrameworkType {

    /**
     * The only constant. PredefinedLogger and LoggerEntry.resolve always assign it.
     */
    WILDFLY,

}
