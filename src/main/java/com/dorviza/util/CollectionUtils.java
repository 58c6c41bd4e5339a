package com.dorviza.util;

import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Collection helpers shared by the server and web tiers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True when the collection is not null and not empty.
     */
    public static boolean checkForValue(Collection<?> value) {
        return value != null && !value.isEmpty();
    }

    /**
     * True when the map is not null and not empty.
     */
    public static boolean checkForValue(Map<?, ?> value) {
        return value != null && !value.isEmpty();
    }

    /**
     * True when the array is not null and not empty.
     */
    public static <T> boolean checkForValue(T[] value) {
        return value != null && value.length > 0;
    }

    /**
     * Splits the items, in their iteration order, into lists of at most batchSize items.
     */
    public static <T> List<List<T>> batch(Collection<T> items, int batchSize) {
        if (batchSize < 1) {
            throw new IllegalArgumentException("batch size must be positive: " + batchSize);
        }
        List<List<T>> batches = new ArrayList<>();
        if (items == null) {
            return batches;
        }
        List<T> current = new ArrayList<>(Math.min(batchSize, items.size()));
        for (T item : items) {
            current.add(item);
            if (current.size() == batchSize) {
                batches.add(current);
                current = new ArrayList<>(batchSize);
            }
        }
        if (!current.isEmpty()) {
            batches.add(current);
        }
        return batches;
    }

    /**
     * Pairs the items of both collections by key and hands each pair to the handler: items of
     * the first collection in their order (with the matching item of the second, or empty), then
     * the items only the second holds. A null collection counts as empty; of items sharing a key
     * the first is used.
     */
    public static <T, K> void compareCollections(Collection<T> first, Collection<T> second,
                                                 Function<? super T, ? extends K> key,
                                                 BiConsumer<Optional<T>, Optional<T>> handler) {
        Map<K, T> firstByKey = byKey(first, key);
        Map<K, T> secondByKey = byKey(second, key);
        for (Map.Entry<K, T> entry : firstByKey.entrySet()) {
            handler.accept(Optional.of(entry.getValue()), Optional.ofNullable(secondByKey.get(entry.getKey())));
        }
        for (Map.Entry<K, T> entry : secondByKey.entrySet()) {
            if (!firstByKey.containsKey(entry.getKey())) {
                handler.accept(Optional.empty(), Optional.of(entry.getValue()));
            }
        }
    }

    private static <T, K> Map<K, T> byKey(Collection<T> items, Function<? super T, ? extends K> key) {
        Map<K, T> map = new LinkedHashMap<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    map.putIfAbsent(key.apply(item), item);
                }
            }
        }
        return map;
    }

    /**
     * Removes, in place, the objects whose ID is in objectIDs and returns the same list.
     */
    public static <T extends BaseObject, L extends Collection<T>> L removeElementsFromListByIDs(L list,
                                                                                            Collection<String> objectIDs) {
        if (list == null || objectIDs == null || objectIDs.isEmpty()) {
            return list;
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            T item = it.next();
            if (item != null && objectIDs.contains(item.getObjectID())) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * The IDs of the objects, in their order.
     */
    public static Vector<String> extractIDs(Collection<? extends BaseObject> objects) {
        Vector<String> ids = new Vector<>();
        if (objects != null) {
            for (BaseObject object : objects) {
                if (object != null) {
                    ids.add(object.getObjectID());
                }
            }
        }
        return ids;
    }

    /**
     * The IDs of the instance configurations that have one, in their order.
     */
    public static List<String> extractValidIDs(Collection<? extends SSOInstanceConfig> configs) {
        List<String> ids = new ArrayList<>();
        if (configs != null) {
            for (SSOInstanceConfig config : configs) {
                if (config != null && StringUtils.checkForValue(config.getId())) {
                    ids.add(config.getId());
                }
            }
        }
        return ids;
    }
}
