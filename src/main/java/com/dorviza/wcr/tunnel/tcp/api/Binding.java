package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

import java.util.List;

/**
 * A port carried by a tunnel. An upstream binding listens on this server and its connections
 * reach an address at the client; a downstream binding listens at the client and its connections
 * reach an address on this server's side.
 */
public interface Binding {

    enum BindingStatus {
        BOUND, CLOSED
    }

    ID id();

    String name();

    /**
     * The address at the client's side, as the client gave it.
     */
    String remoteAddressString();

    /**
     * The address on this server's side: where an upstream binding listens, where a downstream
     * binding connects to.
     */
    String localAddressString();

    boolean isUpstream();

    BindingStatus status();

    List<Connection> connections();
}
