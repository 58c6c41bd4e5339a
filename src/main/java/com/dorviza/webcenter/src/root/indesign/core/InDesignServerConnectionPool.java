/*
 * Keeps connections keyed by id and tracks when each was last fetched. checkExpiration works out
 * each entry's remaining time to live: open connections expire a set time after last access, ten
 * minutes by default, and closed ones a set time after their closedDate, five minutes by default.
 * Expired connections go to one of two registered callbacks, while open connections that are still
 * live get a keep-alive ping. Only remove takes entries out of the pool.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class InDesignServerConnectionPool implements Iterable<InDesignServerConnection> {

    private static class PoolEntry {
        private final InDesignServerConnection connection;
        /**
         * Set when the entry is created and on each get, not by getTTL or iteration; only open
         * connections are timed from it.
         */
        private long lastAccess;

        private PoolEntry(InDesignServerConnection connection) {
            this.connection = connection;
            this.lastAccess = System.currentTimeMillis();
        }
    }

    public static final long DEFAULT_EXPIRATION_MS = 10 * 1000 * 60; // open connection expires after 10 minutes
    public static final long DEFAULT_CLEANUP_MS = 5 * 1000 * 60;     // closed connection expires after 5 minutes

    private Map<String, PoolEntry> pool = new ConcurrentHashMap<>();

    /**
     * Both limits can be overridden by system properties, read once when the pool is created.
     */
    private long openConnectionExpirationMs = Long.getLong("esko.wcr.indesign.connection.expiration", DEFAULT_EXPIRATION_MS);
    private long closedConnectionExpirationMs = Long.getLong("esko.wcr.indesign.connection.cleanup", DEFAULT_CLEANUP_MS);

    private Consumer<InDesignServerConnection> onOpenConnectionExpiration;
    private Consumer<InDesignServerConnection> onClosedConnectionExpiration;

    /**
     * Replaces any entry with the same id, which also restarts its access time.
     */
    public void put(InDesignServerConnection connection) {
        pool.put(connection.getId(), new PoolEntry(connection));
    }

    public int getOpenConnectionCount() {
        // Counts by mapping each matching entry to 1 and summing; the open state is read live, so
        // the two counts can change between calls.
        return pool.values().stream().filter(p -> p.connection.isOpen()).collect(Collectors.reducing(0, e -> 1, Integer::sum));
    }

    public int getClosedConnectionCount() {
        return pool.values().stream().filter(p -> !p.connection.isOpen()).collect(Collectors.reducing(0, e -> 1, Integer::sum));
    }

    /**
     * A lookup counts as use and pushes back the expiry of an open connection.
     */
    public InDesignServerConnection get(String id) {
        PoolEntry poolEntry = pool.get(id);
        if (poolEntry != null) {
            // Update last access time.
            poolEntry.lastAccess = System.currentTimeMillis();
            return poolEntry.connection;
        }
        return null;
    }

    public InDesignServerConnection remove(String id) {
        PoolEntry poolEntry = pool.remove(id);
        if (poolEntry != null) {
            return poolEntry.connection;
        }
        return null;
    }

    public Duration getTTL(String id) {
        PoolEntry entry = pool.get(id);
        if (entry != null) {
            return getTTL(entry);
        }
        return null;
    }

    private Duration getTTL(PoolEntry entry) {
        if (entry.connection.isOpen()) {
            // An open entry last accessed four minutes ago, with the default ten minutes, has six
            // minutes left; after ten minutes the result is zero or negative.
            return Duration.between(Instant.now(), new Date(entry.lastAccess).toInstant().plusMillis(openConnectionExpirationMs));
        } else {
            // Closed entries are timed from closedDate, so fetching a closed connection with get
            // does not extend its life.
            return Duration.between(Instant.now(), entry.connection.getClosedDate().toInstant().plusMillis(closedConnectionExpirationMs));
        }
    }

    public void checkExpiration() {
        // The ConcurrentHashMap view tolerates callbacks that remove entries while the loop runs.
        for (PoolEntry poolEntry : pool.values()) {
            InDesignServerConnection connection = poolEntry.connection;
            Duration ttl = getTTL(poolEntry);
            if (ttl.isZero() || ttl.isNegative()) {
                if (connection.isOpen()) {
                    // Called again on every later pass while the entry stays in the pool, unless
                    // the callback removes or reopens the connection.
                    onOpenConnectionExpiration.accept(connection);
                } else {
                    onClosedConnectionExpiration.accept(connection);
                }
            } else {
                // Keep alive session
                if (connection.isOpen()) {
                    connection.sendServerKeepAlive();
                }
            }
        }
    }

    public void onOpenConnectionExpiration(Consumer<InDesignServerConnection> onOpenConnectionExpiration) {
        this.onOpenConnectionExpiration = onOpenConnectionExpiration;
    }

    public void onClosedConnectionExpiration(Consumer<InDesignServerConnection> onClosedConnectionExpiration) {
        this.onClosedConnectionExpiration = onClosedConnectionExpiration;
    }

    @Override
    public Iterator<InDesignServerConnection> iterator() {
        // Returns an iterator over a copied list, so callers can change the pool while iterating
        // without affecting the iteration.
        return pool.values().stream().map(e -> e.connection).collect(Collectors.toList()).iterator();
    }
}
