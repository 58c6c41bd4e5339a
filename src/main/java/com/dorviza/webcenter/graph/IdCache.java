/*
 * Keeps two lookups per entity type, id to reference and key to reference, which mapId fills
 * together and removeReference empties together. A reference whose key is null is findable by id
 * only.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * References by type, findable by id and by key. An id is mapped once: the first reference
 * stays until it is removed.
 */
public class IdCache implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap per type, so getReferences streams in the order ids were first mapped.
	 */
	private final Map<EntityType, Map<String, EntityReference>> byId = new EnumMap<>(EntityType.class);
	private final Map<EntityType, Map<String, EntityReference>> byKey = new EnumMap<>(EntityType.class);

	/**
	 * @return false when the id is already mapped for the reference's type, and nothing changes.
	 */
	public boolean mapId(String id, EntityReference reference) {
		Map<String, EntityReference> ids = byId.computeIfAbsent(reference.getType(), t -> new LinkedHashMap<>());
		// A refused id adds nothing to byKey either. After mapId("a", r1), mapId("a", r2) returns
		// false and r2's key stays unmapped.
		if (ids.containsKey(id)) {
			return false;
		}
		ids.put(id, reference);
		if (reference.getKey() != null) {
			// A later reference with the same key but a new id replaces the earlier one in byKey,
			// while both stay in byId.
			byKey.computeIfAbsent(reference.getType(), t -> new HashMap<>()).put(reference.getKey(), reference);
		}
		return true;
	}

	public void removeReference(EntityReference reference) {
		Map<String, EntityReference> ids = byId.get(reference.getType());
		if (ids != null) {
			// Removes by value, one matching entry per map; the emptied type maps stay in place.
			ids.values().remove(reference);
		}
		Map<String, EntityReference> keys = byKey.get(reference.getType());
		if (keys != null) {
			keys.values().remove(reference);
		}
	}

	public Optional<EntityReference> getReferenceByID(String id, EntityType type) {
		Map<String, EntityReference> ids = byId.get(type);
		return ids == null ? Optional.empty() : Optional.ofNullable(ids.get(id));
	}

	public Optional<EntityReference> getReferenceByKey(String key, EntityType type) {
		Map<String, EntityReference> keys = byKey.get(type);
		return keys == null ? Optional.empty() : Optional.ofNullable(keys.get(key));
	}

	public Stream<EntityReference> getReferences(EntityType type) {
		Map<String, EntityReference> ids = byId.get(type);
		return ids == null ? Stream.empty() : ids.values().stream();
	}
}
