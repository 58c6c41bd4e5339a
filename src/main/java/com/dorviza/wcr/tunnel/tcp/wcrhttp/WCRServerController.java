package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.AbstractActor;
import com.dorviza.util.actors.ActorContext;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.wcr.tunnel.tcp.impl.Protocol;
import com.dorviza.wcr.tunnel.tcp.impl.actor.ActorTransport;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * The transport of one tunnel over HTTP. Each data call hands the client's frames to the tunnel
 * and answers with the frames the tunnel has queued since, up to maxContentLength bytes. At most
 * maxSendWindow frames wait here before their senders are held back.
 */
class WCRServerController extends AbstractActor {

    /**
     * One call of the client; out is set to the answer.
     */
    static final class DataExchangeMsg {
        final HttpProtocol.Data in;
        final SettableFuture<HttpProtocol.Data> out = SettableFuture.create();

        DataExchangeMsg(HttpProtocol.Data in) {
            this.in = in;
        }
    }

    private final int maxContentLength;
    private final int maxSendWindow;
    private final Deque<ActorTransport.Out> queue = new ArrayDeque<>();
    private ActorRef tunnel;

    WCRServerController(int maxContentLength, int maxSendWindow) {
        this.maxContentLength = maxContentLength;
        this.maxSendWindow = maxSendWindow;
    }

    @Override
    public void receive(ActorContext ctx, Object msg, ActorRef sender) throws Exception {
        switch (msg) {
            case ActorTransport.Attach attach -> tunnel = attach.tunnel();
            case ActorTransport.Out out -> queue.add(out);
            case DataExchangeMsg dx -> {
                for (Protocol.Frame frame : Protocol.decode(dx.in.payload())) {
                    tunnel.send(frame, ctx.self());
                }
                List<Protocol.Frame> answer = new ArrayList<>();
                int length = 0;
                while (!queue.isEmpty()) {
                    int size = Protocol.encode(List.of(queue.peek().frame())).length;
                    if (!answer.isEmpty() && length + size > maxContentLength) {
                        break;
                    }
                    ActorTransport.Out out = queue.poll();
                    answer.add(out.frame());
                    out.sent().set(null);
                    length += size;
                }
                dx.out.set(new HttpProtocol.Data(Protocol.encode(answer)));
            }
            default -> ctx.log().warning("unexpected message " + msg);
        }
        // the frames within the window let their senders go on
        Iterator<ActorTransport.Out> waiting = queue.iterator();
        for (int i = 0; i < maxSendWindow && waiting.hasNext(); i++) {
            waiting.next().sent().set(null);
        }
    }
}
