/*
 * Binds PushThroughconfig objects to the workflowConnection handler, which builds their
 * references; the inherited indexing and import hooks do nothing.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.PushThroughconfig;

/**
 * Indexes and imports workflow connections.
 */
public class WorkflowConnectionIndexer extends NoDependencyIndexer<PushThroughconfig> {

	public WorkflowConnectionIndexer() {
		super(EntityTypes.workflowConnection);
	}
}
