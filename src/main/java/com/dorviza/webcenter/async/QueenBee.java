package com.dorviza.webcenter.async;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * remembers a collection of bees to check the overall activity.
 *
 */
public class QueenBee implements Bee {

    private static final Object OBJECT = new Object();
    /**
     * Weak keys let a bee no longer referenced elsewhere drop out without reportOffDuty; the value
     * is only a placeholder.
     */
    protected final WeakHashMap<Bee,Object> bees = new WeakHashMap<>();
    protected final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private long lastActivity = Long.MIN_VALUE;


    /**
     * The following busy() moves the timestamp only if some bee is then busy.
     */
    public void reportForDuty(Bee b) {
        try {
            lock.writeLock().lock();
            bees.put(b, OBJECT);
        } finally {
            lock.writeLock().unlock();
        }
        busy(); // remember the current timestamp
    }

    public void reportOffDuty(Bee b) {
        try {
            lock.writeLock().lock();
            bees.remove(b);
        } finally {
            lock.writeLock().unlock();
        }
        busy(); // remember the current timestamp
    }

    /**
     * Copied under the write lock, since reading the weak map may purge stale entries, so bee
     * methods run without holding it and bees may join or leave
     * meanwhile.
     */
    private List<Bee> snapshot() {
        List<Bee> snapshot = new ArrayList<>();
        try {
            lock.writeLock().lock();
            snapshot.addAll(bees.keySet());
        } finally {
            lock.writeLock().unlock();
        }
        return snapshot;
    }


    /**
     * Stops at the first busy bee and records the current time as last activity.
     */
    @Override
    public boolean busy() {
        for(Bee b : snapshot()) {
            if(b.busy()) {
                raise(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    /**
     * Latest of the cached timestamp and all bees'; Long.MIN_VALUE means no activity seen yet.
     */
    @Override
    public long lastActivity() {
        long out = Long.MIN_VALUE;
        for(Bee b : snapshot())
            out = Math.max(out, b.lastActivity());
        return raise(out);
    }

    private synchronized long raise(long t) {
        if (t > lastActivity)
            lastActivity = t;
        return lastActivity;
    }

    @Override
    public long waitingTasks() {
        long out = 0;
        for(Bee b : snapshot())
            out += b.waitingTasks();
        return out;
    }
}
