/*
 * Loads saved-search visibility entries. Key lookups simply delegate to ID lookups, and entries
 * can also be fetched for one saved search.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;

import java.util.List;
import java.util.Optional;

public interface ISavedSearchVisibilityLoader extends IEntityLoader<SavedSearchVisibility> {

    @Override
    default Optional<SavedSearchVisibility> loadKey(String key) {
        return loadId(key);
    }

    List<SavedSearchVisibility> loadBySavedSearch(String savedSearchId);
}
