/*
 * Checks six properties of two project statuses in a fixed order and calls the matching handler
 * for each one that differs, passing both statuses unchanged; the implementation decides what a
 * difference does.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.util.Objects;

/**
 * Compares two project statuses; each handler is called only for a property that differs.
 */
public interface CustomProjectStatusComparator extends ConfigurationComparator<CustomProjectStatus> {

	/**
	 * Both statuses must be non-null, since each is dereferenced. Strings and other objects use
	 * null-safe Objects.equals, where two nulls count as equal, while the deleted flag and the
	 * status type are compared with !=. Handlers run in the order of these checks.
	 */
	@Override
	default void compare(CustomProjectStatus obj1, CustomProjectStatus obj2) {
		if (obj1.isDeleted() != obj2.isDeleted()) handleDeletedDifference(obj1, obj2);
		if (!Objects.equals(obj1.getStatusName(), obj2.getStatusName())) handleStatusNameDifference(obj1, obj2);
		if (obj1.getProjectStatusType() != obj2.getProjectStatusType()) handleProjectStatusTypeDifference(obj1, obj2);
		if (!Objects.equals(obj1.getTranslationTag(), obj2.getTranslationTag())) handleTranslationTagDifference(obj1, obj2);
		if (!Objects.equals(obj1.getColorRGB(), obj2.getColorRGB())) handleColorRGBDifference(obj1, obj2);
		if (!Objects.equals(obj1.getIconURL(), obj2.getIconURL())) handleIconURLDifference(obj1, obj2);
	}

	void handleDeletedDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);

	void handleStatusNameDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);

	void handleProjectStatusTypeDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);

	void handleTranslationTagDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);

	void handleColorRGBDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);

	void handleIconURLDifference(CustomProjectStatus obj1, CustomProjectStatus obj2);
}
