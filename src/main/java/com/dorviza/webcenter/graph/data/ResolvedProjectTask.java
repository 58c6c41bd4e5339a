package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.ProjectWcTask;

/**
 * A task loaded for the graph with its full setup.
 */
public class ResolvedProjectTask extends ProjectWcTask {
	private static final long serialVersionUID = 1L;
}
