/*
 * Loads a restricted set by id from the database for the configuration comparison loader base.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Loads a {@link RestrictedSet} from DB.
 */
public class RestrictedSetLoader extends ConfigLoader<RestrictedSet> {
    @Override
    protected RestrictedSet loadFromDBByID(final AppContext ctx, final String id) throws SQLException {
        final RestrictedSet rs = new RestrictedSet();
        // A new accessor is created per call and fills the freshly created restricted set in
        // place, using the caller's context, so no state is shared between lookups.
        new RestrictedSetDB().load(ctx, id, rs);
        return rs;
    }
}
