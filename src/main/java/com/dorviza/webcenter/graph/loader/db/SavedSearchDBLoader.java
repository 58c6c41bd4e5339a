/*
 * Loads saved searches by name or ID, limited to those accessible to the current operator's user
 * ID, and loads the visibility entries of a search. Unlike the other loaders, it does not extend
 * AbstractDBLoader and declares its own ctx. Each lookup fills a new SavedSearch and passes it,
 * with the injected filter, through BaseObjectPredicates.filter, which decides the Optional
 * returned.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityDB;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.Optional;
import java.util.function.Predicate;

public class SavedSearchDBLoader implements ISavedSearchLoader {

    @Inject
    private AppContext ctx;

    /**
     * With optional injection, Guice leaves this field null when no Predicate binding exists, and
     * it is then passed on as null.
     */
    @Inject(optional = true)
    private Predicate<BaseObject> filter;

    @Inject
    private SavedSearchDB db;

    @Inject
    private SavedSearchVisibilityDB visibilityDB;

    @Inject
    protected Operator operator;

    SearchConfigAPI configApiInstance = null;

    @Override
    public Collection<SavedSearchVisibility> loadSavedSearchVisibility(SavedSearch search) {
        // A new vector is filled, and the search's visibility list is replaced only after the load
        // succeeds.
        Vector<SavedSearchVisibility> visibilities = new Vector<>();

        try {
            visibilityDB.loadListBySavedSearchID(ctx, search.getObjectID(), visibilities);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        search.setSavedSearchVisibility(visibilities);
        return visibilities;
    }

    @Override
    public Optional<SavedSearch> loadKey(String key) {
        try {
            SavedSearch savedSearch = new SavedSearch();
            // The operator's user ID takes part in the lookup, so which search is found depends on
            // the calling user.
            db.loadAccessibleSavedSearchByName(ctx, key, operator.getUserID(), savedSearch);
            return BaseObjectPredicates.filter(savedSearch, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<SavedSearch> loadId(String id) {
        try {
            SavedSearch savedSearch = new SavedSearch();
            db.loadAccessibleSavedSearchById(ctx, id, operator.getUserID(), savedSearch);
            return BaseObjectPredicates.filter(savedSearch, filter);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
