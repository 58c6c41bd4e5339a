/*
 * Answers whether two project statuses differ by joining the checks of
 * CustomProjectStatusComparator to the flag of EqualityComparison. Each handler here only sets
 * isDifferent to true, so areDifferent returns true as soon as any handler is called.
 */
package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.CustomProjectStatusComparator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

/**
 * Equality check for two project statuses.
 */
public class CustomProjectStatusEqualityComparison extends EqualityComparison<CustomProjectStatus> implements CustomProjectStatusComparator {

	/**
	 * Stores the pair for later; nothing is compared until areDifferent runs.
	 */
	public CustomProjectStatusEqualityComparison(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		super(obj1, obj2);
	}

	/**
	 * Every handler sets the same flag, so which property differed is not kept.
	 */
	@Override
	public void handleDeletedDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleStatusNameDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleProjectStatusTypeDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleTranslationTagDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleColorRGBDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}

	@Override
	public void handleIconURLDifference(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		isDifferent = true;
	}
}
