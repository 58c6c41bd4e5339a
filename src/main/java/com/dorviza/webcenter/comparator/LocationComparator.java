/*
 * Supplies a default compare that walks ten address and contact fields in a fixed order, from name
 * down to fax, and calls the matching handler for each field whose values differ.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.Location;

import java.util.Objects;

/**
 * Compares two locations; each handler is called only for a property that differs.
 */
public interface LocationComparator extends ConfigurationComparator<Location> {

	@Override
	default void compare(Location obj1, Location obj2) {
		// Every field goes through Objects.equals, so a field that is null on both sides is not
		// reported, while one that is null on one side only is; both locations must be non-null or
		// the first getter call throws.
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getShortName(), obj2.getShortName())) handleShortNameDifference(obj1, obj2);
		// The two address lines are checked and reported separately, so moving text from line one
		// to line two calls both handlers.
		if (!Objects.equals(obj1.getAddress1(), obj2.getAddress1())) handleAddress1Difference(obj1, obj2);
		if (!Objects.equals(obj1.getAddress2(), obj2.getAddress2())) handleAddress2Difference(obj1, obj2);
		if (!Objects.equals(obj1.getCity(), obj2.getCity())) handleCityDifference(obj1, obj2);
		if (!Objects.equals(obj1.getState(), obj2.getState())) handleStateDifference(obj1, obj2);
		if (!Objects.equals(obj1.getPostalCode(), obj2.getPostalCode())) handlePostalCodeDifference(obj1, obj2);
		if (!Objects.equals(obj1.getCountry(), obj2.getCountry())) handleCountryDifference(obj1, obj2);
		if (!Objects.equals(obj1.getPhone(), obj2.getPhone())) handlePhoneDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFax(), obj2.getFax())) handleFaxDifference(obj1, obj2);
	}

	void handleNameDifference(Location obj1, Location obj2);

	void handleShortNameDifference(Location obj1, Location obj2);

	void handleAddress1Difference(Location obj1, Location obj2);

	void handleAddress2Difference(Location obj1, Location obj2);

	void handleCityDifference(Location obj1, Location obj2);

	void handleStateDifference(Location obj1, Location obj2);

	void handlePostalCodeDifference(Location obj1, Location obj2);

	void handleCountryDifference(Location obj1, Location obj2);

	void handlePhoneDifference(Location obj1, Location obj2);

	void handleFaxDifference(Location obj1, Location obj2);
}
