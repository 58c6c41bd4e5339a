/*
 * Holds a tunnel's name and binding policy, unchanged; the name is what the default policy
 * compares and what binding smart names resolve by.
 */
package com.dorviza.wcr.tunnel.tcp.impl;

import com.dorviza.wcr.tunnel.tcp.api.TunnelSettings;

public class DefaultTunnelSettings implements TunnelSettings {

    private final String name;
    private final DefaultTunnelPolicy policy;

    public DefaultTunnelSettings(String name, DefaultTunnelPolicy policy) {
        this.name = name;
        this.policy = policy;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public DefaultTunnelPolicy policy() {
        return policy;
    }
}
