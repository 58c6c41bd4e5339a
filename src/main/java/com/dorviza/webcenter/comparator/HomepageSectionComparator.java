/*
 * Supplies a default compare that checks name, URL and scope in that order and forwards each
 * mismatch to an implementing class's handler, so one call can fire none, some or all three
 * handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.HomepageSection;

import java.util.Objects;

/**
 * Compares two home page sections; each handler is called only for a property that differs.
 */
public interface HomepageSectionComparator extends ConfigurationComparator<HomepageSection> {

	@Override
	default void compare(HomepageSection obj1, HomepageSection obj2) {
		// Objects.equals treats two null names as equal, and a null name against a non-null one as
		// a difference.
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getURL(), obj2.getURL())) handleURLDifference(obj1, obj2);
		if (obj1.getScope() != obj2.getScope()) handleScopeDifference(obj1, obj2);
	}

	void handleNameDifference(HomepageSection obj1, HomepageSection obj2);

	void handleURLDifference(HomepageSection obj1, HomepageSection obj2);

	void handleScopeDifference(HomepageSection obj1, HomepageSection obj2);
}
