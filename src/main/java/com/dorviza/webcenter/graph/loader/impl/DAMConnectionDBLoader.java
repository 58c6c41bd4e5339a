/*
 * Loads DAM connections by id or by name.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IDAMConnectionLoader;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;

import java.sql.SQLException;

public class DAMConnectionDBLoader extends AbstractDBLoader<DAMConnection> implements IDAMConnectionLoader
{
    private final DAMConnectionDB db = new DAMConnectionDB();

    /**
     * Fills a new object, so this method returns non-null.
     */
    @Override
    protected DAMConnection loadById(String id) throws SQLException
    {
        DAMConnection damConnection = new DAMConnection();
        db.load( ctx, id, damConnection );
        return damConnection;
    }

    /**
     * Returns whatever findByName gives, which may differ from the id path in that no empty object
     * is created here.
     */
    @Override
    protected DAMConnection loadByKey(String key) throws SQLException
    {
        return db.findByName( ctx, key );
    }
}
