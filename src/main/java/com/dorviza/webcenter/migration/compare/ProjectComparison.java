/*
 * Compares two Project entities using only the behavior inherited from AbstractProjectComparison.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.Project;

public class ProjectComparison extends AbstractProjectComparison<Project> {

	public ProjectComparison(Project source, Project target) {
		super(source, target);
	}

}
