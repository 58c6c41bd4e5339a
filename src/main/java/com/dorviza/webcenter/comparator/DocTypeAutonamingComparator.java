package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.DocTypeAutonaming;

import java.util.Objects;

/**
 * Interface to compare doc type autonaming settings.
 *
 */
public interface DocTypeAutonamingComparator extends ConfigurationComparator<DocTypeAutonaming> {

    /**
     * Perform a comparison for the given source and target objects, calling other
     * interface methods as required.
     *
     * @param obj1            the first object
     * @param obj2            the second object
     */
    @Override
    default void compare(DocTypeAutonaming obj1, DocTypeAutonaming obj2) {
        // Each setting is checked on its own, so one pair can trigger several handlers. Prefix and
        // suffix are compared null-safely.
        if (!Objects.equals(obj1.getPrefix(), obj2.getPrefix())) {
            handlePrefixDifference(obj1, obj2);
        }
        // The counter length is compared with !=.
        if (obj1.getCounterLength() != obj2.getCounterLength()) {
            handleCounterLengthDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getSuffix(), obj2.getSuffix())) {
            handleSuffixDifference(obj1, obj2);
        }
        // The scope is compared with !=, not equals.
        if (obj1.getAutoNameScope() != obj2.getAutoNameScope()) {
            handleScopeDifference(obj1, obj2);
        }
        // The category ID and both task type IDs are compared null-safely. Two missing IDs count
        // as equal.
        if (!Objects.equals(obj1.getCategoryID(), obj2.getCategoryID())) {
            handleCategoryIDDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStartTaskNewTaskTypeID(), obj2.getStartTaskNewTaskTypeID())) {
            handleStartTaskNewTaskTypeIDDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStartTaskVersionTaskTypeID(), obj2.getStartTaskVersionTaskTypeID())) {
            handleStartTaskVersionTaskTypeIDDifference(obj1, obj2);
        }
    }

    /**
     * Handle differences in autoname prefix
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handlePrefixDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in autoname counter length
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleCounterLengthDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in autoname suffix
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleSuffixDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in autoname scope
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleScopeDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in autoname category ID
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleCategoryIDDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in task type ID for new task
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleStartTaskNewTaskTypeIDDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);

    /**
     * Handle differences in task type ID for version task
     * @param obj1 the first object
     * @param obj2 the second object
     */
    void handleStartTaskVersionTaskTypeIDDifference(DocTypeAutonaming obj1, DocTypeAutonaming obj2);


}
