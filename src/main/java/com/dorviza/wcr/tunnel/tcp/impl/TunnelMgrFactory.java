/*
 * Builds the tunnel manager: it owns a cached pool of daemon threads shared by all tunnel actors,
 * accept loops and socket readers, and tracks each ServerTunnel with its actor ref. serverTunnel
 * creates the actor, registers it, arranges its removal when the actor's handle completes, and
 * only then starts it. close stops every tunnel, waits up to ten seconds for each, and interrupts
 * whatever threads remain. resolveSubString uses the running tunnels to replace binding smart
 * names in text by listen addresses.
 */
package com.dorviza.wcr.tunnel.tcp.impl;

import com.dorviza.util.actors.ActorFactory;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.api.TunnelException;
import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.api.TunnelSettings;
import com.dorviza.wcr.tunnel.tcp.impl.actor.ActorTransport;
import com.dorviza.wcr.tunnel.monitor.BindingSmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class TunnelMgrFactory {

    private TunnelMgrFactory() {
    }

    /**
     * A new tunnel manager with threads of its own.
     */
    public static TunnelManger tunnelMananger() throws IOException {
        // Each call makes an independent manager with its own thread pool.
        return new Manager();
    }

    private static final class Manager implements TunnelManger {

        /** How a binding is named in a text: its smart name as it is copied and pasted. */
        private static final SmartNameEncoding ENCODING = SmartNameEncoding.UNIVERSALCOPYPASTEENCODING;
        private static final String TUNNEL = "tunnel";

        /**
         * The group name and a running number name each pool thread, such as the group name
         * followed by -1; daemon threads do not keep the JVM alive.
         */
        private final ThreadGroup group = new ThreadGroup(TunnelMgrFactory.class.getName() + "-ThreadGroup");
        private final AtomicInteger threads = new AtomicInteger();
        private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(group, runnable, group.getName() + "-" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        /**
         * Keys are the tunnels so tunnels() can read their status; values are the refs close waits
         * on.
         */
        private final Map<ServerTunnel, ActorRef> tunnels = new ConcurrentHashMap<>();
        private volatile boolean closed;

        @Override
        public Executor exec() {
            return executor;
        }

        @Override
        public void serverTunnel(ActorTransport transport, TunnelSettings settings) throws TunnelException {
            // Refuses new tunnels once close has begun.
            if (closed) {
                throw new TunnelException("tunnel manager closed");
            }
            // The array lets the factory lambda hand out the tunnel it builds, which is needed
            // here next to the ref.
            ServerTunnel[] tunnel = new ServerTunnel[1];
            ActorRef ref = ActorFactory.newActor(executor, id -> tunnel[0] = new ServerTunnel(id, this, settings, transport));
            tunnels.put(tunnel[0], ref);
            // Removes the tunnel once its actor's handle completes, so ended tunnels leave the
            // map.
            ref.awaitHandle().addListener(() -> tunnels.remove(tunnel[0]), executor);
            // Started last, after registration, because start attaches to the transport and frames
            // may arrive from then on.
            tunnel[0].start(ref);
        }

        @Override
        public List<Tunnel> tunnels() {
            List<Tunnel> out = new ArrayList<>();
            for (ServerTunnel tunnel : tunnels.keySet()) {
                // Ended tunnels stay in the map until their handle completes; the status check
                // hides them.
                if (tunnel.status() == Tunnel.TunnelStatus.RUNNING) {
                    out.add(tunnel);
                }
            }
            return out;
        }

        @Override
        public String resolveSubString(String in) {
            String out = in;
            for (Tunnel tunnel : tunnels()) {
                for (Binding binding : tunnel.bindings()) {
                    if (binding.isUpstream() && binding.status() == Binding.BindingStatus.BOUND) {
                        String token = ENCODING.encodeSmartNameStringSingleSmartName(
                                new BindingSmartName(TUNNEL, new String[]{tunnel.name(), binding.name()}));
                        out = out.replace(token, binding.localAddressString());
                    }
                }
            }
            // what is left that starts like a binding's smart name names no live upstream binding
            String probe = ENCODING.encodeSmartNameStringSingleSmartName(new BindingSmartName(TUNNEL, new String[]{""}));
            // The prefix is the probe up to one character past "tunnel", so any leftover tunnel
            // reference, whatever its names, matches it and the whole text gives null.
            return out.contains(probe.substring(0, probe.indexOf(TUNNEL) + TUNNEL.length() + 1)) ? null : out;
        }

        @Override
        public void close() {
            // Set first so serverTunnel refuses new tunnels while existing ones are stopped.
            closed = true;
            for (Map.Entry<ServerTunnel, ActorRef> tunnel : tunnels.entrySet()) {
                tunnel.getKey().stop();
                try {
                    // Waits at most ten seconds per tunnel, so close can take ten seconds for each
                    // tunnel that does not finish.
                    tunnel.getValue().awaitHandle().get(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Stops waiting for the rest but still shuts the pool down.
                    break;
                } catch (ExecutionException | TimeoutException e) {
                    // the threads are interrupted below
                }
            }
            // Interrupts every pool thread still running, including readers and accept loops of
            // tunnels that did not finish in time.
            executor.shutdownNow();
        }
    }
}
