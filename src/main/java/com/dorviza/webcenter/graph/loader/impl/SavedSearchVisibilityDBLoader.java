/*
 * Loads saved search visibility entries through SavedSearchVisibilityDB, either one at a time by
 * object ID under the AbstractDBLoader contract or as the whole list for one saved search.
 * SavedSearchDBLoader reaches the list form through the ISavedSearchVisibilityLoader interface.
 * Both forms share the single db helper and the inherited ctx.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SavedSearchVisibilityDBLoader extends AbstractDBLoader<SavedSearchVisibility> implements ISavedSearchVisibilityLoader {

    private final SavedSearchVisibilityDB db;

    public SavedSearchVisibilityDBLoader() {
        db = new SavedSearchVisibilityDB();
    }

    @Override
    protected SavedSearchVisibility loadById(String objectId) throws SQLException {
        SavedSearchVisibility result = new SavedSearchVisibility();
        db.load(ctx, objectId, result);
        return result;
    }

    @Override
    protected SavedSearchVisibility loadByKey(String key) throws SQLException {
        // There is no separate key lookup, so the key is treated as an object ID and handled by
        // loadById.
        return loadById(key);
    }

    @Override
    public List<SavedSearchVisibility> loadBySavedSearch(String savedSearchId) {
        try {
            List<SavedSearchVisibility> result = new ArrayList<>();
            db.loadListBySavedSearchID(ctx, savedSearchId, result);
            return result;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
