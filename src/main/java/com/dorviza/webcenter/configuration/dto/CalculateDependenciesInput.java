package com.dorviza.webcenter.configuration.dto;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.List;

/**
 * The body of the dependency viewer's calculate call: the entities whose dependencies are asked.
 */
public class CalculateDependenciesInput {

	private List<EntityReference> references;

	public List<EntityReference> getReferences() {
		return references;
	}
}
