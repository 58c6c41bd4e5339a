/*
 * Compares two restricted sets by name, values, unit type and right-to-left flag. The values of
 * each set are turned into strings and compared as whole lists, using the unit of the source set.
 * A change of unit type is raised to a blocking difference.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.RestrictedSetComparator;
import com.dorviza.webcenter.enums.AttributeUnits;
import com.dorviza.webcenter.migration.compare.data.DifferenceLevel;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.util.stream.Collectors;

public class RestrictedSetComparison extends ConfigComparison<RestrictedSet>
        implements RestrictedSetComparator {

    public static final String[] fields = {"NAME", "VALUE", "UNIT_TYPE", "RIGHT_TO_LEFT" };


    public RestrictedSetComparison(
            RestrictedSet source,
            RestrictedSet target) {
        super(source, target);
    }

    @Override
    public void handleNameDifference(
            RestrictedSet source,
            RestrictedSet target) {
        addDifference("NAME", RestrictedSet::getName);
    }
    @Override
    public void handleValueDifference(RestrictedSet source,
                                      RestrictedSet target) {
        // Both value lists keep their order after mapping to strings. The unit is read from the
        // source set's attribute type alone, and when getByID finds no unit for that ID the lists
        // are compared as TEXT.
        addAttributeValueDifference("VALUE",
                source.getValuesList().stream().map(RestrictedSetValue::getValueAsString).collect(Collectors.toList()),
                target.getValuesList().stream().map(RestrictedSetValue::getValueAsString).collect(Collectors.toList()),
                AttributeUnits.getByID(source.getAttributeTypeID()).orElse(AttributeUnits.TEXT));
    }

    @Override
    public void handleRightToLeftDifference(
            RestrictedSet obj1,
            RestrictedSet obj2) {
        addDifference("RIGHT_TO_LEFT", RestrictedSet::isRightToLeft);
    }

    @Override
    public void handleUnitTypeDifference(
            RestrictedSet obj1,
            RestrictedSet obj2) {
        // withLevel is applied to whatever addDifference returns, marking a unit type change as
        // BLOCKING rather than leaving it at the default level.
        addDifference("UNIT_TYPE", RestrictedSet::getAttributeTypeID).withLevel(DifferenceLevel.BLOCKING);
    }

}
