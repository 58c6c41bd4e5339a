/*
 * Loads lists by id or by name.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;

import java.sql.SQLException;

public class ListDBLoader extends AbstractDBLoader<WcList> implements IListLoader
{
    private final WcListDB db = new WcListDB();

    /**
     * Fills a new WcList, so this method returns non-null.
     */
    @Override
    protected WcList loadById(String id) throws SQLException
    {
        WcList result = new WcList();
        db.load( ctx, id, result );
        return result;
    }

    /**
     * A name with no match gives null.
     */
    @Override
    protected WcList loadByKey(String key) throws SQLException
    {
        return db.findListByName( ctx, key ).orElse(null);
    }
}
