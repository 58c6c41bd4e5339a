/*
 * Signals a binding refused by policy or by a duplicate binding number.
 */
package com.dorviza.wcr.tunnel.tcp.api;

public class PolicyRefusalException extends TunnelException {

    private static final long serialVersionUID = 1L;

    public PolicyRefusalException(String message) {
        super(message);
    }
}
