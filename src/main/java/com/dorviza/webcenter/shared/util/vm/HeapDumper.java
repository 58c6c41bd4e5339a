/*
 * Arms a one-time heap dump for memory exhaustion: start lowers each heap pool's collection-usage
 * threshold and registers a listener on the platform memory bean, which reacts to the first
 * threshold-exceeded notification by writing an hprof file. The static listener field is the
 * shared state, guarded by the class lock, so started, start and stop see one consistent value;
 * stop unregisters it, and a later start builds a fresh listener that may dump again.
 */
package com.dorviza.webcenter.shared.util.vm;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * Writes a heap dump (hprof, live objects) into a folder when the heap stays nearly full after a
 * garbage collection: the JVM's collection-usage threshold of each heap pool is set to 95% of its
 * maximum, and the first crossing after start writes one dump through the HotSpot diagnostic bean.
 */
public final class HeapDumper {

    private static final Logger LOG = Logger.getLogger(HeapDumper.class.getName());
    private static final double THRESHOLD = 0.95;

    private static NotificationListener listener;

    private HeapDumper() {
    }

    public static synchronized boolean started() {
        return listener != null;
    }

    /**
     * Starts watching the heap; the dump is written to dir as prefix + time + ".hprof".
     */
    public static synchronized void start(String prefix, File dir) throws IOException {
        // A second start while running is ignored, so its prefix and folder have no effect.
        if (listener != null) {
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create heap dump folder " + dir);
        }
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            long max = pool.getUsage().getMax();
            // Pools with an undefined maximum report -1, so the max > 0 check skips them; e.g. a
            // max of 1,000,000,000 bytes gets a threshold of 950,000,000.
            if (pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported() && max > 0) {
                pool.setCollectionUsageThreshold((long) (max * THRESHOLD));
            }
        }
        listener = new NotificationListener() {
            // Per-listener flag that limits this listener to one dump; it is only read and set
            // under the listener's own lock, so concurrent notifications cannot both write.
            private boolean dumped;

            @Override
            public synchronized void handleNotification(Notification notification, Object handback) {
                if (dumped || !MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notification.getType())) {
                    return;
                }
                dumped = true;
                File file = new File(dir, prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".hprof");
                try {
                    // The true argument dumps only live objects, so the JVM collects before
                    // writing.
                    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getAbsolutePath(), true);
                    LOG.log(Level.WARNING, "Heap nearly full after collection, heap dump written to " + file);
                } catch (IOException | RuntimeException e) {
                    LOG.log(Level.SEVERE, "Heap dump to " + file + " failed", e);
                }
            }
        };
        ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).addNotificationListener(listener, null, null);
    }

    public static synchronized void stop() {
        if (listener == null) {
            return;
        }
        try {
            ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).removeNotificationListener(listener);
        } catch (ListenerNotFoundException e) {
            LOG.log(Level.FINE, "Heap dump listener was not registered", e);
        }
        // Cleared even when the bean no longer knew the listener; the pool thresholds set by start
        // stay in place.
        listener = null;
    }
}
