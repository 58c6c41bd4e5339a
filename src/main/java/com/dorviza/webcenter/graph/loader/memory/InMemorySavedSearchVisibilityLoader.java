/*
 * Serves saved-search visibility entries from the in-memory data model under the
 * SAVED_SEARCH_VISIBILITY type and finds them by way of the parent saved search.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class InMemorySavedSearchVisibilityLoader extends InMemoryLoader<SavedSearchVisibility> implements ISavedSearchVisibilityLoader {

    @Override
    public List<SavedSearchVisibility> loadBySavedSearch(String savedSearchId) {

        // An unknown saved-search ID yields an empty list rather than an error.
        Optional<SavedSearch> opt = datamodel.getByID(EntityType.SAVED_SEARCH, savedSearchId);
        // The raw List cast lets the getter's result be returned as List<SavedSearchVisibility>,
        // and no element types are checked.
        return (List) opt.map(SavedSearch::getSavedSearchVisibility).orElse(Collections.emptyList());
    }

    @Override
    protected EntityType getType() {
        return EntityType.SAVED_SEARCH_VISIBILITY;
    }
}
