/*
 * Overrides makeItem so that dashboards created through it are the instances that
 * EntityTypes.dashboard produces.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.graph.EntityTypes;

public class DashboardMigrationMgrDB extends DashboardMgrDB {
    protected Dashboard makeItem() {
        return EntityTypes.dashboard.newInstance();
    }
}
