/*
 * Keeps an in-memory cache of content permissions by name in front of ContentPermissionDB, so
 * repeated lookups within 60 seconds of a load skip the database. getOrLoad reads the cache. On a
 * miss it loads the permission and stores the result, including a result where nothing was found.
 * invalidate and invalidateAll drop entries after permissions change elsewhere. The container
 * singleton shares one cache with all callers: lookups run at the same time, while each
 * invalidation runs alone.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;

import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

@Singleton
@LocalBean
@Lock(LockType.READ)
public class ContentPermissionCacheBean {
        private static final Logger LOGGER = LogMgr.getLogger(ContentPermissionCacheBean.class);
        private static final int CACHE_TTL_SECONDS = 60;

        private final ContentPermissionDB contentPermissionDB = new ContentPermissionDB();
        /**
         * Values are wrapped in Optional because a Guava cache cannot hold null. An empty Optional
         * records that no permission exists for the name. Each entry expires CACHE_TTL_SECONDS
         * after it was put, whether or not it has been read since.
         */
        private final Cache<String, Optional<ContentPermission>> byName = CacheBuilder.newBuilder()
                        .expireAfterWrite(CACHE_TTL_SECONDS, TimeUnit.SECONDS)
                        .build();

        public ContentPermission getOrLoad(AppContext ctx, String name) throws SQLException {
                Optional<ContentPermission> cached = byName.getIfPresent(name);
                // Any non-null result counts as a hit, even an empty Optional. So an unknown name
                // keeps returning null without a database query until its entry expires.
                if (cached != null) {
                        LOGGER.fine(() -> "ContentPermission cache HIT for name='" + name + "'");
                        return cached.orElse(null);
                }

                LOGGER.fine(() -> "ContentPermission cache MISS for name='" + name + "', loading from DB");
                ContentPermission loadedPermission = new ContentPermission();
                contentPermissionDB.loadByName(ctx, name, loadedPermission);

                // If two callers miss the same name at once, both load and both put, and the later
                // put wins.
                Optional<ContentPermission> toCache = loadedPermission.isLoaded()
                                ? Optional.of(loadedPermission)
                                : Optional.<ContentPermission>empty();
                byName.put(name, toCache);
                LOGGER.fine(() -> "ContentPermission cache STORE for name='" + name
                                + "', loaded=" + loadedPermission.isLoaded()
                                + ", ttlSeconds=" + CACHE_TTL_SECONDS
                                + ", cacheSize=" + byName.size());

                return toCache.orElse(null);
        }

        /**
         * The write lock waits for running getOrLoad calls to finish. A load that began before the
         * invalidation can therefore not store its result after it.
         */
        @Lock(LockType.WRITE)
        public void invalidate(String name) {
                // Guava reports size as an approximate count, so these figures serve logging only.
                long sizeBefore = byName.size();
                byName.invalidate(name);
                LOGGER.info(() -> "ContentPermission cache INVALIDATE name='" + name
                                + "', sizeBefore=" + sizeBefore
                                + ", sizeAfter=" + byName.size());
        }

        @Lock(LockType.WRITE)
        public void invalidateAll() {
                long sizeBefore = byName.size();
                byName.invalidateAll();
                LOGGER.info(() -> "ContentPermission cache INVALIDATE_ALL, sizeBefore=" + sizeBefore
                                + ", sizeAfter=" + byName.size());
        }
}
