/*
 * Caches rendered page images in one static map shared by every instance, with each instance's
 * keys prefixed by its random uid. Adding an entry can trigger an eviction based on heap use
 * across the whole map, so one instance's add can drop another instance's images. get refreshes an
 * entry's access time, which sets the eviction order, and clear removes only the calling
 * instance's entries.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class InDesignServerConnectionViewCache {

    /**
     * Holds an image together with its key, its estimated size in bytes and the last-access time
     * used for least-recently-used eviction.
     */
    private static class CacheEntry {
        private final BufferedImage image;
        private final String key;
        private final long weight;
        private long lastAccessed;

        private CacheEntry(String uid, int pageNumZeroBased, Set<String> activeLayerIds, Set<String> activeChannelIds, BufferedImage image) {
            this.image = image;
            this.key = getKey(uid, pageNumZeroBased, activeLayerIds, activeChannelIds);
            DataBuffer dataBuffer = image.getRaster().getDataBuffer();
            // Bytes are buffer elements times bits per element, divided by 8. For example, a
            // 100×100 TYPE_INT_RGB image has 10000 32-bit elements, giving 40000. The long cast
            // keeps the product from overflowing int for large images.
            this.weight = ((long) dataBuffer.getSize() * DataBuffer.getDataTypeSize(dataBuffer.getDataType()))/8;
            this.lastAccessed = System.currentTimeMillis();
        }

        private BufferedImage getImage() {
            lastAccessed = System.currentTimeMillis();
            return image;
        }

        private String getKey() {
            return key;
        }

        private long getWeight() {
            return weight;
        }

        private long getLastAccessed() {
            return lastAccessed;
        }

        private static String getKey(String uid, int pageNumZeroBased, Set<String> activeLayerIds, Set<String> activeChannelIds) {
        	activeLayerIds = null;
        	activeChannelIds = null;
            return uid + ",page" + "-" + pageNumZeroBased + ",layers-" + (activeLayerIds == null ? "null" : activeLayerIds.toString()) + ",channels-" + (activeChannelIds == null ? "null" : activeChannelIds.toString());
        }
    }

    private final String uid;
    private static final ConcurrentHashMap<String, CacheEntry> cachedViewMap;
    /**
     * Only evictions are serialized on this lock; puts and gets on the concurrent map run without
     * it.
     */
    private static final Object lock;

    static {
        cachedViewMap = new ConcurrentHashMap<>();
        lock = new Object();
    }

    public InDesignServerConnectionViewCache() {
        // A UUID has a fixed length, so startsWith(uid) in clear() matches only this instance's
        // keys.
        this.uid = UUID.randomUUID().toString();
    }

    public BufferedImage get(int pageNumZeroBased, Set<String> activeLayerIds, Set<String> activeChannelIds) {
        CacheEntry cacheEntry = cachedViewMap.get(CacheEntry.getKey(uid, pageNumZeroBased, activeLayerIds, activeChannelIds));
        // A miss returns null; a hit also updates the entry's access time.
        return cacheEntry != null ? cacheEntry.getImage() : null;
    }

    public void add(int pageNumZeroBased, Set<String> activeLayerIds, Set<String> activeChannelIds, BufferedImage image) {
        CacheEntry cacheEntry = new CacheEntry(uid, pageNumZeroBased, activeLayerIds, activeChannelIds, image);
        cachedViewMap.put(cacheEntry.getKey(), cacheEntry);
        evictEntries();
    }

    public void clear() {
        final List<String> myCacheKeys = cachedViewMap.keySet().stream().filter(k -> k.startsWith(this.uid)).collect(Collectors.toList());
        for(String key : myCacheKeys) {
            cachedViewMap.remove(key);
        }
    }

    /**
     * Recomputed by summing every entry on each call, so the cost grows with the number of cached
     * images.
     */
    private static long totalWeight() {
        return cachedViewMap.values().stream().mapToLong(CacheEntry::getWeight).sum();
    }

    private static void evictEntries() {
        long vmmax = Runtime.getRuntime().maxMemory();
        long vmfree = Runtime.getRuntime().freeMemory();
        long cacheHeapSize = totalWeight();
        double vmFreePercentage = ((double)vmfree/vmmax)*100;
        double cacheHeapPercentage = ((double)cacheHeapSize/vmmax)*100;
        // For example, with a 1000 MB max heap, eviction starts when free memory drops below 150
        // MB or the cache exceeds 500 MB.
        if(vmFreePercentage < 15 || cacheHeapPercentage > 50) { //if free memory less than 15% or if > 50% of memory is occupied by cache
            synchronized (lock) {
                // Re-measured under the lock, because another thread may have evicted entries
                // since the first check.
                cacheHeapSize = totalWeight();
                List<CacheEntry> entries = new ArrayList<>(cachedViewMap.values());
                entries.sort((o1, o2) -> Long.compare(o1.getLastAccessed(), o2.getLastAccessed()));
                for (CacheEntry entry : entries) {
                    cacheHeapPercentage = ((double) cacheHeapSize / vmmax) * 100;
                    // The running total is decremented instead of re-summed. For example, entries
                    // of 300, 200 and 100 MB, oldest first, on a 1000 MB heap go from 60% to 30%
                    // to 10%, so the third entry stays.
                    if (cacheHeapPercentage > 15 && cachedViewMap.size() != 1) {
                        //evict least recently accessed entries until the cache occupies at most 15% of '-xmx'; a single remaining entry is kept
                        cachedViewMap.remove(entry.getKey());
                        cacheHeapSize -= entry.getWeight();
                    } else {
                        return;
                    }
                }
            }
        }
    }
}
