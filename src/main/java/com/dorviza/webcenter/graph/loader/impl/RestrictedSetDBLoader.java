/*
 * Loads restricted sets through RestrictedSetDB by name or by object ID. Each lookup fills a new
 * RestrictedSet in place and returns it without any further check.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.google.inject.Singleton;

import java.sql.SQLException;

/**
 * Guice keeps one instance of this loader per injector, so every caller of that injector shares
 * the same db helper.
 */
@Singleton
public class RestrictedSetDBLoader extends AbstractDBLoader<RestrictedSet> implements IRestrictedSetLoader {

    private final RestrictedSetDB db;

    public RestrictedSetDBLoader() {
        db = new RestrictedSetDB();
    }

    @Override
    protected RestrictedSet loadByKey(String key) throws SQLException {
        RestrictedSet result = new RestrictedSet();
        // The result object is returned whatever the name lookup finds, so this path never returns
        // null.
        db.findRestrictedSetByName(ctx, key, result);
        return result;
    }

    @Override
    protected RestrictedSet loadById(String objectId) throws SQLException {
        RestrictedSet result = new RestrictedSet();
        db.load(ctx, objectId, result);
        return result;
    }

}
