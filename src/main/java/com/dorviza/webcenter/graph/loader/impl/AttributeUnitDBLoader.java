/*
 * Loads attribute units by id; a key is treated as an id.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;

import java.sql.SQLException;

public class AttributeUnitDBLoader extends AbstractDBLoader<AttributeUnit> implements IAttributeUnitLoader
{
    private final AttributeUnitDB db = new AttributeUnitDB();

    /**
     * Returns the freshly created object that db.load fills, never null from this method.
     */
    @Override
    protected AttributeUnit loadById(String id) throws SQLException
    {
        AttributeUnit data = new AttributeUnit();
        db.load( ctx, id, data );
        return data;
    }

    /**
     * No separate key form: loadKey("u1") and loadId("u1") run the same lookup.
     */
    @Override
    protected AttributeUnit loadByKey(String key) throws SQLException
    {
        return loadById(key);
    }
}
