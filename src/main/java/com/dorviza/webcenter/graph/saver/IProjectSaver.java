/*
 * Gives project savers a default createEmpty for a project named after the reference key.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.Project;

import java.util.Optional;

/**
 * Interface to create and save projects
 */
public interface IProjectSaver extends IGenericProjectSaver<Project> {

	default Project createEmpty(EntityReference ref, Optional<Project> sourceData) {
		Project project = new Project();
		project.setName(ref.getKey());
		// A new project is not group-managed and gets a fixed manager ID.
		project.setIsGroupPM(false);
		project.setManagerID("00001_0000000001");
		return project;
	}

}
