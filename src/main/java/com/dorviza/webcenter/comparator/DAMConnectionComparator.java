/*
 * Checks the name, URL and connection configuration of two DAM connections and calls the matching
 * handler for each one that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.dam.DAMConnection;

import java.util.Arrays;
import java.util.Objects;

/**
 * Compares two DAM connections; each handler is called only for a property that differs.
 */
public interface DAMConnectionComparator extends ConfigurationComparator<DAMConnection> {

	@Override
	default void compare(DAMConnection obj1, DAMConnection obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUrl(), obj2.getUrl())) handleURLDifference(obj1, obj2);
		// Provider and data share one handler, which is called once even when both differ. The
		// data arrays are compared element by element, and two null arrays count as equal.
		if (!Objects.equals(obj1.getProvider(), obj2.getProvider()) || !Arrays.equals(obj1.getData(), obj2.getData())) handleConfigurationDifference(obj1, obj2);
	}

	void handleNameDifference(DAMConnection obj1, DAMConnection obj2);

	void handleURLDifference(DAMConnection obj1, DAMConnection obj2);

	void handleConfigurationDifference(DAMConnection obj1, DAMConnection obj2);
}
