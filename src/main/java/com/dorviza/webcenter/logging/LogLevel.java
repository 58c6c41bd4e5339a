/*
 * Lists fourteen logger levels, each with a display label, and turns level text into a constant.
 */
package com.dorviza.webcenter.logging;

import com.dorviza.util.StringUtils;

/**
 * Log levels that can be assigned to a logger.
 */
public enum LogLevel {
    ALL("All"),
    FINEST("Finest"),
    FINER("Finer"),
    TRACE("Trace"),
    DEBUG("Debug"),
    FINE("Fine"),
    CONFIG("Config"),
    INFO("Info"),
    WARN("Warn"),
    WARNING("Warning"),
    ERROR("Error"),
    SEVERE("Severe"),
    FATAL("Fatal"),
    OFF("Off"),
    ;

    private final String label;

    LogLevel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Null or empty input throws IllegalArgumentException. Otherwise the text is upper-cased and
     * matched against the constant names, not the labels, so "warn" gives WARN. An unknown name
     * such as "verbose" also throws, from valueOf.
     */
    public static LogLevel fromString(String level) {
        if (!StringUtils.checkForValue(level)) {
            throw new IllegalArgumentException("Log level must not be null or empty");
        }
        return LogLevel.valueOf(level.toUpperCase());
    }
}
