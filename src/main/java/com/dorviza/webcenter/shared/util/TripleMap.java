/*
 * Stores values under two keys as an outer map from the first key to inner maps keyed by the
 * second. Writes create the inner map on first use through the nested supplier, while get and
 * containsKey only look and never create one. The outer map is handed out live by getMap, and
 * values flattens all inner maps into one stream.
 */
package com.dorviza.webcenter.shared.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * a map with two keys and a value stored in the map
 *
 * @param <A> first key type
 * @param <B> second key type
 * @param <C> value type
 */
public class TripleMap<A, B, C> {

    private final Map<A, Map<B, C>> values;

    /**
     * Called once per new first key, so each first key gets its own inner map instance.
     */
    private final Supplier<Map<B, C>> nestedMapConstructor;

    public TripleMap(final Supplier<Map<A, Map<B, C>>> mapConstructor, final Supplier<Map<B, C>> nestedMapConstructor) {
        this.values = mapConstructor.get();
        this.nestedMapConstructor = nestedMapConstructor;
    }

    public TripleMap(final Supplier<Map<A, Map<B, C>>> mapConstructor) {
        this(mapConstructor, HashMap::new);
    }

    public TripleMap() {
        this(HashMap::new, HashMap::new);
    }

    /**
     * Counts outer entries only; an inner map left empty by a computeIfAbsent whose function
     * returned null still makes this false.
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Map<A, Map<B, C>> getMap() {
        return values;
    }

    public Stream<C> values() {
        return getMap().values().stream().flatMap(v -> v.values().stream());
    }

    public boolean containsKey(A key, B subKey) {

        Map<B, C> valueMap = values.get(key);

        if (valueMap == null) {
            return false;

        } else {

            return valueMap.containsKey(subKey);

        }

    }

    /**
     * Returns the previous value for this key pair, or null if there was none.
     */
    public C put(final A key, final B subKey, final C value) {
        Map<B, C> valueMap = values.computeIfAbsent(key, k -> nestedMapConstructor.get());
        return valueMap.put(subKey, value);
    }

    public C get(final A key, final B subKey) {
        Map<B, C> valueMap = values.get(key);
        if (valueMap == null) {
            return null;
        } else {
            return valueMap.get(subKey);
        }
    }

    public C computeIfAbsent(final A key, final B subKey, final Function<? super B, ? extends C> mappingFunction) {
        Map<B, C> valueMap = values.computeIfAbsent(key, k -> nestedMapConstructor.get());
        return valueMap.computeIfAbsent(subKey, mappingFunction);
    }

}
