package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

/**
 * One TCP connection carried by a binding. Up is the direction from the client to this server.
 */
public interface Connection {

    ID id();

    /**
     * Bytes per second carried up since the connection opened.
     */
    long getBandWidthUp();

    /**
     * Blocks of bytes carried up.
     */
    long getPacketsUp();

    long getBandWidthDown();

    long getPacketsDown();
}
