/*
 * Reports how two companies differ, calling one handler each for name, legal name and menu id when
 * they differ. Their locations go to CollectionUtils.compareCollections, keyed by location name,
 * with compareLocation as the callback for each pairing.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;

import java.util.Objects;
import java.util.Optional;

/**
 * Compares two companies; each handler is called only for a property that differs. Locations
 * are paired by name.
 */
public interface CompanyComparator extends ConfigurationComparator<Company> {

	@Override
	default void compare(Company obj1, Company obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getLegalName(), obj2.getLegalName())) handleLegalNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getMenuId(), obj2.getMenuId())) handleMenuIdDifference(obj1, obj2);
		// Locations are matched by getName. Which pairs reach compareLocation, and when, is
		// decided by compareCollections.
		CollectionUtils.compareCollections(obj1.getLocationList(), obj2.getLocationList(), Location::getName, this::compareLocation);
	}

	void handleNameDifference(Company obj1, Company obj2);

	void handleLegalNameDifference(Company obj1, Company obj2);

	void handleMenuIdDifference(Company obj1, Company obj2);

	/**
	 * Both sides arrive as Optionals, so an implementation must handle an empty one.
	 */
	void compareLocation(Optional<Location> obj1, Optional<Location> obj2);
}
