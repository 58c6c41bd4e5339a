package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

import java.util.List;

/**
 * One tunnel between this server and a client, with the bindings the client asked for.
 */
public interface Tunnel {

    enum TunnelStatus {
        RUNNING, CLOSED
    }

    ID id();

    String name();

    TunnelStatus status();

    /**
     * Why the last binding or connection of this tunnel failed, or null.
     */
    String errorMessage();

    List<Binding> bindings();
}
