/*
 * Compares two rule trigger records field by field and reports each mismatch through a callback
 * that an implementing class supplies. The default compare checks type, subtype, attribute ID,
 * offset and date-time in that order. Every differing field triggers its own handler, so one call
 * may fire several handlers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData;

public interface RuleTriggerComparator extends ConfigurationComparator<RuleTriggerData> {

    @Override
    default void compare(RuleTriggerData obj1, RuleTriggerData obj2) {
        if (!StringUtils.valueEquals(obj1.getType(), obj2.getType())) {
            handleTypeDifference(obj1, obj2);
        }

        if (!StringUtils.valueEquals(obj1.getSubtype(), obj2.getSubtype())) {
            handleSubtypeDifference(obj1, obj2);
        }

        if (!StringUtils.valueEquals(obj1.getAttributeID(), obj2.getAttributeID())) {
            handleAttributeDifference(obj1, obj2);
        }

        // Offset and date-time are compared by calling equals on obj1's value, so obj1 must hold
        // non-null values for both fields.
        if (!obj1.getOffset().equals(obj2.getOffset())) {
            handleOffsetDifference(obj1, obj2);
        }

        if (!obj1.getDateTime().equals(obj2.getDateTime())) {
            handleDateTimeDifference(obj1, obj2);
        }
    }

    void handleTypeDifference(RuleTriggerData obj1, RuleTriggerData obj2);

    void handleSubtypeDifference(RuleTriggerData obj1, RuleTriggerData obj2);

    void handleAttributeDifference(RuleTriggerData obj1, RuleTriggerData obj2);

    void handleDateTimeDifference(RuleTriggerData obj1, RuleTriggerData obj2);

    void handleOffsetDifference(RuleTriggerData obj1, RuleTriggerData obj2);
}
