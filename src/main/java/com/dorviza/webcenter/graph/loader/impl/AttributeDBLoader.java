/*
 * Loads attributes by id or by name into a freshly created Attribute.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;

import java.sql.SQLException;

public class AttributeDBLoader extends AbstractDBLoader<Attribute> implements IAttributeLoader
{
    private final AttributeDB db = new AttributeDB();

    /**
     * Returns the new object whatever db.load wrote into it, so this method itself never returns
     * null.
     */
    @Override
    protected Attribute loadById(String id) throws SQLException
    {
        Attribute result = new Attribute();
        db.load( ctx, id, result );
        return result;
    }

    /**
     * Key lookups go by attribute name and fill a new object the same way.
     */
    @Override
    protected Attribute loadByKey(String key) throws SQLException
    {
        Attribute result = new Attribute();
        db.loadByName( ctx, key, result );
        return result;
    }
}
