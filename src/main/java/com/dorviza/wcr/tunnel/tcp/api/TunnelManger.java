package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.wcr.tunnel.tcp.impl.actor.ActorTransport;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Keeps the tunnels of this server and the threads their actors and sockets run on.
 */
public interface TunnelManger extends Closeable {

    /**
     * The executor of the tunnels' actors and socket threads.
     */
    Executor exec();

    /**
     * Starts the server end of a tunnel whose client speaks through the transport. The tunnel
     * lives until the transport ends or the manager closes.
     */
    void serverTunnel(ActorTransport transport, TunnelSettings settings) throws TunnelException;

    /**
     * The tunnels that have not ended.
     */
    List<Tunnel> tunnels();

    /**
     * The text with each binding smart name of a live upstream binding replaced by the address
     * its tunnel listens on; null when a tunnel reference in it names no such binding.
     */
    String resolveSubString(String in);
}
