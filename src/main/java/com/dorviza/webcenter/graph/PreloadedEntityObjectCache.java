package com.dorviza.webcenter.graph;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Objects handed to an indexer before indexing, by type and id, so that the indexer uses them
 * instead of loading them. A later object for the same reference replaces the earlier one.
 */
public class PreloadedEntityObjectCache {

	private final Map<EntityType, Map<String, Object>> objects = new EnumMap<>(EntityType.class);

	public void put(EntityReference reference, Object data) {
		objects.computeIfAbsent(reference.getType(), t -> new HashMap<>()).put(reference.getId(), data);
	}

	public Optional<Object> get(EntityType type, String id) {
		Map<String, Object> ids = objects.get(type);
		return ids == null ? Optional.empty() : Optional.ofNullable(ids.get(id));
	}
}
