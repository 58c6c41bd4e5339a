package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Arrays;
import java.util.List;

/**
 * Saves who may see an imported saved search, pairing the entries with the existing ones by the
 * group, company and location they name.
 */
public class SavedSearchVisibilitySaver extends NestedRowSaver<SavedSearch, SavedSearchVisibility> {

    public SavedSearchVisibilitySaver() {
        super(SavedSearch::getSavedSearchVisibility, (visibility, search) -> visibility.setSavedSearchID(search.getObjectID()),
                visibility -> Arrays.asList(visibility.getGroupID(), visibility.getCompanyID(), visibility.getLocationID()));
    }

    public <T extends SavedSearch> boolean saveSavedSearchVisibilities(T savedSearch, List<SavedSearchVisibility> visibilities,
            List<SavedSearchVisibility> existingVisibilities) {
        return saveRows(savedSearch, visibilities, existingVisibilities, this);
    }
}
