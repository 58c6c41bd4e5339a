/*
 * Runs the server end of one tunnel as an actor: client frames (Bind, Connect, Payload, Close) and
 * the internal messages Accepted, Ended and Shutdown all arrive through receive, and every change
 * to the binding and connection maps happens there, while other threads read them through the
 * Tunnel and Binding views. Upstream bindings open a ServerSocket whose accept loop runs on an
 * executor thread and posts each accepted socket back to the actor; downstream bindings open a
 * socket when the client sends Connect. Each connection gets a reader thread that turns socket
 * bytes into Payload frames sent straight to the transport, waiting for each to be taken before
 * reading more. start must run before frames can arrive, since it sets the self ref that accept
 * loops, readers and shutdown use, and only then attaches to the transport.
 */
package com.dorviza.wcr.tunnel.tcp.impl;

import com.dorviza.util.actors.AbstractActor;
import com.dorviza.util.actors.ActorContext;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.util.actors.ID;
import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.Connection;
import com.dorviza.wcr.tunnel.tcp.api.PolicyRefusalException;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.api.TunnelSettings;
import com.dorviza.wcr.tunnel.tcp.impl.actor.ActorTransport;
import com.dorviza.webcenter.log.LogMgr;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server end of a tunnel: an actor that makes the bindings its client asks for and moves the
 * bytes of their connections between sockets and frames. Sockets are read on threads of the
 * executor, which hand what they read straight to the transport.
 */
final class ServerTunnel extends AbstractActor implements Tunnel {

    private static final Logger log = LogMgr.getLogger(ServerTunnel.class);

    /** The most bytes read from a socket into one frame. */
    private static final int CHUNK = 32 * 1024;

    /**
     * Posted by an accept loop so the new socket is registered inside receive, not on the
     * accepting thread.
     */
    private record Accepted(BindingImpl binding, Socket socket) {
    }

    /**
     * Posted by a reader thread when its socket reaches end of stream or fails; the actor then
     * drops the connection and tells the client.
     */
    private record Ended(long connection) {
    }

    /**
     * Sent by stop and by the transport's termination listener; it carries no data, so one
     * instance serves all.
     */
    private enum Shutdown {
        INSTANCE
    }

    private final ID id;
    private final TunnelManger tm;
    private final TunnelSettings settings;
    private final ActorTransport transport;
    /**
     * Keyed by the client's binding number from Bind; concurrent because bindings(), the manager
     * and policies read it from other threads.
     */
    private final Map<Integer, BindingImpl> bindings = new ConcurrentHashMap<>();
    /**
     * Keyed by wire id: negative for sockets this server accepted, positive for ones the client
     * accepted, so the two kinds never share a key.
     */
    private final Map<Long, ConnectionImpl> connections = new ConcurrentHashMap<>();
    /**
     * Counts accepted connections; negated it gives wire ids -1, -2 and so on.
     */
    private final AtomicLong nextConnection = new AtomicLong();
    /**
     * Volatile because monitors and the manager read it outside the actor; only shutdown sets it
     * to CLOSED.
     */
    private volatile TunnelStatus status = TunnelStatus.RUNNING;
    /**
     * Message of the last refused binding or failed connect; overwritten each time and never
     * cleared.
     */
    private volatile String errorMessage;
    /**
     * Set by start, as the manager gets the ref only after the constructor has run.
     */
    private ActorRef self;

    ServerTunnel(ID id, TunnelManger tm, TunnelSettings settings, ActorTransport transport) {
        this.id = id;
        this.tm = tm;
        this.settings = settings;
        this.transport = transport;
    }

    /**
     * Inner class so connections() can scan the tunnel's connection map; server is null for
     * downstream bindings, which only connect out.
     */
    final class BindingImpl implements Binding {
        final ID bindingId = ID.newRandomID();
        final Protocol.Bind bind;
        final ServerSocket server;
        final String serverAddress;
        /**
         * Volatile so monitor threads see the CLOSED set by shutdown.
         */
        volatile BindingStatus bindingStatus = BindingStatus.BOUND;

        BindingImpl(Protocol.Bind bind, ServerSocket server, String serverAddress) {
            this.bind = bind;
            this.server = server;
            this.serverAddress = serverAddress;
        }

