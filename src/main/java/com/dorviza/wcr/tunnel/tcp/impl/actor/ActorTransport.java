package com.dorviza.wcr.tunnel.tcp.impl.actor;

import com.dorviza.util.actors.ActorRef;
import com.dorviza.wcr.tunnel.tcp.impl.Protocol;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Executor;

/**
 * The link between a tunnel and the actors that carry its frames to the client. The tunnel sends
 * {@link Attach} to in, and from then on receives the client's frames as {@link Protocol.Frame}
 * messages; it sends its own frames to out as {@link Out}. The tunnel ends when termination is done.
 */
public class ActorTransport {

    /**
     * Names the actor that receives the client's frames.
     */
    public record Attach(ActorRef tunnel) {
    }

    /**
     * A frame for the client; sent is done once the sender may go on sending.
     */
    public record Out(Protocol.Frame frame, SettableFuture<Void> sent) {
    }

    public final ActorRef in;
    public final ActorRef out;
    public final Executor executor;
    public final ListenableFuture<Void> termination;

    public ActorTransport(ActorRef in, ActorRef out, Executor executor, ListenableFuture<Void> termination) {
        this.in = in;
        this.out = out;
        this.executor = executor;
        this.termination = termination;
    }
}
