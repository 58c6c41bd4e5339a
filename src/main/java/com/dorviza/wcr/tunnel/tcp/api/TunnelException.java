/*
 * Checked failure of tunnel work, such as starting after close.
 */
package com.dorviza.wcr.tunnel.tcp.api;

public class TunnelException extends Exception {

    private static final long serialVersionUID = 1L;

    public TunnelException(String message) {
        super(message);
    }
}
