package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.viewer.ViewServerTM;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

//an in memory cache as a simple proxy to viewer server
class ViewerRepo {
    
    /**
     * Static, so this one cache serves every caller of the class.
     */
    private static final Cache<Key, String> cache = CacheBuilder.newBuilder()
            .expireAfterAccess(10, TimeUnit.SECONDS) //expire the entry 10 seconds after its last access
            .build();

    /**
     * Equality covers both fields and tolerates nulls, so the same doc version and path always
     * share one entry.
     */
    private static final class Key {
        private final String docVersionID;
        private final String relativePath;

        Key(String docVersionID, String relativePath) {
            this.docVersionID=docVersionID;
            this.relativePath=relativePath;
        }

        @Override
        public boolean equals(Object obj) {
          if(!(obj instanceof Key)) { return false; }
          Key other = (Key)obj;
            return Objects.equals(this.docVersionID, other.docVersionID)
              && Objects.equals(this.relativePath, other.relativePath);
        }

        @Override
        public int hashCode() { return Objects.hash(docVersionID, relativePath); }
    }

    private ViewerRepo() {

    }

    public static String getAbsoluteViewDirPath(String docVersionID, String relativePath) {
        try {
            // Guava runs the loader only on a miss, and concurrent callers for the same key wait
            // for that single load instead of each calling pullToNTFS.
            // A null from the loader is never cached: Guava throws InvalidCacheLoadException.
            return cache.get(new Key(docVersionID, relativePath), () -> {
                ViewServerTM viewServerTM = RemoteBeanFinder.find(ViewServerTM.class);
                return viewServerTM.pullToNTFS(docVersionID, relativePath);
            });
        } catch (CacheLoader.InvalidCacheLoadException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    String.format("Error when loading viewer location for doc version(%s) from viewer repo - key does not exist", docVersionID));
        } catch ( ExecutionException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

}
