/*
 * Declares how a loader query gets ID filters: callers add one ID or a set of IDs against a column
 * descriptor, and implementations turn these into where-clauses.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.util.CollectionUtils;

import java.util.Collection;

import javax.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
interface AttributeValueLoaderCriteria {

    void addIDWhereField(String id, AttributeValueLoaderCriteriaColumn criteriaColumn);
    /**
     * An ID set is forwarded to the implementation only when CollectionUtils.checkForValue accepts
     * it, so callers may pass a nullable collection.
     */
    default void addIDSetWhereField(@Nullable Collection<String> ids, AttributeValueLoaderCriteriaColumn criteriaColumn) {
        if (CollectionUtils.checkForValue(ids)) {
            addIDSetWhereFieldImpl(ids, criteriaColumn);
        }
    }
    
    /**
     * Implementations can expect input that has already passed the check in addIDSetWhereField.
     */
    void addIDSetWhereFieldImpl(Collection<String> ids, AttributeValueLoaderCriteriaColumn criteriaColumn);
}
