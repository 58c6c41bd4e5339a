package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectStatusesList;

/**
 * Pairs the statuses of a project by the status.
 */
public class ProjectStatusListDiff extends ListDiff<ProjectStatusesList> {

	@Override
	protected Object key(ProjectStatusesList item) {
		return item.getStatusID();
	}
}
