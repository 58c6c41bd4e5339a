package com.dorviza.util.actors;

import java.util.logging.Logger;

/**
 * What an actor sees of itself while it handles a message.
 */
public final class ActorContext {

    private final ActorCell cell;

    ActorContext(ActorCell cell) {
        this.cell = cell;
    }

    public ActorRef self() {
        return cell.ref;
    }

    /**
     * A new child actor on the same executor. Children are stopped with their parent, and a
     * finishing parent waits for them.
     */
    public ActorRef newActor(ActorGenerator generator) {
        return new ActorCell(cell.executor, generator, cell).ref;
    }

    /**
     * Whether the actor is a child of this one that has not ended.
     */
    public boolean isChild(ActorRef actor) {
        return actor != null && cell.children.contains(actor.cell);
    }

    public Logger log() {
        return cell.log;
    }
}
