/*
 * Saves project creation role setups from a diff. An insert stores the setup under a newly
 * generated site ID, an update runs the inherited hook and then writes the source, and a removal
 * leaves storage untouched.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.saver.impl.ProjectCreationRolesSetupSaver;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

public class ProjectCreationRolesSetupDBSaver extends ProjectCreationRolesSetupSaver {

	@Inject
	protected AppContext ctx;
	@Inject
	private ProjectCreationRolesSetupDB setupDB;

	@Override
	public void onInsert(ProjectCreationRolesSetup setup) throws Exception {
		// The ID comes from the site-specific index generator and is passed to the insert
		// alongside the setup.
		String setupID = ctx.getIdGenerator().getNextProjCreationRoleSetupIndex(ctx.getSiteID());
		setupDB.insert(ctx, setupID, setup);
	}

	@Override
	public void onUpdate(ProjectCreationRolesSetup source, ProjectCreationRolesSetup existing) throws Exception {
		super.onUpdate(source, existing);
		setupDB.update(ctx, source);
	}

	@Override
	public void onRemove(ProjectCreationRolesSetup existing) throws Exception {
		// nothing to do
	}
}
