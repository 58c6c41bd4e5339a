package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.Characteristic;

import java.util.Objects;

/**
 * Interface to compare characteristics.
 *
 */
public interface CharacteristicComparator extends ConfigurationComparator<Characteristic> {

	/**
	 * Perform a comparison for the given source and target objects, calling other interface methods as required.
	 *
	 * @param obj1
	 *            the first object
	 * @param obj2
	 *            the second object
	 */
	@Override
	default void compare(Characteristic obj1, Characteristic obj2) {
		// Only name and readable full path are compared. Differences in any other property are not
		// reported.
		if (!Objects.equals(obj1.getName(), obj2.getName())) {
			handleNameDifference(obj1, obj2);
		}
		// Two null paths count as equal.
		if (!Objects.equals(obj1.getReadableFullPath(), obj2.getReadableFullPath())) {
			handleReadableFullPathDifference(obj1, obj2);
		}
	}

	void handleNameDifference(Characteristic obj1, Characteristic obj2);

	void handleReadableFullPathDifference(Characteristic obj1, Characteristic obj2);

}
