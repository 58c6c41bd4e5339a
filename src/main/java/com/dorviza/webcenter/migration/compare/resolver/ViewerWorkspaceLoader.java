/*
 * Resolves viewer Workspace objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceDB;

import java.sql.SQLException;

public class ViewerWorkspaceLoader extends ConfigLoader<Workspace> {

	@Override
	protected Workspace loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// WorkspaceDB fills a new Workspace; if nothing was loaded, ConfigLoader sees isLoaded()
		// false and throws an exception.
		Workspace workspace = new Workspace();
		new WorkspaceDB().load(ctx, id, workspace);
		return workspace;
	}
}
