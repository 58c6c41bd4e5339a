package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.ProjectStatusesList;

/**
 * A project status value as the configuration migration loads it into an entity graph and reads it
 * back from the graph JSON.
 */
public class ResolvedProjectStatusesList extends ProjectStatusesList {
	private static final long serialVersionUID = 1L;
}
