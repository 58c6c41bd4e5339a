package com.dorviza.webcenter.graph.loader;

import java.util.Optional;

/**
 * Loads the entities of one type by id or by key (typically the name).
 * @param <T> the entity type
 */
public interface IEntityLoader<T> {

	/**
	 * @return the entity with the id, empty if there is none
	 */
	Optional<T> loadId(String id);

	/**
	 * @return the entity with the key, empty if there is none
	 */
	Optional<T> loadKey(String key);
}
