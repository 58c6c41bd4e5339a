/*
 * Keeps saved searches in the in-memory model under the SAVED_SEARCH entity type, with copying
 * delegated to SavedSearch.copy. Lookups by ID and by key go through the injected IMemoryModel,
 * and visibility settings are read straight from the saved search.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.graph.saver.ISavedSearchSaver;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Optional;

public class InMemorySavedSearchLoader extends InMemorySaver<SavedSearch> implements ISavedSearchLoader, ISavedSearchSaver {

    /**
     * The model that loadId and loadKey query, always with getType() as the entity type.
     */
    @Inject
    IMemoryModel savedSearchLoader;

    @Override
    protected EntityType getType() {
        return EntityType.SAVED_SEARCH;
    }

    @Override
    public Optional<SavedSearch> loadId(String id) {
        return savedSearchLoader.getByID(getType(), id);
    }

    @Override
    public Collection<SavedSearchVisibility> loadSavedSearchVisibility(SavedSearch search) {
        return search.getSavedSearchVisibility();
    }

    @Override
    public Optional<SavedSearch> loadKey(String key) {
        return savedSearchLoader.getByKey(getType(), key);
    }

    @Override
    protected void copy(SavedSearch source, SavedSearch target) {
        target.copy(source);
    }
}
