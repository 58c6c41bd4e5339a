package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;

/**
 * Pairs the project creation roles of a project by the role.
 */
public class ProjectCreationRolesSetupDiff extends ListDiff<ProjectCreationRolesSetup> {

	@Override
	protected Object key(ProjectCreationRolesSetup item) {
		return item.getRoleID();
	}
}
