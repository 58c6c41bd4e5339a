/*
 * Indexes templates through the shared GenericProjectIndexer logic, supplying only the template
 * entity reference.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Template;

public class TemplateIndexer extends GenericProjectIndexer<Template> {

	@Override
	public EntityReference getReference(Template data) {
		return EntityTypes.template.reference(data);
	}


}
