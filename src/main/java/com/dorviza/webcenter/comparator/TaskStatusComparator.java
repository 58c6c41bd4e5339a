package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.WcStatus;

import java.util.Objects;

/**
 * Compares two task statuses by name and icon; each handler is called only when that differs.
 */
public interface TaskStatusComparator extends ConfigurationComparator<WcStatus> {

	@Override
	default void compare(WcStatus obj1, WcStatus obj2) {
		if (!Objects.equals(obj1.getStatusName(), obj2.getStatusName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getIconID(), obj2.getIconID())) handleIconDifference(obj1, obj2);
	}

	void handleNameDifference(WcStatus obj1, WcStatus obj2);

	void handleIconDifference(WcStatus obj1, WcStatus obj2);
}
