package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.Optional;

/**
 * Loads task type setups. Implementations load by id and by name; the entity lookups go through
 * those.
 */
public interface ITaskTypeLoader extends IEntityLoader<WcTaskType> {

	Optional<WcTaskType> loadByID(String id);

	Optional<WcTaskType> loadByKey(String key);

	@Override
	default Optional<WcTaskType> loadId(String id) {
		return loadByID(id);
	}

	@Override
	default Optional<WcTaskType> loadKey(String key) {
		return loadByKey(key);
	}
}
