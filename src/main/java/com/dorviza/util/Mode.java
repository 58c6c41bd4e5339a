package com.dorviza.util;

/**
 * The application server generation a remote WebCenter runs on; it decides how its JMS topics are
 * looked up.
 */
public enum Mode {
    WILDFLY_12,
    WILDFLY_32
}
