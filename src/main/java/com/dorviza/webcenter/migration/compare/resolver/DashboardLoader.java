/*
 * Resolves Dashboard objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class DashboardLoader extends ConfigLoader<Dashboard> {

	@Override
	protected Dashboard loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// DashboardDB fills a new Dashboard; if nothing was loaded, ConfigLoader sees isLoaded()
		// false and throws.
		Dashboard dash = new Dashboard();
		new DashboardDB().load(ctx, id, dash);
		return dash;
	}
}
