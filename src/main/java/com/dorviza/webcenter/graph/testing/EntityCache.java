/*
 * Caches entities in two hash maps, one by id and one by key. Both are filled from the
 * EntityReference that add obtains from the EntityTypes handler. Lookups return empty when nothing
 * is stored.
 */
package com.dorviza.webcenter.graph.testing;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class EntityCache<T> {
    /**
     * Entries whose reference has a null id never land here, so values() omits them.
     */
    final Map<String, T> idMap = new HashMap<>();
    final Map<String, T> keyMap = new HashMap<>();

    public void add(T object) {
        EntityTypeHandler<T> handler = EntityTypes.getHandler(object);
        EntityReference ref = handler.reference(object);
        put(ref, object);
    }

    public Collection<T> values() {
        return idMap.values();
    }

    public void put(EntityReference ref, T object) {
        // A later object with the same id or key replaces the earlier one in that map only, so the
        // two maps can point to different objects.
        if (ref.getId() != null) {
            idMap.put(ref.getId(), object);
        }
        if (ref.getKey() != null) {
            keyMap.put(ref.getKey(), object);
        }
    }

    public Optional<T> getKey(String key) {return Optional.ofNullable(keyMap.get(key)); }
    public Optional<T> getID(String id) {return Optional.ofNullable(idMap.get(id));}
}
