/*
 * Loads icons by id or by file name. In both cases an empty Optional from the icon table becomes
 * null, so a missing icon gives null rather than an exception.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IIconLoader;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class IconDBLoader extends AbstractDBLoader<Icon> implements IIconLoader {

    @Inject
    private IconDB db;

    @Override
    protected Icon loadById(String id) throws SQLException {
        return db.loadByID(ctx, id).orElse(null);
    }

    @Override
    protected Icon loadByKey(final String key) throws SQLException {
        return db.loadByFilename(ctx, key).orElse(null);
    }
}
