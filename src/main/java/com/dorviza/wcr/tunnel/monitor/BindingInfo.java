package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;
import java.util.List;

/**
 * A binding of a tunnel as the monitor reports it, with its open connections.
 */
public record BindingInfo(String id, String name, String status, String remoteAddress, String localAddress,
                          boolean upstream, List<ConnectionInfo> connections) implements Serializable {
}
