/*
 * Loads accessors by id, or by name when given a key.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;

import java.sql.SQLException;

public class AccessorDBLoader extends AbstractDBLoader<Accessor> implements IAccessorLoader
{
    private final AccessorDB db = new AccessorDB();

    /**
     * Declared public, so a direct call returns the raw row without the predicate or the
     * SQLException wrapping applied by loadKey. A missing name becomes null through orElse.
     */
    @Override
    public Accessor loadByKey(String key) throws SQLException
    {
        return db.findAccessorByName( ctx, key, false ).orElse(null);
    }

    @Override
    protected Accessor loadById(String id) throws SQLException
    {
        return db.load(ctx, id);
    }
}
