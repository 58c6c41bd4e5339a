/*
 * Declares the remote operations for HTTP-carried tunnels: hello takes session IDs, nonces, a
 * tunnel count and a lifetime and returns a challenge, and every later call names a tunnel by its
 * ID.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;

import java.security.Key;

public interface HttpTunnel {

    static final String JNDI_NAME = "webcenter/ejb/HttpTunnel";

    HttpProtocol.Challenge hello(String serverId, long serverSessionId, long serverToClientNonce, long sessionId,
                                 long clientToServerNonce, int numTunnels, int tunnelLifetimeSeconds);

    Key auth(ID tunnelId, byte[] authResponse);

    boolean init(ID tunnelId);

    void close(ID tunnelId);

    HttpProtocol.Data data(ID tunnelId, HttpProtocol.Data data);
}
