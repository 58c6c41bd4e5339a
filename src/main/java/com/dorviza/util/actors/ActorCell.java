/*
 * Runs one actor's messages as batches on an executor. send queues an envelope, and schedule
 * submits run only when the scheduled flag flips from false to true, so at most one run is active.
 * run delivers up to 32 messages, clears the flag and resubmits itself while mail remains.
 * terminate takes effect once: it stops the children, fails the futures of pending messages and
 * tells the parent. finish instead lets run terminate once the mailbox and the children are empty.
 */
package com.dorviza.util.actors;

import com.dorviza.webcenter.log.LogMgr;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The runtime state of one actor: its mailbox, its children and whether it has ended. Messages are
 * handled on the executor by at most one thread at a time, in the order they were sent.
 */
final class ActorCell {

    /** Messages handled per executor task before the thread is handed back. */
    private static final int BATCH = 32;

    /**
     * The future is null when the sender passed none; this class only ever completes it with an
     * exception.
     */
    private record Envelope(Object msg, ActorRef sender, SettableFuture<?> future) {
    }

    final ID id = ID.newRandomID();
    final Executor executor;
    final ActorCell parent;
    final Actor actor;
    final ActorRef ref = new ActorRef(this);
    final ActorContext context = new ActorContext(this);
    final Logger log;
    final Set<ActorCell> children = ConcurrentHashMap.newKeySet();
    /**
     * Set to null at the end of terminate; ActorRef.await and awaitHandle wait on it.
     */
    final SettableFuture<Void> termination = SettableFuture.create();

    private final Queue<Envelope> mailbox = new ConcurrentLinkedQueue<>();
    /**
     * True from the submit in schedule until the end of run.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean();
    private final AtomicBoolean terminated = new AtomicBoolean();
    /**
     * Volatile because finish, run and childTerminated may each run on a different thread.
     */
    private volatile boolean finishing;

    ActorCell(Executor executor, ActorGenerator generator, ActorCell parent) {
        this.executor = executor;
        this.parent = parent;
        // The actor gets this cell's id before the cell joins its parent.
        this.actor = generator.generate(id);
        this.log = LogMgr.getLogger(actor.getClass());
        if (parent != null) {
            // Once registered, the parent's terminate stops this cell, and a finishing parent
            // waits for it.
            parent.children.add(this);
        }
    }

    void send(Object msg, ActorRef sender, SettableFuture<?> future) {
        if (terminated.get()) {
            drop(new Envelope(msg, sender, future));
            return;
        }
        mailbox.add(new Envelope(msg, sender, future));
        // If terminate ran between the first check and the add, its dropPending may have missed
        // this envelope, so drain again to fail its future.
        if (terminated.get()) {
            dropPending();
            return;
        }
        schedule();
    }

    void finish() {
        finishing = true;
        schedule();
    }

    void terminate() {
        if (!terminated.compareAndSet(false, true)) {
            return;
        }
        for (ActorCell child : children) {
            child.terminate();
        }
        dropPending();
        if (parent != null) {
            parent.childTerminated(this);
        }
        termination.set(null);
    }

    private void childTerminated(ActorCell child) {
        children.remove(child);
        // A finishing parent that waited on this child needs a run to see whether it can end now.
        if (finishing) {
            schedule();
        }
    }

    private void schedule() {
        if (!terminated.get() && scheduled.compareAndSet(false, true)) {
            try {
                executor.execute(this::run);
            } catch (RejectedExecutionException e) {
                // The refused run will never clear the flag itself.
                scheduled.set(false);
                log.log(Level.SEVERE, "executor refused actor " + this + ", stopping it", e);
                terminate();
            }
        }
    }

    private void run() {
        try {
            Envelope envelope;
            // terminated is checked before each message, so stop from another thread halts a batch
            // midway. With 100 queued messages, the runs deliver 32, 32, 32 and 4.
            for (int i = 0; i < BATCH && !terminated.get() && (envelope = mailbox.poll()) != null; i++) {
                deliver(envelope);
            }
            if (finishing && mailbox.isEmpty() && children.isEmpty()) {
                terminate();
            }
        } finally {
            scheduled.set(false);
        }
        // what arrived while the flag was still set needs a run of its own
        if (!mailbox.isEmpty() || finishing && children.isEmpty()) {
            // The finishing case covers a finish that came while the flag was still set; after
            // terminate, schedule does nothing, so this stops.
            schedule();
        }
    }

    private void deliver(Envelope envelope) {
        try {
            actor.receive(context, envelope.msg(), envelope.sender());
        } catch (Throwable t) {
            log.log(Level.SEVERE, "actor " + this + " failed on message " + envelope.msg(), t);
            if (envelope.future() != null) {
                envelope.future().setException(t);
            }
        }
    }

    private void dropPending() {
        Envelope envelope;
        while ((envelope = mailbox.poll()) != null) {
            drop(envelope);
        }
    }

    private void drop(Envelope envelope) {
        log.log(Level.FINE, "actor " + this + " has ended, dropped message " + envelope.msg());
        if (envelope.future() != null) {
            // The sender's future fails instead of waiting forever.
            envelope.future().setException(new IllegalStateException("actor " + this + " has ended"));
        }
    }

    @Override
    public String toString() {
        return actor.getClass().getSimpleName() + "[" + id + "]";
    }
}
