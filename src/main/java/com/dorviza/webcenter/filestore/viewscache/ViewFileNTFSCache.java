/*
 * Keeps a weight-bounded Guava cache of on-disk view directories keyed by document version and
 * optional page. The handler both weighs entries by bytes on disk and deletes directories when
 * entries leave. The shared instance starts with no practical limit until updateMaxWeight rebuilds
 * the cache with a new one. Normal operations run through lock.read and the rebuild through
 * lock.write. Callers load directories with pullToNTFS and call refreshWeight after changing files
 * so the entry is weighed again.
 */
package com.dorviza.webcenter.filestore.viewscache;

import com.dorviza.util.FileUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

public class ViewFileNTFSCache {

    /**
     * With Long.MAX_VALUE as the maximum weight, size alone never forces an eviction.
     */
    private final static ViewFileNTFSCache INSTANCE = new ViewFileNTFSCache(Long.MAX_VALUE);
    private Cache<ViewFileNTFSCacheKey, ViewFileCacheValue> cache;
    private final ViewFileCacheHandler handler;

    public static ViewFileNTFSCache get(){
        return INSTANCE;
    }

    private long maxWeight = 0;
    private final CacheLock lock;

    ViewFileNTFSCache(long maxWeight) {
        this(maxWeight, new ViewFileCacheHandler());
    }

    ViewFileNTFSCache(long maxWeight, ViewFileCacheHandler handler) {
        this.cache = constructCache(maxWeight, handler);
        this.handler = handler;
        this.lock = new CacheLock();
    }

    private Cache<ViewFileNTFSCacheKey, ViewFileCacheValue> constructCache(long maxWeight, ViewFileCacheHandler handler) {
        this.maxWeight = maxWeight;
        return CacheBuilder.newBuilder()
                .concurrencyLevel(getConcurrencyLevel())
                .maximumWeight(maxWeight)
                .weigher(handler)
                .removalListener(handler)
                .recordStats()
                .build();
    }

    long getMaxWeight() {
        return this.maxWeight;
    }

    CacheStats getCacheStats(){
        return this.cache.stats();
    }

    ViewFileHandlerStats getHandlerStats(){
        return this.handler.getStats();
    }

    protected int getConcurrencyLevel(){
        return 1;
    }

    /**
     * The loader runs only on a miss, and the directory it returns must exist. Exceptions it
     * throws arrive wrapped in ExecutionException and are rethrown as WebCenterRemoteException.
     */
    public void pullToNTFS(String docVersionID, @Nullable Integer pageNumber, Callable<File> loader) {
        lock.read(() -> {
            final ViewFileNTFSCacheKey key = new ViewFileNTFSCacheKey(docVersionID, pageNumber);
            try {
                final ViewFileCacheValue value = cache.get(key, () -> {
                    final File target = loader.call();
                    return new ViewFileCacheValue(target);
                });

                if (value != null){
                    // The access time recorded here later feeds the handler's eviction-time stats.
                    value.updateAccess();
                }

            } catch (ExecutionException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            return null;
        });
    }

    /**
     * ifExists runs only for a cached entry, typically to change its files. The following put has
     * cause REPLACED, so the handler re-weighs the entry without deleting anything.
     */
    public void refreshWeight(String docVersionID, @Nullable Integer pageNumber, Runnable ifExists){
        lock.read(() -> {
            final ViewFileNTFSCacheKey key = new ViewFileNTFSCacheKey(docVersionID, pageNumber);
            final ViewFileCacheValue f = cache.getIfPresent(key);
            if (f != null){
                ifExists.run();
                // re-putting the value makes the cache weigh it again
                cache.put(key, f);
                f.updateAccess();
            }
            return null;
        });
    }

    long size() {
        return lock.read(() -> cache.size());
    }

    public void updateMaxWeight(long newMaxSize) {
        lock.write(() -> {
            // constructCache also overwrites maxWeight. Each copied entry is weighed again, and a
            // smaller limit can evict entries, deleting their directories, while the copy
            // proceeds. The old cache is dropped without invalidation, so its entries fire no
            // removal events.
            final Cache<ViewFileNTFSCacheKey, ViewFileCacheValue> newCache = constructCache(newMaxSize, this.handler);
            cache.asMap().entrySet().forEach(entry -> newCache.put(entry.getKey(), entry.getValue()));
            cache = newCache;
            return null;
        });
    }

    public void evictAll() {
        lock.read(() -> {
            // Each invalidated entry reaches the handler, so every cached directory is deleted
            // from disk.
            cache.invalidateAll();
            return null;
        });
    }

    public void evict(String docVersionID) {
        lock.read(() -> {
            // Matching on version alone removes the document-level entry and every page entry of
            // that version.
            cache.asMap().keySet().stream().filter(key -> Objects.equals(docVersionID, key.docVersionID())).forEach(cache::invalidate);
            return null;
        });
    }

    /**
     * This replaces the handler's deletion stats rather than adding to them.
     */
    public void updateFailedDeletions(FileUtils.DirectoryDeletionFeedback feedback) {
        this.handler.getStats().setDeletions(feedback);
    }
}
