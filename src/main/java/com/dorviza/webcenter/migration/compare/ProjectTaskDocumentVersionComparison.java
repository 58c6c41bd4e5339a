package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;

import java.util.Collection;
import java.util.Collections;

/**
 * Documents of two tasks are paired by their document version id, which is all a task document
 * holds besides its task and project, so a paired one is equal; one on one side only is local or
 * remote.
 */
public class ProjectTaskDocumentVersionComparison extends ConfigComparison<ProjectWcTaskDoc> {

	public static final Collection<String> fields = Collections.emptyList();

	public ProjectTaskDocumentVersionComparison(ProjectWcTaskDoc source, ProjectWcTaskDoc target) {
		super(source, target);
	}

	@Override
	public void compare(ProjectWcTaskDoc obj1, ProjectWcTaskDoc obj2) {
	}
}
