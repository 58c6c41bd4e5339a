/*
 * Supplies a default compare that checks name, values, attribute type ID and text direction in
 * that order, calling one handler per property that differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Compares two restricted sets by name, values (as text, in order), unit type and text direction,
 * and reports each differing property through its own handler.
 */
public interface RestrictedSetComparator extends ConfigurationComparator<RestrictedSet>
{
    @Override
    default void compare(RestrictedSet obj1, RestrictedSet obj2)
    {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }
        // Values are mapped to their string form and compared as ordered lists, so [a, b] against
        // [b, a] is a difference, and values whose strings match count as equal; both value lists
        // must be non-null or stream() throws.
        if (!Objects.equals(
                obj1.getValuesList().stream().map(RestrictedSetValue::getValueAsString).collect(Collectors.toList()),
                obj2.getValuesList().stream().map(RestrictedSetValue::getValueAsString).collect(Collectors.toList()))) {
            handleValueDifference(obj1, obj2);
        }
        // The attribute type ID is reported as a unit type difference.
        if (!Objects.equals(obj1.getAttributeTypeID(), obj2.getAttributeTypeID())) {
            handleUnitTypeDifference(obj1, obj2);
        }
        if (obj1.isRightToLeft() != obj2.isRightToLeft()) {
            handleRightToLeftDifference(obj1, obj2);
        }
    }

    void handleNameDifference(RestrictedSet obj1, RestrictedSet obj2);

    void handleValueDifference(RestrictedSet obj1, RestrictedSet obj2);

    void handleUnitTypeDifference(RestrictedSet obj1, RestrictedSet obj2);

    void handleRightToLeftDifference(RestrictedSet obj1, RestrictedSet obj2);
}
