package com.dorviza.webcenter.graph;

/**
 * The body of the dependency viewer's compare call: the graph of another configuration (an
 * export) to compare with this system, and whether the binary differences are explained too.
 */
public class CompareRequest {

	private ResolvedEntityGraph graph;
	private boolean debug;

	public ResolvedEntityGraph getGraph() {
		return graph;
	}

	public boolean isDebug() {
		return debug;
	}
}
