package com.dorviza.wcr.tunnel.tcp.impl;

import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.BindingSettings;
import com.dorviza.wcr.tunnel.tcp.api.PolicyRefusalException;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.api.TunnelSettings;

/**
 * Allows a binding unless a live tunnel of the same name already has a bound binding of that name,
 * since a binding is addressed by the two names; subclasses refuse more by throwing.
 */
public class DefaultTunnelPolicy {

    public void allowBinding(TunnelManger tm, TunnelSettings tunnelSettings, BindingSettings bindingSettings)
            throws PolicyRefusalException {
        for (Tunnel tunnel : tm.tunnels()) {
            if (tunnel.name().equals(tunnelSettings.name())) {
                for (Binding binding : tunnel.bindings()) {
                    if (binding.name().equals(bindingSettings.name()) && binding.status() == Binding.BindingStatus.BOUND) {
                        throw new PolicyRefusalException("binding " + bindingSettings.name() + " already bound for " + tunnelSettings.name());
                    }
                }
            }
        }
    }
}
