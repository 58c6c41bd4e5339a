package com.dorviza.webcenter.graph.indexlistener;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Guice binds EntityObjectMap unless another binding is configured.
 */
@ImplementedBy(EntityObjectMap.class)
public interface DependencyCache {

	/**
	 * Stores the object of a dependency in memory.
	 * The data can be retrieved later by calling <code>getDependency</code>.
	 * 
	 * @param data the data of the dependency (the object)
	 * @param reference the reference of the dependency
	 */
	void addDependency(Object data, EntityReference reference);

	Optional<Object> getDependency(EntityType type, String id);

	default Map<EntityType, List<Object>> getData() {
		// Accepts every record, so all cached objects are returned.
		return getData(r -> true);
	}

	Map<EntityType, List<Object>> getData(Predicate<EntityRecord> predicate);

	/**
	 * Empty when nothing is stored for the ID; otherwise the result of the handler's cast on the
	 * stored object.
	 */
	default <T> Optional<T> getDependency(EntityTypeHandler<T> type, String id) {
		return getDependency(type.type(), id).flatMap(type::cast);
	}

}
