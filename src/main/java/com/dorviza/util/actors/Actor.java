package com.dorviza.util.actors;

/**
 * Code that handles messages one at a time. An actor is only ever called by one thread at a time,
 * so it needs no locking of its own state.
 */
public interface Actor {

    /**
     * Handles one message. What it throws is logged and fails the future sent with the message, if
     * any; the actor goes on with its next message.
     *
     * @param sender the actor that sent the message, or null
     */
    void receive(ActorContext ctx, Object msg, ActorRef sender) throws Exception;
}
