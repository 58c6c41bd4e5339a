/*
 * Resolves WcTaskType objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class TaskTypeLoader extends ConfigLoader<WcTaskType> {

	@Override
	protected WcTaskType loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// WcTaskTypeDB fills a new WcTaskType; if nothing was loaded, ConfigLoader sees isLoaded()
		// false and throws.
		WcTaskType tt = new WcTaskType();
		new WcTaskTypeDB().load(ctx, id, tt);
		return tt;
	}
}