        public ID id() {
            return bindingId;
        }

        public String name() {
            return bind.name();
        }

        public String remoteAddressString() {
            return bind.clientAddress();
        }

        public String localAddressString() {
            return serverAddress;
        }

        public boolean isUpstream() {
            return !bind.downStream();
        }

        public BindingStatus status() {
            return bindingStatus;
        }

        /**
         * Filters the shared map by identity on each call, so the list is a snapshot that may be
         * stale by the time it is used.
         */
        public List<Connection> connections() {
            List<Connection> out = new ArrayList<>();
            for (ConnectionImpl connection : connections.values()) {
                if (connection.binding == this) {
                    out.add(connection);
                }
            }
            return out;
        }
    }

    /**
     * Counters are atomic because receive adds up traffic while a reader thread adds down traffic
     * and monitors read both.
     */
    static final class ConnectionImpl implements Connection {
        final ID connectionId = ID.newRandomID();
        final long wireId;
        final BindingImpl binding;
        final Socket socket;
        /**
         * Start time for the bandwidth averages.
         */
        final long opened = System.currentTimeMillis();
        final AtomicLong bytesUp = new AtomicLong(), packetsUp = new AtomicLong();
        final AtomicLong bytesDown = new AtomicLong(), packetsDown = new AtomicLong();

        ConnectionImpl(long wireId, BindingImpl binding, Socket socket) {
            this.wireId = wireId;
            this.binding = binding;
            this.socket = socket;
        }

        /**
         * Average since open: 500000 bytes over 2000 ms gives 500000 * 1000 / 2000 = 250000 bytes
         * per second; max(1, ...) avoids dividing by zero in the first millisecond.
         */
        private long perSecond(long bytes) {
            return bytes * 1000 / Math.max(1, System.currentTimeMillis() - opened);
        }

        public ID id() {
            return connectionId;
        }

        public long getBandWidthUp() {
            return perSecond(bytesUp.get());
        }

        public long getPacketsUp() {
            return packetsUp.get();
        }

        public long getBandWidthDown() {
            return perSecond(bytesDown.get());
        }

        public long getPacketsDown() {
            return packetsDown.get();
        }
    }

    @Override
    public void receive(ActorContext ctx, Object msg, ActorRef sender) throws Exception {
        // After shutdown only sockets still arriving from an accept loop need closing; every other
        // message is ignored.
        if (status == TunnelStatus.CLOSED) {
            if (msg instanceof Accepted accepted) {
                close(accepted.socket());
            }
            return;
        }
        switch (msg) {
            case Protocol.Bind bind -> bind(bind);
            case Protocol.Connect connect -> connect(connect);
            case Protocol.Payload payload -> {
                // A payload for an unknown id, such as one already dropped, is answered with Close
                // so the client forgets it too.
                ConnectionImpl connection = connections.get(payload.connection());
                if (connection == null) {
                    send(new Protocol.Close(payload.connection()));
                } else {
                    try {
                        // The write blocks receive until the socket takes the bytes.
                        connection.socket.getOutputStream().write(payload.bytes());
                        connection.bytesUp.addAndGet(payload.bytes().length);
                        connection.packetsUp.incrementAndGet();
                    } catch (IOException e) {
                        log.log(Level.FINE, "write failed on " + connection.wireId, e);
                        // tellClient is true here because the client still thinks the connection
                        // is open.
                        drop(connection.wireId, true);
                    }
                }
            }
            // The client ended it, so no Close is echoed back.
            case Protocol.Close close -> drop(close.connection(), false);
            case Accepted accepted -> {
                // Server-side ids are negative: the first accepted connection is -1, the next -2.
                long wireId = -nextConnection.incrementAndGet();
                ConnectionImpl connection = new ConnectionImpl(wireId, accepted.binding(), accepted.socket());
                connections.put(wireId, connection);
                // Connect is handed to the transport before the reader thread exists, so it goes
                // out ahead of any Payload for this id.
                send(new Protocol.Connect(wireId, accepted.binding().bind.binding()));
                startReading(connection);
            }
            // Reader ended: close the socket and tell the client; nothing happens if the
            // connection was already dropped.
            case Ended ended -> drop(ended.connection(), true);
            case Shutdown s -> shutdown();
            default -> log.warning("unexpected message " + msg);
        }
    }

