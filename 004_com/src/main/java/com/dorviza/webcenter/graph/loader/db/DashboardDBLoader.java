package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.migration.db.DashboardMigrationMgrDB;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Load dashboard data from the database using the access object ('Mgr')
 */
public class DashboardDBLoader extends AbstractDBLoader<Dashboard> implements IDashboardLoader {
    
    /**
     * Accessor for global scope dashboards
     */
    @Inject
    private DashboardMigrationMgrDB db;    
    
    @Override
    protected Dashboard loadById(String id) throws SQLException {
        // ID lookup is restricted to global-scope dashboards, so a dashboard of another scope is
        // not found here.
        return db.loadDashboard(ctx, Dashboard.Type.GLOBAL, id);
    }

    @Override
    protected Dashboard loadByKey(String key) throws SQLException {
        return db.loadDashboardByName(ctx, key, true);
    }
}
