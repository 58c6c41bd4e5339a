/*
 * Compares two lists of projects, passing the project name as the key getter and PROJECT as the
 * entity type, and builds a ProjectComparison for each pair the base list comparison asks for.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.Project;

import java.util.List;

public class ProjectListComparison extends ConfigListComparison<Project> {

	public ProjectListComparison(List<Project> source, List<Project> target) {
		super(source, target, Project::getName, EntityType.PROJECT);
	}

	@Override
	protected DifferenceCollection createDifferences() {
		// Adds the project field keys shared with AbstractProjectComparison after the base setup.
		DifferenceCollection coll = super.createDifferences();
		coll.addFields(AbstractProjectComparison.fields);
		return coll;
	}

	@Override
	protected ConfigComparison<Project> getComparison(Project source, Project target) {
		return new ProjectComparison(source, target);
	}

}
