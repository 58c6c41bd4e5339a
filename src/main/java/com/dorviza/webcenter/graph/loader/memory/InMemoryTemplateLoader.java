/*
 * Holds templates through the InMemorySaver base. Insert and update both defer to the base save
 * and then call onObjectIDChange with the caller's source reference and the template's current
 * object ID.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.saver.ITemplateSaver;
import com.dorviza.webcenter.src.root.Template;
import com.google.inject.Inject;

public class InMemoryTemplateLoader extends InMemorySaver<Template> implements ITemplateLoader, ITemplateSaver {
	@Inject
	IProjectLoader projectLoader;

	@Override
	protected EntityType getType() {
		return EntityType.TEMPLATE;
	}

	@Override
	protected void copy(Template source, Template target) {
		target.copy(source);
	}

	@Override
	public Template update(EntityReference sourceReference, Template data, ImportData<Template> existing) throws Exception {
		Template result =  super.update(data, existing);
		// The object ID is read from data after the base update, so any ID the save assigned is
		// the one passed on for the source reference.
		onObjectIDChange(sourceReference, data.getObjectID(), data);
		return result;
	}
	
	@Override
	public Template insert(EntityReference sourceReference, Template data) throws Exception {
		Template result = super.insert(data);
		onObjectIDChange(sourceReference, data.getObjectID(), data);
		return result;
	}
}
