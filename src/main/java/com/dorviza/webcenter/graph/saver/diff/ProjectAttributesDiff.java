package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectAttribute;

/**
 * Pairs the attribute values of a project by their attribute.
 */
public class ProjectAttributesDiff extends ListDiff<ProjectAttribute> {

	@Override
	protected Object key(ProjectAttribute item) {
		return item.getAttributeID();
	}
}
