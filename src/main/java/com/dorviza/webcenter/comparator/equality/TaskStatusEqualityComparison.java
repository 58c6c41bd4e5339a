/*
 * Reports true from areDifferent when the task statuses' names or icons differ, since both
 * handlers set isDifferent.
 */
package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.TaskStatusComparator;
import com.dorviza.webcenter.src.root.WcStatus;

/**
 * Equality check for two task statuses.
 */
public class TaskStatusEqualityComparison extends EqualityComparison<WcStatus> implements TaskStatusComparator {

	public TaskStatusEqualityComparison(WcStatus obj1, WcStatus obj2) {
		super(obj1, obj2);
	}

	/**
	 * Only raises the flag; compare continues to the icon check.
	 */
	@Override
	public void handleNameDifference(WcStatus obj1, WcStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleIconDifference(WcStatus obj1, WcStatus obj2) {
		isDifferent = true;
	}
}
