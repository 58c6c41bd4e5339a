/*
 * Ties the generic no-dependency indexer to Workspace objects by handing it the workspace entity
 * type.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.viewer.Workspace;

/**
 * Indexes and imports viewer workspaces.
 */
public class WorkspaceIndexer extends NoDependencyIndexer<Workspace> {

	public WorkspaceIndexer() {
		super(EntityTypes.workspace);
	}
}
