/*
 * Keeps indexed entity objects in memory, grouped first by entity type and then by ID.
 * addDependency fills this two-level map, getDependency reads a single object back, and getData
 * builds a filtered per-type snapshot of the stored objects.
 */
package com.dorviza.webcenter.graph.indexlistener;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class EntityObjectMap implements DependencyCache {

	/**
	 * The EnumMap iterates types in enum declaration order, and the cache for a type is created on
	 * its first add.
	 */
	private Map<EntityType, EntityObjectCache> objectMap = new EnumMap<EntityType, EntityObjectCache>(EntityType.class);
	
	@Override
	public void addDependency(Object data, EntityReference reference) {
		objectMap.computeIfAbsent(reference.getType(), k -> new EntityObjectCache()).add(reference, data);
		
	}
	
	@Override
	public Optional<Object> getDependency(EntityType type, String id) {
		EntityObjectCache cache = objectMap.get(type);
		if(cache == null) {
			return Optional.empty();
		}
		
		return cache.get(id);
	}
	
	@Override
	public Map<EntityType, List<Object>> getData(Predicate<EntityRecord> predicate) {
		
		Map<EntityType, List<Object>> result = new EnumMap<EntityType, List<Object>>(EntityType.class);
		
		for(Map.Entry<EntityType, EntityObjectCache> entry : objectMap.entrySet()) {
			EntityObjectCache cache = entry.getValue();
			// A null predicate accepts every record. A type whose records all fail the filter is
			// left out of the result, so the returned map can be empty.
			List<Object> results = cache.idMap.values().stream().filter(r -> predicate == null ? true : predicate.test(r)).map(EntityRecord::getData).collect(Collectors.toList());
			
			if(!results.isEmpty()) {
				result.put(entry.getKey(), results);
			}
		}
		
		return result;
	}

	private static class EntityObjectCache {
		/**
		 * The LinkedHashMap keeps records in first-insertion order. Adding an ID that is already
		 * present replaces its record but keeps its original position.
		 */
		private Map<String, EntityRecord> idMap = new LinkedHashMap<>();
		
		public void add(EntityReference reference, Object o) {
			idMap.put(reference.getId(), new EntityRecord(o, reference));
		}
		
		public Optional<Object> get(String id) {
			EntityRecord result = idMap.get(id);
			return result == null ? Optional.empty() : Optional.of(result.getData());
		}
		
		public Collection<EntityRecord> values() {
			return idMap.values();
		}
	}

}
