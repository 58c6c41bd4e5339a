/*
 * Loads viewer workspaces for the shared loader base, by ID or by workspace name. Each lookup uses
 * a new Workspace that the DB call fills in place and that is then returned. SQL failures leave
 * through the declared throws clause.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IWorkspaceLoader;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class WorkspaceDBLoader extends AbstractDBLoader<Workspace> implements IWorkspaceLoader {

	/**
	 * The Inject annotation sits before the field's type on the line above but still applies to
	 * this field.
	 */
	private @Inject
	WorkspaceDB db;

	@Override
	protected Workspace loadById(String id) throws SQLException {
		Workspace result = new Workspace();
		db.load(ctx, id, result);
		return result;
	}

	@Override
	protected Workspace loadByKey(String key) throws SQLException {
		Workspace result = new Workspace();
		db.findWorkspaceByName(ctx, key, result);
		return result;
	}

}
