/*
 * Links an icon to its stored file and imports that file after the icon's dependents are imported.
 * Indexing adds a FILE edge to the file pointer only when the pointer ID passes
 * IdGenerator.isIDFormat. Import hands the icon and its source reference to IconFileImporter.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.migration.IconFileImporter;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.util.IdGenerator;

public class IconIndexer implements IIndex<Icon>, IImport<Icon> {

	@Override
	public EntityReference getReference(Icon data) {
		return EntityTypes.icon.reference(data);
	}

	@Override
	public void indexDependencies(Icon data, EntityReference ref, DependencyIndexer indexer) {
		if (IdGenerator.isIDFormat(data.getFilePointerID())) {
			EntityTypes.filePointer.linkTargetByID(ref, data.getFilePointerID(), EdgeType.FILE, indexer);
		}
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, Icon data, DependencyImporter importer) {
		// The file importer is obtained from the dependency importer on each call rather than
		// injected.
		importer.getInstance(IconFileImporter.class).importFile(sourceReference, data);
	}
	
}
