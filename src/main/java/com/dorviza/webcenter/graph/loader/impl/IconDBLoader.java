/*
 * Loads icons by id or by filename, turning an empty Optional into null.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IIconLoader;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;

import java.sql.SQLException;

public class IconDBLoader extends AbstractDBLoader<Icon> implements IIconLoader
{
    private final IconDB db = new IconDB();

    /**
     * A missing id gives null through orElse rather than an empty Optional.
     */
    @Override
    protected Icon loadById(String id) throws SQLException
    {
        return db.loadByID( ctx, id ).orElse(null);
    }

    @Override
    protected Icon loadByKey(String key) throws SQLException
    {
        return db.loadByFilename( ctx, key ).orElse(null);
    }
}
