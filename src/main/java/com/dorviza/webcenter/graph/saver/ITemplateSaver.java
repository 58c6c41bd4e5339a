/*
 * Gives template savers a default createEmpty that builds a template like an empty project: named
 * after the key, not group-managed, with a fixed manager ID.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.Template;

import java.util.Optional;

/**
 * Interface to create and save templates
 */
public interface ITemplateSaver extends IGenericProjectSaver<Template> {
	default Template createEmpty(EntityReference ref, Optional<Template> sourceData) {
		Template project = new Template();
		project.setName(ref.getKey());
		project.setIsGroupPM(false);
		project.setManagerID("00001_0000000001");
		// Unlike an empty project, the template flag is set.
		project.setIsTemplate(true);
		return project;
	}

}
