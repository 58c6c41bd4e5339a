/*
 * Caches indexed objects, first by the entity type of the reference passed with them and then by
 * object ID, so they can be looked up by type and ID or exported all at once. Each type keeps its
 * objects in insertion order.
 */
package com.dorviza.webcenter.graph.indexlistener;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.BaseObject;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BaseObjectMap implements DependencyCache {

    /**
     * EnumMap makes getData list types in enum declaration order.
     */
    private Map<EntityType, BaseObjectCache> objectMap = new EnumMap<>(EntityType.class);

    @Override
    public void addDependency(BaseObject data, EntityReference reference) {
        // The type comes from the reference, while the ID comes from the object's getObjectID.
        objectMap.computeIfAbsent(reference.getType(), k -> new BaseObjectCache()).add(data);
    }

    @Override
    public Optional<BaseObject> getDependency(EntityType type, String id) {
        final BaseObjectCache cache = objectMap.get(type);
        if (cache == null) {
            return Optional.empty();
        }
        // A type with no cache yet and an unknown ID both give an empty Optional.
        return cache.get(id);
    }

    @Override
    public Map<EntityType, List<BaseObject>> getData() {
        Map<EntityType, List<BaseObject>> result = new EnumMap<>(EntityType.class);
        for (Map.Entry<EntityType, BaseObjectCache> entry : objectMap.entrySet()) {
            // Copies each type's values into a new list, so callers that change the result leave
            // the cache untouched.
            result.put(entry.getKey(), Lists.newArrayList(entry.getValue().values()));
        }
        return result;
    }

    private static class BaseObjectCache {

        private Map<String, BaseObject> idMap = new LinkedHashMap<>();

        public void add(BaseObject o) {
            // A repeated ID replaces the earlier object but keeps its original position in the
            // LinkedHashMap.
            idMap.put(o.getObjectID(), o);
        }

        public Optional<BaseObject> get(String id) {
            return Optional.ofNullable(idMap.get(id));
        }

        public Collection<BaseObject> values() {
            return idMap.values();
        }
    }
}
