package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.lists.ColumnDefinition;

import java.util.Objects;

/**
 * Interface to compare list column definitions.
 *
 */
public interface ColumnDefinitionComparator extends ConfigurationComparator<ColumnDefinition> {

	/**
	 * Perform a comparison for the given source and target objects, calling other interface methods as required.
	 *
	 * @param obj1
	 *            the first object
	 * @param obj2
	 *            the second object
	 */
	@Override
	default void compare(ColumnDefinition obj1, ColumnDefinition obj2) {
		// The input and list columns are compared null-safely. Two missing values are equal.
		if (!Objects.equals(obj1.getInputColumn(), obj2.getInputColumn())) {
			handleInputColumnDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getListColumn(), obj2.getListColumn())) {
			handleListColumnDifference(obj1, obj2);
		}
		if (obj1.isUnique() != obj2.isUnique()) {
			handleIsUniqueDifference(obj1, obj2);
		}
		// A change of position alone is reported, even when every other field matches.
		if (obj1.getIndex() != obj2.getIndex()) {
			handleColumnIndexDifference(obj1, obj2);
		}
	}

	void handleInputColumnDifference(ColumnDefinition obj1, ColumnDefinition obj2);

	void handleListColumnDifference(ColumnDefinition obj1, ColumnDefinition obj2);

	void handleIsUniqueDifference(ColumnDefinition obj1, ColumnDefinition obj2);

	void handleColumnIndexDifference(ColumnDefinition obj1, ColumnDefinition obj2);

}
