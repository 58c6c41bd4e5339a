/*
 * Wraps a saved search being imported together with its visibility entries and project statuses.
 * Equality and hashing both follow the saved search's name ignoring case, so imports named My Jobs
 * and my jobs count as one item.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.List;
import java.util.Vector;

public class ImportSavedSearch extends ImportObject {

    private static final long serialVersionUID = 7526472295623776148L;

    private SavedSearch savedSearch;

    private Vector<SavedSearchVisibilityView> visibilityList;
    private List<ImportProjectStatus> projectStatusesList;

    /**
     * Starts with an empty SavedSearch and an empty visibility Vector of initial capacity 5; the
     * project-status list stays null until it is set.
     */
    public ImportSavedSearch() {
        super();
        this.savedSearch = new SavedSearch();
        this.visibilityList = new Vector<SavedSearchVisibilityView>(5);
    }

    /**
     * A null argument is ignored and the current saved search is kept.
     */
    public void setSavedSearch(SavedSearch obj) {
        if (obj != null) {
            this.savedSearch = obj;
        }
    }

    public SavedSearch getSavedSearch() {
        return this.savedSearch;
    }

    public void setVisibilityList(Vector<SavedSearchVisibilityView> visList) {
        this.visibilityList = visList;
    }

    public Vector<SavedSearchVisibilityView> getVisibilityList() {
        return this.visibilityList;
    }

    public void setProjectStatusList(List<ImportProjectStatus> projStatusList) {
        this.projectStatusesList = projStatusList;
    }

    public List<ImportProjectStatus> getProjectStatusList() {
        return this.projectStatusesList;
    }

    @Override
    public boolean equals(Object importSavedSearch) {
        // is it the same object?
        if (importSavedSearch == this) {
            return true;
        }
        // is object == null ?
        if (importSavedSearch == null) {
            return false;
        }
        // is this an ImportSavedSearch ?
        if (!(importSavedSearch instanceof ImportSavedSearch)) {
            return false;
        }

        // if the saved searches (from both import saved search objects) are not null and have the same name then the
        // objects can be considered the same, otherwise the objects are definitely different
        ImportSavedSearch targetObj = (ImportSavedSearch) importSavedSearch;
        SavedSearch targetobjSS = targetObj.getSavedSearch();
        // Only the saved-search names are compared, ignoring case; visibility and project statuses
        // play no part.
        if (this.savedSearch != null && targetobjSS != null) {
            return this.savedSearch.getName().equalsIgnoreCase(targetobjSS.getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (this.savedSearch != null) {
            // Lower-casing before hashing keeps this consistent with the case-insensitive equals:
            // My Jobs and my jobs both hash as my jobs.
            return this.savedSearch.getName().toLowerCase().hashCode();
        } else {
            // Fixed value used when no saved search is held.
            return (42);
        }
    }
}
