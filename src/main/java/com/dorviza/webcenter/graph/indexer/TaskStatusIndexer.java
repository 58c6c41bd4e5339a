/*
 * Links a task status to its icon while the dependency graph is indexed. After import, it rewrites
 * the stored icon ID through the importer and blanks the icon name when the rewritten value is not
 * in ID format.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.IdGenerator;

public class TaskStatusIndexer implements IIndex<WcStatus>, IImport<WcStatus> {

	@Override
	public EntityReference getReference(WcStatus data) {
		return EntityTypes.taskStatus.reference(data);
	}

	@Override
	public void indexDependencies(WcStatus data, EntityReference ref, DependencyIndexer indexer) {
		// Hands both the icon ID and the icon name to the icon type, with setIconID as the
		// callback through which an ID can be stored onto the status.
		EntityTypes.icon.linkTargetByIDOrTryFindByKey(ref, data.getIconID(), data.getIconName(), data::setIconID, indexer);
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, WcStatus data, DependencyImporter importer) {
		ImportUtils.convertTargetIdentifier(EntityTypes.icon, data::getIconID, iconID -> {
			data.setIconID(iconID);
			// The check runs on the value just stored by setIconID, so the name is set to an empty
			// string only when the converted identifier fails the ID-format test.
			if(!IdGenerator.isIDFormat(data.getIconID())) {
				data.setIconName("");
			}
		}, importer, sourceReference);
	}

}
