/*
 * Loads dashboard scripts by ID or by name from the QueryDSL-based DashboardScriptDB for the
 * graph.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.graph.loader.IDashboardScriptLoader;
import com.google.inject.Inject;

/**
 * Database accessor for dashboard scripts
 */
public class DashboardScriptDBLoader extends AbstractQueryDSLDBLoader<DashboardScript> implements IDashboardScriptLoader {
    
    /**
     * QueryDSL access wrapper
     */
    @Inject
    private DashboardScriptDB db;
    
    @Override
    protected DashboardScript loadById(String id) {
        // An empty Optional becomes null because the base loadId and loadKey rewrap the result
        // with Optional.ofNullable before filtering.
        return db.loadByID(id).orElse(null);
    }

    @Override
    protected DashboardScript loadByKey(String key) {
        return db.loadByName(key).orElse(null);
    }    
}
