package com.dorviza.webcenter.graph;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * A configuration held in memory: its objects by type, id and key, and the graph of their
 * dependencies.
 */
public interface IMemoryModel {

	EntityGraph getGraph();

	void addObject(Object data);

	<T> Optional<T> getByKey(EntityType type, String key);

	<T> Optional<T> getByID(EntityType type, String id);

	<T> Optional<T> getByID(EntityType type, Predicate<String> isRequestedId);

	/** The object a reference points to, by its type and id. */
	default <T> Optional<T> getReference(EntityReference reference) {
		return getByID(reference.getType(), reference.getId());
	}
}
