package com.dorviza.wcr.tunnel.tcp.api;

/**
 * What a client asks for when it binds a port.
 */
public interface BindingSettings {

    String name();

    /**
     * True when the port listens at the client and its connections reach this server's side.
     */
    boolean downStream();
}
