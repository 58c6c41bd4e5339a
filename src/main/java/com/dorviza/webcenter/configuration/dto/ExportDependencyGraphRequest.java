package com.dorviza.webcenter.configuration.dto;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.List;

/**
 * The body of the dependency viewer's export-graph call: the root entities, whether the graph is
 * resolved with the entities' data and whether entities that are not found are tolerated then.
 */
public class ExportDependencyGraphRequest {

	private List<EntityReference> references;
	private boolean resolveData;
	private boolean tolerateMissingEntities;

	public List<EntityReference> getReferences() {
		return references;
	}

	public boolean isResolveData() {
		return resolveData;
	}

	public boolean isTolerateMissingEntities() {
		return tolerateMissingEntities;
	}
}
