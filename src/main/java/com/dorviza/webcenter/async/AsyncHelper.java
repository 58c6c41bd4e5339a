/*
 * Runs one daemon dispatcher thread, started when the class loads, that takes records from a fair
 * bounded queue and starts each queued runnable on a new thread of its own; runnables that can
 * shut down are kept as weakly held hooks. A JVM shutdown hook hands those hooks to one worker
 * thread, which calls and removes them, and the hook returns after the worker has made ten passes
 * that found no hooks. The pool factories build a new pool on each call. Two of them pre-start
 * their core threads by sending short stalling tasks through the dispatcher, all held on one
 * latch.
 */
package com.dorviza.webcenter.async;

import com.dorviza.webcenter.async.queues.UniqueEntryBlockingQueue;
import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncHelper extends Thread {

    private static Logger log = LogMgr.getLogger(AsyncHelper.class);
    /**
     * Number of empty passes the shutdown worker must count before the JVM hook may return. Empty
     * passes count down at 0, 1, ... 9 seconds, so a shutdown with no hooks waits about nine
     * seconds.
     */
    private static final int NUM_SHUTDOWN_ITERATIONS = 10;

    public static AsyncHelper getHelper() {
        return t;
    }

    /**
     * Thread names follow ExecService-<name>- <n>, where n counts from 0 for each factory: a
     * factory named mail yields ExecService-mail- 0, then ExecService-mail- 1. The atomic counter
     * keeps the numbers distinct when a pool creates threads concurrently.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        final AtomicLong counter = new AtomicLong(0L);
        private final String name;
        private final boolean daemon;

        public NamedThreadFactory(String name, boolean daemon) {
            this.name = name;
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread out = new Thread(r);
            out.setDaemon(daemon);
            out.setName("ExecService-" + name + "- " + counter.getAndIncrement());
            log.fine("creating thread " + out.getName());
            return out;
        }

    }

    /**
     * Runs on a thread started by the dispatcher and submits to the pool a task that waits on the
     * shared latch for at most one second. While the pool has fewer threads than its core size,
     * each submission makes it create another core thread.
     */
    private class Staller implements Runnable {
        final CountDownLatch latch;
        final ExecutorService exec;

        public Staller(CountDownLatch latch, ExecutorService exec) {
            this.latch = latch;
            this.exec = exec;
        }

        @Override
        public void run() {
            exec.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        latch.await(1L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        log.log(Level.SEVERE, "exception when starting core threads", e);
                    }
                }
            });
        }
    }

    public interface SerialRunnable extends Serializable, Runnable {
    }

    public interface ProvidesShutdown {

        public void shutDown();
    }

    public interface ProvidesDeamonInfo {

        public boolean isDeamon();
    }

    public static final AsyncHelper t = new AsyncHelper();

    /**
     * Future returned by startRunnable. Its latch opens once the dispatcher has started the
     * runnable's thread, or once cancel has taken the record out of the queue. So get waits only
     * for the start, never for the finish, and it returns the runnable itself.
     */
    private class QueueRecord implements Future<Runnable> {

        final Runnable runnable;
        final CountDownLatch latch = new CountDownLatch(1);
        boolean cancelled = false;

        QueueRecord(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            // Succeeds only while the record is still waiting in runQueue; once the dispatcher has
            // taken it, remove returns false and the thread starts anyway. The or-assign keeps
            // cancelled true after a later failed call.
            boolean out = runQueue.remove(this);
            if (out) {
                latch.countDown();
            }
            cancelled |= out;
            return out;
        }

        @Override
        public Runnable get() throws InterruptedException, ExecutionException {
            latch.await();
            return runnable;
        }

        @Override
        public Runnable get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // On timeout this returns null rather than throwing TimeoutException.
            if (latch.await(timeout, unit)) {
                return runnable;
            }
            return null;
        }

        @Override
        public synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return latch.getCount() == 0L;
        }

        Runnable getRunnable() {
            return runnable;
        }

        void done() {
            latch.countDown();
        }

    }

    /**
     * Holds at most 1000 waiting records. Because startRunnable uses add, a full queue throws
     * IllegalStateException at the caller instead of blocking.
     */
    private final ArrayBlockingQueue<QueueRecord> runQueue = new ArrayBlockingQueue<QueueRecord>(1000, true);
    /**
     * Only the keys are used; the values are null. Registering a hook does not keep it reachable,
     * so a hook that is collected before shutdown is never called.
     */
    private final WeakHashMap<ProvidesShutdown, Object> shutDownHooks = new WeakHashMap<ProvidesShutdown, Object>();
    /**
     * Guards the WeakHashMap: the shutdown worker copies it under the read lock, and put and
     * remove take the write lock.
     */
    private final ReadWriteLock shutDownHookLock = new ReentrantReadWriteLock(true);
    /**
     * A daemon timer, so interval tasks never keep the JVM alive; every task scheduled here runs
     * on its single thread, one after another.
     */
    private final Timer timer = new Timer(AsyncHelper.class.toString() + ".timer", true);

    static {
        t.start();
    }

    private AsyncHelper() {
        setDaemon(true);
        setName(this.getClass().getName());
    }

    public Future<Runnable> startRunnable(Runnable r) {
        QueueRecord qr = new QueueRecord(r);
        runQueue.add(qr);
        return qr;
    }

    @Override
    public void run() {
        // Called once, from the dispatcher's own run, so the JVM hook exists whenever the
        // dispatcher runs.
        addShutdownHook();
        for (;;) {
            try {
                QueueRecord next = runQueue.take();

                // A cancelled record is dropped without calling done, because cancel has already
                // opened its latch.
                if (!next.isCancelled()) {
                    Runnable r = next.getRunnable();
                    Thread t = new Thread(r);
                    t.setName(r.getClass().getName());

                    // Without this interface the thread takes its daemon status from its creator,
                    // the dispatcher, which is a daemon.
                    if (r instanceof ProvidesDeamonInfo) {
                        t.setDaemon(((ProvidesDeamonInfo) r).isDeamon());
                    }
                    if (r instanceof ProvidesShutdown) {
                        addShutDownHookWeak((ProvidesShutdown) r);
                    }

                    log.logp(Level.FINER, null, "run", "will start thread: " + t.getName());
                    // start the thread.
                    t.start();
                    // Called after start, so once get returns, start has been called.
                    next.done();
                }
            } catch (Throwable t) {
                log.logp(Level.SEVERE, null, "run", "cought something", t);
            }
        }
    }

    private void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

            @Override
            public void run() {
                log.log(Level.INFO, "Shutdown Triggered");
                final CountDownLatch iterationWaiter = new CountDownLatch(NUM_SHUTDOWN_ITERATIONS);
                // this will serialize the shutdown hooks.
                Thread shutDownExec = new Thread(AsyncHelper.class.getName() + ";shutdown-exec") {

                    @Override
                    public void run() {
                        // the hook waits until this loop has seen no registered hooks for the given number of iterations
                        for (;;) {
                            shutDownHookLock.readLock().lock();
                            // Copies the hooks so shutDown runs without the lock held; hooks
                            // registered during a call are picked up on a later pass.
                            final ArrayList<ProvidesShutdown> helper = new ArrayList<ProvidesShutdown>(shutDownHooks.keySet());
                            shutDownHookLock.readLock().unlock();

                            if (helper.isEmpty()) {
                                // nothing for us to do here. "sleep".
                                try {
                                    // Only passes that found no hooks count down.
                                    iterationWaiter.countDown();
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    log.log(Level.SEVERE, "unexpected exception in shutdown exic", e);
                                }
                                continue;
                            }
                            // Each hook is removed in the finally block even if shutDown throws,
                            // so it runs once per registration and the map can become empty.
                            for (ProvidesShutdown psd : helper) {
                                try {
                                    try {
                                        psd.shutDown();
                                    } finally {
                                        shutDownHookLock.writeLock().lock();
                                        shutDownHooks.remove(psd);
                                        shutDownHookLock.writeLock().unlock();
                                    }
                                } catch (RuntimeException e) {
                                    // catch any runtime exception. this will complain and proceed
                                    log.log(Level.SEVERE, "Exception thrown while shutting down", e);
                                }
                            }

                        }
                    }
                };
                shutDownExec.setDaemon(true);
                shutDownExec.start();
                try {
                    iterationWaiter.await();
                } catch (InterruptedException e) {
                    log.log(Level.SEVERE, "unexpected exception in shutdown hook", e);
                }
                log.log(Level.INFO, "Shutdown expected to be complete");
            }
        }));
    }

    /**
     * Uses Timer's fixed-delay mode, with both durations in milliseconds. With 1000 and 5000,
     * toRun first runs after one second, then about five seconds after each earlier run began. An
     * exception that escapes toRun ends the shared Timer thread.
     */
    public void createIntervalTimer(long initialDuration, long intervalDuration, final SerialRunnable toRun) {
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                toRun.run();
            }
        }, initialDuration, intervalDuration);
    }

    /**
     * Makes a new pool with no pre-start; the caller owns it. Thread names gain a -sched suffix,
     * as in ExecService-poll-sched- 0.
     */
    public ScheduledExecutorService getNamedScheduledExecutorService(String name, int threadCount, boolean daemon) {
        return new ScheduledThreadPoolExecutor(threadCount, new NamedThreadFactory(name + "-sched", daemon));
    }

    /**
     * Builds a fixed pool of threadCount threads with at most maxQueue waiting tasks. With
     * blockOnFullQueue set, a submission to a full queue blocks the submitter until there is room,
     * and after shutdown such a task is dropped silently. Otherwise the default policy throws
     * RejectedExecutionException.
     */
    public ExecutorService getNamedExecutorService(String name, int threadCount, boolean daemon, int maxQueue, boolean blockOnFullQueue) {
        ExecutorService out;
        if (blockOnFullQueue) {
            out = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(maxQueue),
                    new NamedThreadFactory(name, daemon), new RejectedExecutionHandler() {

                /**
                 * Will not present the tasks to the pool if shutdown has been initiated. else it will wait for room in the execution queue to become
                 * available.
                 */
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    if (!executor.isShutdown()) {
                        try {
                            // Puts straight into the work queue without going through execute;
                            // because the core size equals the maximum, no extra thread would be
                            // started anyway.
                            executor.getQueue().put(r);
                        } catch (InterruptedException e) {
                            // if we are interrupted, we don't want to be quiet about this
                            log.log(Level.SEVERE, "InterruptedException?", e);
                            // The submitter sees the interrupt as a RuntimeException thrown out of
                            // execute.
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        } else {
            out = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(maxQueue),
                    new NamedThreadFactory(name, daemon));
        }

        // on startup, avoid the "horde problem" by stalling the core threads for a little while.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            for (int i = 0; i < threadCount; i++) {
                // Each staller gets its own dispatcher-started thread. With threadCount 4, four
                // threads call execute and the pool starts four core threads, all held on the
                // latch.
                startRunnable(new Staller(latch, out));
            }
            // this is ugly: make sure that we truly leave the main thread non blocked
            try {
                // Gives the helper threads time to submit while the latch is still closed. A
                // staller that submits later finds the latch at zero and returns at once.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                log.log(Level.SEVERE, "when waiting for core thread start story", e);
            }
        } finally {
            // Done in finally so the latch opens even if startRunnable throws, for example when
            // runQueue is full.
            latch.countDown();
        }
        return out;
    }

    public ExecutorService getNamedUniqueExecutorService(String name, int threadCount, boolean daemon) {
        // Uses the same pre-start as above, but on an unbounded LinkedBlockingQueue wrapped in
        // UniqueEntryBlockingQueue, with the default rejection policy.
        ExecutorService out = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new UniqueEntryBlockingQueue(new LinkedBlockingQueue<Runnable>()),
                new NamedThreadFactory(name, daemon));

        // on startup, avoid the "horde problem" by stalling the core threads for a little while.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            for (int i = 0; i < threadCount; i++) {
                startRunnable(new Staller(latch, out));
            }
            // this is ugly: make sure that we truly leave the main thread non blocked
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                log.log(Level.SEVERE, "when waiting for core thread start story", e);
            }
        } finally {
            latch.countDown();
        }
        return out;
    }

    public void addShutDownHookWeak(ProvidesShutdown shutdown) {
        try {
            shutDownHookLock.writeLock().lock();
            // As a map key, the same hook registered twice is kept only once.
            shutDownHooks.put(shutdown, null);
        } finally {
            shutDownHookLock.writeLock().unlock();
        }
    }
}
