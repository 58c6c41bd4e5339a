package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.webcenter.smartnames.SmartName;

/**
 * The smart name of a tunnel binding: its name with the tunnel and binding names as arguments.
 */
public class BindingSmartName extends SmartName {

    private static final long serialVersionUID = 1L;

    public BindingSmartName(String name, String[] arguments) {
        super(name, arguments);
    }
}
