/*
 * Reports how two cascading list configurations differ by calling one handler for each differing
 * property. Name, description and list id are compared with Objects.equals. The
 * column-to-attribute links are compared only when both configurations hold them.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Compares two cascading list configurations; each handler is called only for a property that differs.
 */
public interface CascadingListConfigComparator extends ConfigurationComparator<CascadingListConfig> {

	@Override
	default void compare(CascadingListConfig obj1, CascadingListConfig obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) handleDescriptionDifference(obj1, obj2);
		if (!Objects.equals(obj1.getListID(), obj2.getListID())) handleListIDDifference(obj1, obj2);
		// Column links are compared by column, attribute and order, when both configurations have them.
		if (obj1.getColumnToAttrLinks().isPresent() && obj2.getColumnToAttrLinks().isPresent()
				&& !columnLinks(obj1).equals(columnLinks(obj2))) {
			// If either side has no links, nothing is reported even when the other side has some.
			// The key lists are compared in order, so the same links in a different order count as
			// different.
			handleColumnAttrLinksDifference(obj1, obj2);
		}
	}

	private static List<String> columnLinks(CascadingListConfig config) {
		// Builds one key per link as column:attribute:order. For example, column "Size", attribute
		// id A1 and order 2 become "Size:A1:2". The call to get() is only reached after both
		// presence checks have passed.
		return config.getColumnToAttrLinks().get().stream()
				.map(link -> link.getColumnName() + ":" + link.getAttributeID() + ":" + link.getOrder())
				.collect(Collectors.toList());
	}

	void handleNameDifference(CascadingListConfig obj1, CascadingListConfig obj2);

	void handleDescriptionDifference(CascadingListConfig obj1, CascadingListConfig obj2);

	void handleListIDDifference(CascadingListConfig obj1, CascadingListConfig obj2);

	void handleColumnAttrLinksDifference(CascadingListConfig obj1, CascadingListConfig obj2);
}
