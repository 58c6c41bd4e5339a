package com.dorviza.util.actors;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;

/**
 * The handle through which an actor is sent messages and ended. A message sent to an ended actor
 * is dropped, and the future sent with it fails.
 */
public final class ActorRef {

    final ActorCell cell;

    ActorRef(ActorCell cell) {
        this.cell = cell;
    }

    /**
     * @param future failed when the message is dropped or its handling throws
     */
    public void send(Object msg, SettableFuture<?> future) {
        cell.send(msg, null, future);
    }

    public void send(Object msg, ActorRef sender) {
        cell.send(msg, sender, null);
    }

    /**
     * @param future failed when the message is dropped or its handling throws
     */
    public void send(Object msg, ActorRef sender, SettableFuture<?> future) {
        cell.send(msg, sender, future);
    }

    /**
     * Ends the actor and its children now; messages not yet handled are dropped.
     */
    public void stop() {
        cell.terminate();
    }

    /**
     * Ends the actor once it has handled all its messages and all its children have ended. Until
     * then it still takes messages.
     */
    public void finish() {
        cell.finish();
    }

    /**
     * Waits until the actor has ended.
     */
    public void await() throws InterruptedException {
        try {
            cell.termination.get();
        } catch (ExecutionException e) {
            // termination is only ever set to a value
            throw new IllegalStateException(e);
        }
    }

    /**
     * A future that is done when the actor has ended.
     */
    public ListenableFuture<Void> awaitHandle() {
        return cell.termination;
    }

    @Override
    public String toString() {
        return cell.toString();
    }
}
