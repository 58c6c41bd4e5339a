/*
 * Loads a group by id from the database for the configuration comparison loader base.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Loads a {@link Group} from DB.
 */
public class GroupLoader extends ConfigLoader<Group> {
    @Override
    protected Group loadFromDBByID(final AppContext ctx, final String id) throws SQLException {
        final Group group = new Group();
        // A new accessor is created on each call and fills the freshly created group in place,
        // using the given context.
        new GroupDB().load(ctx, id, group);
        return group;
    }
}
