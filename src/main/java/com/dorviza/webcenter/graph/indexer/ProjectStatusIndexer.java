/*
 * Indexes and imports custom project statuses, whose only dependency is an icon. Indexing links
 * the icon by its ID, with the icon URL as a fallback key. Importing remaps an icon ID in ID
 * format to the target system, and clears the URL when no ID remains.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Singleton;

@Singleton
public class ProjectStatusIndexer implements IIndex<CustomProjectStatus>, IImport<CustomProjectStatus> {
	
	@Override
	public EntityReference getReference(CustomProjectStatus data) {
		return EntityTypes.projectStatus.reference(data);
	}

	@Override
	public void indexDependencies(CustomProjectStatus data, EntityReference ref, DependencyIndexer indexer) {
		// The setIconID setter is passed in so that an ID resolved during linking can be written
		// back into the status.
		EntityTypes.icon.linkTargetByIDOrTryFindByKey(ref, data.getIconID(), data.getIconURL(), data::setIconID, indexer);
	}
	
	@Override
	public void afterImportDependents(EntityReference ref, CustomProjectStatus data, DependencyImporter importer) {
		/*If iconID is a real ID value, we need to convert it to either the valid ID in the target system (mapped) or set it to ""*/
		if (IdGenerator.isIDFormat(data.getIconID())) {
			ImportUtils.tryConvertTargetIdentifier(EntityTypes.icon, data::getIconID, data::setIconID, importer, ref);
			// An empty ID after conversion means the icon has no mapping, so the URL is cleared
			// too and no icon reference is left. Values not in ID format skip this block and are
			// kept unchanged.
			if (!StringUtils.checkForValue(data.getIconID())) {
				data.setIconURL("");
			}
		}
		
	}
}
