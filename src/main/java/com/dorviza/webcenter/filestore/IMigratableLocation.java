package com.dorviza.webcenter.filestore;

/**
 * A stored location that an accessor migration copies from and to: the migration skips the copy
 * when source and target are the same location, and removes the target's data when a step fails.
 */
interface IMigratableLocation<T extends IMigratableLocation<T>> {

	boolean isSameLocation(T other);

	void deleteData();
}
