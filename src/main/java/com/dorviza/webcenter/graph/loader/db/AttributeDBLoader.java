/*
 * Loads global attributes by ID or by name, each time filling a fresh Attribute through the
 * injected AttributeDB and handing it to the inherited loadId and loadKey.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Loader for global Webcenter attribute data. Handles the loading from the database
 */
public class AttributeDBLoader extends AbstractDBLoader<Attribute> implements IAttributeLoader {
    
    /**
     * Database access object for attributes
     */
    @Inject
    private AttributeDB db; 
    
    @Override
    protected Attribute loadById(String id) throws SQLException {
        // A new instance per call keeps results from sharing state. The method returns it as is,
        // with no check here on whether db.load found a row.
        Attribute result = new Attribute();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected Attribute loadByKey(String key) throws SQLException {
        Attribute result = new Attribute();
        db.loadByName(ctx, key, result, false);
        return result;
    }
    
}
