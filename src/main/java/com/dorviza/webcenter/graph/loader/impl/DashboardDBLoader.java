/*
 * Loads dashboards by id or by name.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;

import java.sql.SQLException;

public class DashboardDBLoader extends AbstractDBLoader<Dashboard> implements IDashboardLoader
{
    private final DashboardMgrDB db = new DashboardMgrDB();

    /**
     * Id lookups are fixed to the GLOBAL dashboard type, so ids of other dashboard types are not
     * requested here.
     */
    @Override
    protected Dashboard loadById(String id) throws SQLException
    {
        return db.loadDashboard( ctx, Dashboard.Type.GLOBAL, id );
    }

    /**
     * Looks the dashboard up by name; the boolean argument is passed as true.
     */
    @Override
    protected Dashboard loadByKey(String key) throws SQLException
    {
        return db.loadDashboardByName( ctx, key, true );
    }
}
