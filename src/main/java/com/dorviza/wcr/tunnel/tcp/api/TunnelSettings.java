package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.wcr.tunnel.tcp.impl.DefaultTunnelPolicy;

public interface TunnelSettings {

    String name();

    /**
     * Decides which bindings the tunnel's client may make.
     */
    DefaultTunnelPolicy policy();
}
