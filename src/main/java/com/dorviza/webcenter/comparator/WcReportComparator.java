/*
 * Runs five independent checks on two reports in a fixed order and calls the matching abstract
 * handler for each property that differs, so one call may fire several handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.WcReport;

import java.util.Arrays;
import java.util.Objects;

/**
 * Compares two reports; each handler is called only for a property that differs.
 */
public interface WcReportComparator extends ConfigurationComparator<WcReport> {

	@Override
	default void compare(WcReport obj1, WcReport obj2) {
		// Arrays.equals compares the definitions element by element, so separate arrays with equal
		// contents match, and two null definitions count as equal.
		if (!Arrays.equals(obj1.getDefinition(), obj2.getDefinition())) handleDefinitionDifference(obj1, obj2);
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFormat(), obj2.getFormat())) handleFormatDifference(obj1, obj2);
		if (!Objects.equals(obj1.getType(), obj2.getType())) handleTypeDifference(obj1, obj2);
	}

	void handleDefinitionDifference(WcReport obj1, WcReport obj2);

	void handleNameDifference(WcReport obj1, WcReport obj2);

	void handleDescriptionDifference(WcReport obj1, WcReport obj2);

	void handleFormatDifference(WcReport obj1, WcReport obj2);

	void handleTypeDifference(WcReport obj1, WcReport obj2);
}
