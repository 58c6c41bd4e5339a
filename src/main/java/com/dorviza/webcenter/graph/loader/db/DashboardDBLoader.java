package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.dal.dashboard.CategoryDashboardDB;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import java.util.Collection;
import java.util.List;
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

    @Inject
    private CategoryDashboardDB categoryDashboardDB;
    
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

    /**
     * The category links of the dashboard, also set on it when it is a resolved dashboard.
     */
    @Override
    public Collection<CategoryDashboard> loadCategories(Dashboard dashboard) {
        List<CategoryDashboard> result = categoryDashboardDB.getByDashboardId(dashboard.getObjectID()).stream()
                .map(CategoryDBLoader::withoutNames)
                .toList();
        EntityTypes.dashboard.castResolved(dashboard).ifPresent(resolved -> resolved.setCategories(result));
        return result;
    }
}
