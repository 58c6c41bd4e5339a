/*
 * Loads restricted sets by name or by id through one RestrictedSetDB. Each call passes a fresh
 * RestrictedSet for the database layer to fill and returns it in an Optional only if isLoaded
 * shows it was populated, otherwise empty. A SQLException is converted to a
 * WebCenterRemoteException with the unknown-SQL tag, while other runtime exceptions pass through
 * unchanged.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.Optional;

@Singleton
public class DefaultRestrictedSetLoader implements IRestrictedSetLoader {

    private final RestrictedSetDB db = new RestrictedSetDB();

    @Override
    public Optional<RestrictedSet> loadKey(AppContext ctx, String key) {
        RestrictedSet result = new RestrictedSet();
        try {
            // The name lookup uses findRestrictedSetByName, while id lookup below uses load, and
            // both handle a miss the same way.
            db.findRestrictedSetByName(ctx, key, result);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }

    @Override
    public Optional<RestrictedSet> loadId(AppContext ctx, String id) {
        RestrictedSet result = new RestrictedSet();
        try {
            db.load(ctx, id, result);

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }
}
