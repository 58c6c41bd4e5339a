/*
 * Holds entity objects in memory, grouped by entity type, next to an EntityGraph that links them.
 * addObject asks the object's handler for its reference and files the object in an EntityCache for
 * that reference's type. Each cache indexes the object twice, by id and by key. The lookup methods
 * read these caches. The outgoing and incoming methods walk graph edges, keep those matching the
 * handler's type and turn each back into a cached object. The graph and the caches are filled
 * separately, so an edge may name an object the caches lack.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class InMemoryModel implements IMemoryModel {

    private final EntityGraph graph;
    /**
     * There is one cache per entity type, created the first time addObject sees that type; a type
     * with no objects has no entry, and every lookup treats that as empty.
     */
    protected final Map<EntityType, EntityCache<?>> data = new EnumMap<>(EntityType.class);

    public InMemoryModel() {
        graph = new EntityGraph();
    }

    @Override
    public EntityGraph getGraph() {
        return graph;
    }

    protected InMemoryModel(EntityGraph graph) {
        this.graph = graph;
    }

    /**
     * The map's keys are never read: each object is filed under the type its own handler reports.
     * A null map gives an empty model over the given graph.
     */
    public InMemoryModel(EntityGraph graph, Map<EntityType, List<Object>> map) {
        this.graph = graph;
        if (map != null) {
            for (Map.Entry<EntityType, List<Object>> entry : map.entrySet()) {
                for (Object obj : entry.getValue()) {
                    addObject(obj);
                }
            }
        }
    }

    public InMemoryModel(ResolvedEntityGraph resolvedEntities) {
        this(resolvedEntities.graph(), resolvedEntities.map());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addObject(final Object data) {
        final EntityTypeHandler<Object> handler = EntityTypes.getHandler(data);
        final EntityReference ref = handler.reference(data);
        // A later object with the same id or key replaces the earlier one in that index only. For
        // example, adding A (id 1, key k) then B (id 2, key k) leaves both under their ids but
        // only B under k.
        final EntityCache<Object> cache = (EntityCache<Object>) this.data.computeIfAbsent(ref.getType(), k -> new EntityCache<>());
        cache.idMap.put(ref.getId(), data);
        cache.keyMap.put(ref.getKey(), data);
    }

    public <T extends BaseObject> Stream<T> outgoing(BaseObject source, EntityTypeHandler<T> targetType) {
        final EntityReference ref = EntityTypes.getHandler(source).reference(source);
        // A source with no node in the graph yields an empty stream rather than an error.
        return graph.getNode(ref).map(node -> outgoing(node, targetType)).orElse(Stream.empty());
    }

    public <T extends BaseObject> Stream<T> outgoing(EntityReference source, EntityTypeHandler<T> targetType) {
        // Edges whose targets are absent from the caches or fail the handler's cast are dropped
        // without notice.
        return graph.outgoing(source)
                .filter(targetType.type())
                .map(e -> getReference(e).flatMap(targetType::cast))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    public <T extends BaseObject> Stream<T> incoming(BaseObject target, EntityTypeHandler<T> sourceType) {
        final EntityReference ref = EntityTypes.getHandler(target).reference(target);
        return graph.getNode(ref).map(node -> incoming(node, sourceType)).orElse(Stream.empty());
    }

    /**
     * Sources not present in the model, or not castable to T, are silently skipped.
     */
    public <T extends BaseObject> Stream<T> incoming(EntityReference target, EntityTypeHandler<T> sourceType) {
        return graph.incoming(target)
                .filter(sourceType.type())
                .map(e -> getReference(e).flatMap(sourceType::cast))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    @Override
    public <T> Optional<T> getByKey(final EntityType type, String key) {
        @SuppressWarnings("unchecked")
        final EntityCache<Object> entityCache = (EntityCache<Object>) data.get(type);
        // The cast to T is unchecked, so a wrong T shows up as a ClassCastException where the
        // caller uses the value; the handler overload below returns empty instead.
        return (entityCache == null) ? Optional.empty() : entityCache.getKey(key).map(a -> (T) a);
    }

    @Override
    public <T> Optional<T> getByID(final EntityType type, Predicate<String> isRequestedId) {
        @SuppressWarnings("unchecked")
        final EntityCache<Object> entityCache = (EntityCache<Object>) data.get(type);
        final EntityTypeHandler<Object> handler = EntityTypes.getHandler(type);

        // Scans every cached object of the type and returns the first whose handler id passes the
        // predicate. The id index is a HashMap, so when several objects match, which one is
        // returned is not defined.
        return (entityCache == null) ? Optional.empty() : entityCache.values()
                .stream()
                .filter(entityObject -> isRequestedId.test(handler.id(entityObject)))
                .findFirst()
                .map(a -> (T) a);
    }

    public <T> Optional<T> getByKey(EntityTypeHandler<T> handler, String key) {
        @SuppressWarnings("unchecked")
        final EntityCache<Object> entityCache = (EntityCache<Object>) data.get(handler.type());
        return (entityCache == null) ? Optional.empty() : entityCache.getKey(key).flatMap(handler::cast);
    }

    @Override
    public <T> Optional<T> getByID(EntityType type, String id) {
        @SuppressWarnings("unchecked")
        final EntityCache<Object> entityCache = (EntityCache<Object>) data.get(type);
        return (entityCache == null) ? Optional.empty() : entityCache.getID(id).map(i -> (T) i);
    }

    public <T> Optional<T> getByID(EntityTypeHandler<T> handler, String id) {
        @SuppressWarnings("unchecked")
        final EntityCache<Object> entityCache = (EntityCache<Object>) data.get(handler.type());
        return (entityCache == null) ? Optional.empty() : entityCache.getID(id).flatMap(handler::cast);
    }

    /**
     * Returns the live internal map, so changes made through it are seen by every lookup.
     */
    public Map<EntityType, EntityCache<?>> getData() {
        return data;
    }

    /**
     * Keeps two indexes over the same objects. values() reads the id index, so an object pushed
     * out of it by a duplicate id is no longer listed, even if its key still maps to it.
     */
    public static class EntityCache<T> {

        private final Map<String, T> idMap = new HashMap<>();
        private final Map<String, T> keyMap = new HashMap<>();

        /**
         * Files the object the same way addObject does, but always into this cache, whatever type
         * the reference names.
         */
        public void add(T src) {
            EntityTypeHandler<T> handler = EntityTypes.getHandler(src);
            EntityReference r = handler.reference(src);
            put(r, src);
        }

        public Collection<T> values() {
            return idMap.values();
        }

        public void put(EntityReference r, T object) {
            idMap.put(r.getId(), object);
            keyMap.put(r.getKey(), object);
        }

        public Optional<T> getKey(String key) {
            return Optional.ofNullable(keyMap.get(key));
        }

        public Optional<T> getID(String id) {
            return Optional.ofNullable(idMap.get(id));
        }
    }
}
