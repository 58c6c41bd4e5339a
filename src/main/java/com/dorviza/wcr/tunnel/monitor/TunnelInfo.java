package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;
import java.util.List;

/**
 * A tunnel as the monitor reports it, with its bindings.
 */
public record TunnelInfo(String id, String name, String status, String errorMessage, List<BindingInfo> bindings)
        implements Serializable {
}