    /**
     * Makes a binding or answers Refused; a duplicate number, a policy refusal, a bad address or a
     * failed bind each becomes a Refused frame and the errorMessage, and the tunnel keeps running.
     */
    private void bind(Protocol.Bind bind) {
        try {
            // Numbers come from the client, so a reused one is refused rather than replacing a
            // live binding.
            if (bindings.containsKey(bind.binding())) {
                throw new PolicyRefusalException("binding " + bind.binding() + " exists");
            }
            // The policy runs before any socket opens, so a refused binding takes no port.
            settings.policy().allowBinding(tm, settings, bind);
            BindingImpl binding;
            if (bind.downStream()) {
                // Downstream: nothing to open now; a socket to serverAddress is made for each
                // Connect.
                binding = new BindingImpl(bind, null, bind.serverAddress());
            } else {
                ServerSocket server = new ServerSocket();
                try {
                    // address() may throw IllegalArgumentException for a missing or bad port; in
                    // that case and on a bind error the unbound socket is closed before
                    // rethrowing.
                    server.bind(address(bind.serverAddress()));
                } catch (IOException | IllegalArgumentException e) {
                    close(server);
                    throw e;
                }
                binding = new BindingImpl(bind, server,
                        server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
                // The accept loop runs until the server socket closes.
                transport.executor.execute(() -> accept(binding));
            }
            // Registered only after the socket is bound, so a failed bind leaves no entry.
            bindings.put(bind.binding(), binding);
            send(new Protocol.Bound(bind.binding(), binding.serverAddress));
        } catch (PolicyRefusalException | IOException | IllegalArgumentException e) {
            log.log(Level.WARNING, "binding " + bind.name() + " of tunnel " + settings.name() + " refused", e);
            errorMessage = e.getMessage();
            // String.valueOf because a message may be null and writeUTF cannot encode null.
            send(new Protocol.Refused(bind.binding(), String.valueOf(e.getMessage())));
        }
    }

    /**
     * Opens the server-side socket for a connection the client accepted on a downstream binding.
     */
    private void connect(Protocol.Connect connect) {
        BindingImpl binding = bindings.get(connect.binding());
        // Answered with Close: an unknown binding, an upstream binding, a non-positive id (those
        // belong to this server) or an id already in use.
        if (binding == null || !binding.bind.downStream() || connect.connection() <= 0
                || connections.containsKey(connect.connection())) {
            send(new Protocol.Close(connect.connection()));
            return;
        }
        Socket socket = new Socket();
        try {
            // Connects synchronously inside receive, with no timeout given.
            socket.connect(address(binding.serverAddress));
        } catch (IOException | IllegalArgumentException e) {
            log.log(Level.WARNING, "connect to " + binding.serverAddress + " failed", e);
            errorMessage = e.getMessage();
            // Nothing was registered, so telling the client is the only cleanup.
            send(new Protocol.Close(connect.connection()));
            return;
        }
        ConnectionImpl connection = new ConnectionImpl(connect.connection(), binding, socket);
        connections.put(connect.connection(), connection);
        startReading(connection);
    }

    /**
     * Runs on an executor thread; the isClosed checks end the loop once shutdown closes the server
     * socket and keep the exception that close causes from being logged.
     */
    private void accept(BindingImpl binding) {
        while (!binding.server.isClosed()) {
            try {
                // Hands the socket to the actor instead of registering it here, keeping map
                // changes inside receive.
                self.send(new Accepted(binding, binding.server.accept()), (ActorRef) null);
            } catch (IOException e) {
                if (!binding.server.isClosed()) {
                    log.log(Level.WARNING, "accept failed on " + binding.serverAddress, e);
                }
            }
        }
    }

    /**
     * One thread per connection reads up to CHUNK bytes at a time and sends each read as a Payload
     * straight to the transport, bypassing the actor.
     */
    private void startReading(ConnectionImpl connection) {
        transport.executor.execute(() -> {
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = connection.socket.getInputStream()) {
                int n;
                // read returns -1 at end of stream, which ends the loop without an exception.
                while ((n = in.read(buffer)) >= 0) {
                    SettableFuture<Void> sent = SettableFuture.create();
                    ActorTransport.Out out = new ActorTransport.Out(
                            new Protocol.Payload(connection.wireId, Arrays.copyOf(buffer, n)), sent);
                    transport.out.send(out, sent);
                    // Counted as down traffic as soon as it is handed over, before the transport
                    // completes sent.
                    connection.bytesDown.addAndGet(n);
                    connection.packetsDown.incrementAndGet();
                    // wait until the transport takes more, checking now and then that the socket still lives
                    while (!connection.socket.isClosed()) {
                        try {
                            sent.get(1, TimeUnit.SECONDS);
                            break;
                        } catch (TimeoutException e) {
                            // go on waiting
                        }
                    }
                }
            } catch (IOException | ExecutionException e) {
                // Socket closed or failed, or the transport failed sent: in each case the
                // connection ends.
                log.log(Level.FINE, "read ended on " + connection.wireId, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Always posted, even if drop already removed the id, where drop then finds nothing,
            // or after shutdown, where receive ignores it.
            self.send(new Ended(connection.wireId), (ActorRef) null);
        });
    }

    /**
     * Removes before closing, so a second drop of the same id, such as Ended after Close, does
     * nothing.
     */
    private void drop(long wireId, boolean tellClient) {
        ConnectionImpl connection = connections.remove(wireId);
        if (connection != null) {
            close(connection.socket);
            if (tellClient) {
                send(new Protocol.Close(wireId));
            }
        }
    }

    /**
     * Nobody waits on this future, so frames sent from receive are not held back by the transport
     * the way reader threads are.
     */
    private void send(Protocol.Frame frame) {
        SettableFuture<Void> sent = SettableFuture.create();
        transport.out.send(new ActorTransport.Out(frame, sent), sent);
    }

    /**
     * Called once when the actor starts: attaches to the transport and ends the tunnel with it.
     */
    void start(ActorRef self) {
        // Set before Attach so it is ready before any client frame can lead to an accept loop or
        // reader.
        this.self = self;
        transport.in.send(new ActorTransport.Attach(self), (ActorRef) null);
        // When the transport ends, the tunnel shuts down through its own mailbox rather than on
        // the listener's thread.
        transport.termination.addListener(() -> self.send(Shutdown.INSTANCE, (ActorRef) null), transport.executor);
    }

    /**
     * Ends the tunnel from outside the actor.
     */
    void stop() {
        // Goes through the mailbox, so shutdown runs inside receive like every other change.
        self.send(Shutdown.INSTANCE, (ActorRef) null);
    }

    /**
     * Marks the tunnel and each binding CLOSED, closes every listening and connection socket,
     * which ends accept loops and readers, then finishes the actor; bindings stay listed as CLOSED
     * while connections are forgotten.
     */
    private void shutdown() {
        status = TunnelStatus.CLOSED;
        for (BindingImpl binding : bindings.values()) {
            binding.bindingStatus = Binding.BindingStatus.CLOSED;
            if (binding.server != null) {
                close(binding.server);
            }
        }
        for (ConnectionImpl connection : connections.values()) {
            close(connection.socket);
        }
        connections.clear();
        self.finish();
    }

    /**
     * Close failures are only logged at FINE, since the resource is being ended anyway.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            log.log(Level.FINE, "close failed", e);
        }
    }

    /**
     * host:port, the port after the last colon.
     */
    static InetSocketAddress address(String hostAndPort) {
        // Splits at the last colon so the host may itself hold colons: "::1:8080" gives host "::1"
        // and port 8080.
        int colon = hostAndPort.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("no port in " + hostAndPort);
        }
        // parseInt throws NumberFormatException, an IllegalArgumentException, for a non-numeric
        // port, which the callers catch.
        return new InetSocketAddress(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)));
    }

    public ID id() {
        return id;
    }

    public String name() {
        return settings.name();
    }

    public TunnelStatus status() {
        return status;
    }

    public String errorMessage() {
        return errorMessage;
    }

    /**
     * A copy, so callers can iterate while the actor adds bindings.
     */
    public List<Binding> bindings() {
        return new ArrayList<>(bindings.values());
    }
}
