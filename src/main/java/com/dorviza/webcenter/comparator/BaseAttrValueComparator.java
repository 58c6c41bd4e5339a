package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Objects;

/**
 * Because almost all objects have attribute values, it makes sense to define a custom BaseAttrValueComparator to be
 * used by these objects.
 *
 */
public interface BaseAttrValueComparator<T extends BaseAttrValue> extends ConfigurationComparator<T> {

    /**
     * Perform a comparison for the given source and target objects, calling other interface methods as required.
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    @Override
    default void compare(T obj1, T obj2) {
        // Each property is checked on its own, in this order. One pair can trigger several
        // handlers, and a handler never stops the later checks.
        if (!Objects.equals(obj1.getAttributeID(), obj2.getAttributeID())) {
            handleAttributeDifference(obj1, obj2);
        }
        if (obj1.getAttrValueType() != obj2.getAttrValueType()) {
            handleAttributeValueTypeDifference(obj1, obj2);
        }
        // The owner comes from getOwnerId, so each implementation decides which ID counts as the
        // owner.
        if (!Objects.equals(getOwnerId(obj1), getOwnerId(obj2))) {
            handleOwnerDifference(obj1, obj2);
        }
        if (obj1.getUsesXmlValue() != obj2.getUsesXmlValue()) {
            handleUsesXmlValueDifference(obj1, obj2);
        }
        // Values are compared in string form. Two null strings count as equal.
        if (!Objects.equals(obj1.getValueAsString(), obj2.getValueAsString())) {
            handleStringValueDifference(obj1, obj2);
        }
    }

    /**
     * Get the owner ID for the attribute value
     *
     * @param obj the attribute value to check
     * @return the owner ID
     */
    String getOwnerId(T obj);

    /**
     * Actions to perform when a different attribute ID is found
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleAttributeDifference(T obj1, T obj2);

    /**
     * Actions to perform when a different attribute value type is found
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleAttributeValueTypeDifference(T obj1, T obj2);

    /**
     * Actions to perform when a different XML value usage is found
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleUsesXmlValueDifference(T obj1, T obj2);

    /**
     * Actions to perform when a different attribute string value is found
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleStringValueDifference(T obj1, T obj2);

    /**
     * Actions to perform when a different owner ID is found
     *
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleOwnerDifference(T obj1, T obj2);
}
