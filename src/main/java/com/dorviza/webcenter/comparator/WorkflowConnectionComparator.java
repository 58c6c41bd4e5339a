/*
 * Checks five properties of two workflow connections in a fixed order and calls the matching
 * abstract handler for each that differs; one call can fire several handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.PushThroughconfig;

import java.util.Objects;

/**
 * Compares two workflow connections; each handler is called only for a property that differs.
 */
public interface WorkflowConnectionComparator extends ConfigurationComparator<PushThroughconfig> {

	@Override
	default void compare(PushThroughconfig obj1, PushThroughconfig obj2) {
		// Name and both UNC values use Objects.equals, so two nulls count as equal and a null
		// against a value is a difference.
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDestinationUNC(), obj2.getDestinationUNC())) handleDestinationUNCDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDocArchiveUNC(), obj2.getDocArchiveUNC())) handleDocArchiveUNCDifference(obj1, obj2);
		// These two flags are compared with != instead.
		if (obj1.isActive() != obj2.isActive()) handleActiveDifference(obj1, obj2);
		if (obj1.isWorkflowConnection() != obj2.isWorkflowConnection()) handleWorkflowConnectionDifference(obj1, obj2);
	}

	void handleNameDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleDestinationUNCDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleDocArchiveUNCDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleActiveDifference(PushThroughconfig obj1, PushThroughconfig obj2);

	void handleWorkflowConnectionDifference(PushThroughconfig obj1, PushThroughconfig obj2);
}
