/*
 * Supplies a default compare that checks five settings in order and calls the matching handler for
 * each one that differs, so several handlers can run in one call.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.PushThroughconfig;

import java.util.Objects;

/**
 * Compares two push-through configurations; each handler is called only for a property that differs.
 */
public interface PushThroughConfigComparator extends ConfigurationComparator<PushThroughconfig> {

	@Override
	default void compare(PushThroughconfig obj1, PushThroughconfig obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		// The rename-to value is reported as a file naming difference, and the type below as a WF
		// type difference, so handler names do not mirror the getters.
		if (!Objects.equals(obj1.getRenameTo(), obj2.getRenameTo())) handleFileNamingDifference(obj1, obj2);
		if (obj1.getType() != obj2.getType()) handleWFTypeDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDestinationUNC(), obj2.getDestinationUNC())) handleDestinationUNCDifference(obj1, obj2);
		if (obj1.isActive() != obj2.isActive()) handleActiveDifference(obj1, obj2);
	}

	void handleNameDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleFileNamingDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleWFTypeDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleDestinationUNCDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleActiveDifference(PushThroughconfig obj1, PushThroughconfig obj2);
}
