/*
 * Checked exception for failures while checking, stopping or starting the WebCenter services.
 */
package com.dorviza.webcenter.hotfixui.install.discovery;

public class DiscoveryException extends Exception {

    public DiscoveryException(String message) {
        super(message);
    }
}
