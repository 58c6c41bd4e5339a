/*
 * Loads restricted sets by ID or name, and loadValues fetches a set's values and stores them on
 * it. Both lookups return a new, filled RestrictedSet and never null.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Guice creates one instance per injector, so the injected db and the inherited ctx are shared by
 * every caller.
 */
@Singleton
public class RestrictedSetDBLoader extends AbstractDBLoader<RestrictedSet> implements IRestrictedSetLoader {
    @Inject
    private RestrictedSetDB db;

    @Override
    protected RestrictedSet loadByKey(String key) throws SQLException {
        RestrictedSet result = new RestrictedSet();
        // The name lookup is wrapped by wrapNoReturn instead of letting SQLException escape.
        // result is returned even when nothing matched.
        WebCenterRemoteException.wrapNoReturn(() -> db.findRestrictedSetByName(ctx, key, result));
        return result;
    }

    @Override
    protected RestrictedSet loadById(String id) throws SQLException {
        RestrictedSet result = new RestrictedSet();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    public void loadValues(RestrictedSet data) {
        Vector<RestrictedSetValue> result = new Vector<>();

        try {
            db.loadValues(ctx, data.getObjectID(), result);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        // The values list is replaced only after a successful load.
        data.setValuesList(result);
    }
}
