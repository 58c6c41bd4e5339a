/*
 * Loads saved searches from SavedSearchDB without AbstractDBLoader, so it holds its own injected
 * context and optional filter. Both lookups fill a fresh SavedSearch, pass it with the filter to
 * BaseObjectPredicates.filter and return the resulting Optional. A SQLException becomes a
 * WebCenterRemoteException tagged UNKNOWNSQLEXCEPTION_TAG. Visibility entries are not read here
 * but through the injected ISavedSearchVisibilityLoader.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class SavedSearchDBLoader implements ISavedSearchLoader {

    @Inject
    private AppContext ctx;

    /**
     * Because the injection is optional, Guice leaves this field null when no
     * Predicate<BaseObject> binding exists, and the null is then passed on to
     * BaseObjectPredicates.filter.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    @Inject
    private ISavedSearchVisibilityLoader visibilityLoader;

    private final SavedSearchDB db;

    public SavedSearchDBLoader() {
        db = new SavedSearchDB();
    }

    public Optional<SavedSearch> loadByKey(String key) {
        try {
            SavedSearch result = new SavedSearch();
            // The name lookup searches only global saved searches, whereas the ID lookup loads by
            // object ID with no such scope.
            db.findGlobalSavedSearchByName(ctx, key, result);
            return BaseObjectPredicates.filter(result, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public Optional<SavedSearch> loadById(String objectId) {
        try {
            SavedSearch result = new SavedSearch();
            db.load(ctx, objectId, result);
            return BaseObjectPredicates.filter(result, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * The saved search's ID is passed to the visibility loader unchanged.
     */
    public List<SavedSearchVisibility> loadSavedSearchVisibility(String objectID) {
        return visibilityLoader.loadBySavedSearch(objectID);
    }

}
