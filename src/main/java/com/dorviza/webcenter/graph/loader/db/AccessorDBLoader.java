/*
 * Loads accessors for the graph by ID or by name through the injected AccessorDB. The inherited
 * loadId and loadKey add the filter and the SQL error wrapping.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Load Accessor data
 */
public class AccessorDBLoader extends AbstractDBLoader<Accessor> implements IAccessorLoader {
    
    /**
     * DB accessor
     */
    @Inject
    private AccessorDB db;
    
    @Override
    public Accessor loadByKey(String key) throws SQLException {
        // A name with no matching accessor gives null rather than an empty Optional.
        return db.findAccessorByName(ctx, key, false).orElse(null);
    }

    @Override
    protected Accessor loadById(String id) throws SQLException {
        return db.load(ctx, id);
    }
    
}
