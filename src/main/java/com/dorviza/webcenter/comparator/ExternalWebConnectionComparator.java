/*
 * Checks the name, URL and type of two external web connections and calls the matching handler for
 * each one that differs, in that order.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.extweb.ExternalWebConnection;

import java.util.Objects;

/**
 * Compares two external web connections; each handler is called only for a property that differs.
 */
public interface ExternalWebConnectionComparator extends ConfigurationComparator<ExternalWebConnection> {

	/**
	 * Both connections must be non-null. Name and URL use null-safe Objects.equals, while the type
	 * is compared with !=.
	 */
	@Override
	default void compare(ExternalWebConnection obj1, ExternalWebConnection obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUrl(), obj2.getUrl())) handleUrlDifference(obj1, obj2);
		if (obj1.getType() != obj2.getType()) handleTypeDifference(obj1, obj2);
	}

	void handleNameDifference(ExternalWebConnection obj1, ExternalWebConnection obj2);

	void handleUrlDifference(ExternalWebConnection obj1, ExternalWebConnection obj2);

	void handleTypeDifference(ExternalWebConnection obj1, ExternalWebConnection obj2);
}
