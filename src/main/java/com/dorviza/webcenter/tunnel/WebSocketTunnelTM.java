/*
 * Carries one raw byte-array message through transport and returns a byte-array result.
 */
package com.dorviza.webcenter.tunnel;

public interface WebSocketTunnelTM
{
    String JNDI_NAME = "WebSocketTunnelTM";

    byte[] transport(final byte[] message);
}
