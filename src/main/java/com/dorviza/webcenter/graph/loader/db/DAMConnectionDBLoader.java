package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IDAMConnectionLoader;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Loader for Digital Asset Management connections specified in Webcenter.
 * These are used to browse for content in places outside of webcenter, through
 * a repository browser.
 */
public class DAMConnectionDBLoader extends AbstractDBLoader<DAMConnection> implements IDAMConnectionLoader {
    
    /**
     * Database acces for DAM connection
     */
    @Inject
    private DAMConnectionDB db;
    
    @Override
    protected DAMConnection loadById(String id) throws SQLException {
        // The DAO fills a new instance, so the ID lookup never returns null.
        DAMConnection damConnection = new DAMConnection();
        db.load(ctx, id, damConnection);
        return damConnection;
    }

    @Override
    protected DAMConnection loadByKey(String key) throws SQLException {
        // The DAO result is passed on as returned, so a null from it means "not found".
        return db.findByName(ctx, key);
    }
}
