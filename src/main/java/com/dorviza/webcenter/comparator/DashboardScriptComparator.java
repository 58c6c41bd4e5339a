/*
 * Checks the name, description, context, type and script text of two dashboard scripts and reports
 * each difference through its own handler, in that order.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;

import java.util.Objects;

/**
 * Compares two dashboard scripts; each handler is called only for a property that differs.
 */
public interface DashboardScriptComparator extends ConfigurationComparator<DashboardScript> {

	/**
	 * Both scripts must be non-null; all five checks use null-safe Objects.equals.
	 */
	@Override
	default void compare(DashboardScript obj1, DashboardScript obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);
		// Unlike the other handlers, the context and type handlers receive only the two differing
		// values, not the scripts themselves.
		if (!Objects.equals(obj1.getContext(), obj2.getContext())) handleContextDifference(obj1.getContext(), obj2.getContext());
		if (!Objects.equals(obj1.getType(), obj2.getType())) handleTypeDifference(obj1.getType(), obj2.getType());
		if (!Objects.equals(obj1.getScript(), obj2.getScript())) handleScriptDifference(obj1, obj2);
	}

	void handleNameDifference(DashboardScript obj1, DashboardScript obj2);

	void handleDescriptionDifference(DashboardScript obj1, DashboardScript obj2);

	void handleContextDifference(DashboardContext context1, DashboardContext context2);

	void handleTypeDifference(DashboardScriptType type1, DashboardScriptType type2);

	void handleScriptDifference(DashboardScript obj1, DashboardScript obj2);
}
