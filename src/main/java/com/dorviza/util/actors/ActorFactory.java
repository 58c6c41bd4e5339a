package com.dorviza.util.actors;

import java.util.concurrent.Executor;

/**
 * Starts top level actors.
 */
public final class ActorFactory {

    private ActorFactory() {
    }

    /**
     * A new actor whose messages are handled on the executor.
     */
    public static ActorRef newActor(Executor executor, ActorGenerator generator) {
        return new ActorCell(executor, generator, null).ref;
    }
}
