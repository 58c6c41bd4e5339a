package com.dorviza.webcenter.graph.versionhandler;

import com.dorviza.webcenter.graph.ResolvedEntityGraph;

import java.util.HashSet;

/**
 * Brings a ResolvedEntityGraph read from JSON to the shape the current version works with. A
 * graph written by an earlier version lacks the fields added since; the readers of those fields
 * expect a value, so the missing ones get their empty form here.
 */
public final class ResolvedEntityGraphVersionAdapter {

	private ResolvedEntityGraphVersionAdapter() {
	}

	public static void normalizeToCurrentVersion(ResolvedEntityGraph graph) {
		// Graphs exported before automatic exclusion existed carry no such set; the importer and
		// the comparison stream over it.
		if (graph.getAutoExcludedReferences() == null) {
			graph.setAutoExcludedReferences(new HashSet<>());
		}
	}
}
