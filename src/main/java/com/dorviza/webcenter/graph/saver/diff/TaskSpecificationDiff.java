package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;

/**
 * Pairs the specifications of a task by their attribute.
 */
public class TaskSpecificationDiff extends ListDiff<ProjectWcTaskSpecification> {

	@Override
	protected Object key(ProjectWcTaskSpecification item) {
		return item.getAttributeID();
	}
}
