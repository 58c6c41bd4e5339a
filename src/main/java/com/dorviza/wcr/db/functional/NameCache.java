/*
 * Keeps values in insertion order and indexes each one under the name the transform function gives
 * it, so lookups by name ignore letter case. It is filled only through the protected add. Both
 * structures stay null until the first add, and every reader treats that state as empty.
 */
package com.dorviza.wcr.db.functional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Class that stores a list of values and associate them with a string so that they can be easily retrieved.
 */
public class NameCache<T> {

    private List<T> values;
    private Map<String, T> byName;
    private final Function<T, String> transform;

    public NameCache(Function<T, String> transform) {
        this.transform = transform;
    }

    public boolean isEmpty() {
        return values == null || values.isEmpty();
    }

    public List<T> values() { return values == null ? Collections.emptyList() : values; }

    /**
     * Names are recomputed from the values on each call rather than read from the map.
     */
    public Stream<String> names() {
        return values().stream().map(transform);
    }

    public Optional<T> find(String name) {
        if (byName == null)
            return Optional.empty();
        T result = byName.get(name);
        return Optional.ofNullable(result);
    }

    public boolean containsKey(String name) {
        if (byName == null)
            return false;
        return byName.containsKey(name);
    }

    protected void add(T data) {
       String key = transform.apply(data);
       // Duplicates are judged without regard to case. After a value named "Foo" is added, adding
       // one named "FOO" throws and leaves the cache unchanged.
       if (byName != null && byName.containsKey(key))
           throw new IllegalStateException("There is already a value mapped by name %s".formatted(key));
       if (byName == null)
           byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
       if (values == null)
           values = new ArrayList<>();
       values.add(data);
       byName.put(key, data);
    }
}
