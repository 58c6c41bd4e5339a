/*
 * Compares two saved searches as a fixed run of checks whose reporting is left to the abstract
 * handlers an implementation supplies. compare first calls the name handler, then runs each
 * property check on its own, so one call can fire several handlers. Last, it passes both
 * visibility collections to CollectionUtils with the key function and the per-entry callback.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Objects;
import java.util.Optional;

/**
 * Compares two saved searches: criteria, scope, smart name context, conditional formatting, type
 * and, paired by their key, the visibility entries.
 */
public interface SavedSearchComparator extends ConfigurationComparator<SavedSearch> {

    @Override
    default void compare(SavedSearch obj1, SavedSearch obj2) {
        handleSourceSavedSearchName();
        // Two null criteria count as equal, while a null on one side only is a difference. The
        // handler also receives both criteria strings.
        if (!Objects.equals(obj1.getXmlCriteria(), obj2.getXmlCriteria())) {
            handleXmlCriteriaDifference(obj1, obj2, obj1.getXmlCriteria(), obj2.getXmlCriteria());
        }
        // Scope type is compared with != rather than equals, unlike criteria and type.
        if (obj1.getScopeType() != obj2.getScopeType()) {
            handleScopeTypeDifference(obj1, obj2);
        }
        if (obj1.isSmartNameContext() != obj2.isSmartNameContext()) {
            handleSmartNameContextDifference(obj1, obj2);
        }
        if (obj1.hasConditionalFormatting() != obj2.hasConditionalFormatting()) {
            handleConditionalFormattingDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getType(), obj2.getType())) {
            handleTypeDifference(obj1, obj2);
        }
        // The method reference calls compareVisibility on this object, so an override in an
        // implementation takes effect here.
        CollectionUtils.compareCollections(obj1.getSavedSearchVisibility(), obj2.getSavedSearchVisibility(),
                SavedSearchVisibility::generateKey, this::compareVisibility);
    }

    /**
     * Called once per comparison, before the differences.
     */
    void handleSourceSavedSearchName();

    void handleXmlCriteriaDifference(SavedSearch obj1, SavedSearch obj2, String config1, String config2);

    void handleScopeTypeDifference(SavedSearch obj1, SavedSearch obj2);

    void handleSmartNameContextDifference(SavedSearch obj1, SavedSearch obj2);

    void handleConditionalFormattingDifference(SavedSearch obj1, SavedSearch obj2);

    void handleTypeDifference(SavedSearch obj1, SavedSearch obj2);

    /**
     * One visibility entry paired by key; either side may be empty. Ignored unless overridden.
     */
    default void compareVisibility(Optional<SavedSearchVisibility> obj1, Optional<SavedSearchVisibility> obj2) {
    }
}
