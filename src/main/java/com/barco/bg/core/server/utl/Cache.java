package com.barco.bg.core.server.utl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache: once it holds its maximum number of entries, the least recently used entry is
 * dropped to make room.
 */
public class Cache {
    private final Map<Object, Object> iMap;

    public Cache(final int maxSize) {
        iMap = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized Object get(Object key) {
        return iMap.get(key);
    }

    public synchronized void put(Object key, Object value) {
        iMap.put(key, value);
    }
}
