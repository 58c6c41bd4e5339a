package com.dorviza.wcr.ssoapi.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Map over a backing map whose String keys are matched ignoring case. An entry keeps the spelling
 * of the key it was first put with; later puts under another case replace its value.
 */
public class CaseInsensitiveMap<K, V> extends AbstractMap<K, V> implements Serializable {
    private final Map<K, V> map;
    private final Map<Object, K> keys = new HashMap<>();

    public CaseInsensitiveMap(final Map<K, V> map) {
        this.map = map;
        for (final K key : map.keySet()) {
            keys.put(fold(key), key);
        }
    }

    private static Object fold(final Object key) {
        return key instanceof String s ? s.toLowerCase(Locale.ROOT) : key;
    }

    @Override
    public V get(final Object key) {
        final Object folded = fold(key);
        return keys.containsKey(folded) ? map.get(keys.get(folded)) : null;
    }

    @Override
    public boolean containsKey(final Object key) {
        return keys.containsKey(fold(key));
    }

    @Override
    public V put(final K key, final V value) {
        final Object folded = fold(key);
        if (!keys.containsKey(folded)) {
            keys.put(folded, key);
        }
        return map.put(keys.get(folded), value);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }
}
