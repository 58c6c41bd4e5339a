/*
 * Links a folder to the entities it refers to in a dependency graph, and rewrites those links when
 * the folder is imported. When indexing, each referenced ID that passes the ID-format check
 * becomes an edge from the folder's reference: project, LAN config, thumbnail file, and the user
 * and group IDs on its permissions. After import, the project and LAN config identifiers are
 * converted through the importer. The thumbnail file and an audit event are then handed to helpers
 * the importer supplies.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.migration.FolderThumbnailFileImporter;
import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.loader.IFolderLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

public class FolderIndexer implements IIndex<Folder>, IImport<Folder> {

	/**
	 * Injected; it must be set before indexDependencies runs, because that method loads the
	 * folder's permission rows through it on every call.
	 */
	@Inject protected IFolderLoader folderLoader;
	
	@Override
	public EntityReference getReference(Folder data) {
		return EntityTypes.folder.reference(data);
	}

	@Override
	public void indexDependencies(Folder data, EntityReference ref, DependencyIndexer indexer) {
		// A value that fails the ID-format check adds no edge. The project ID may resolve to
		// either a project or a template.
		if (IdGenerator.isIDFormat(data.getProjectID())) {
			IndexUtils.linkTargetByID(ref, data.getProjectID(), indexer, EntityTypes.project, EntityTypes.template);
		}
		if (IdGenerator.isIDFormat(data.getLanConfig())) {
			EntityTypes.workflowConnection.linkTargetByID(ref,data.getLanConfig(),indexer);
		}
		if (IdGenerator.isIDFormat(data.getThumbnailRemoteID())) {
			EntityTypes.filePointer.linkTargetByID(ref,data.getThumbnailRemoteID(), EdgeType.THUMBNAIL, indexer);
		}
		// Only permissions whose user ID passes the ID-format check are linked, one edge per
		// qualifying permission.
		for (FolderUserPermission perm:folderLoader.loadUserPermissions(data)) {
			if (IdGenerator.isIDFormat(perm.getUserID())) {
				IndexUtils.linkTargetByID(ref, perm.getUserID(), indexer, EntityTypes.user);
			}
		}
		for (FolderGroupPermission perm:folderLoader.loadGroupPermissions(data)) {
			if (IdGenerator.isIDFormat(perm.getGroupID())) {
				// Group permission IDs may resolve to either a group or a role.
				IndexUtils.linkTargetByID(ref, perm.getGroupID(), indexer, EntityTypes.group, EntityTypes.role);
			}
		}		
	}

	@Override
	public void afterImportDependents(EntityReference ref, Folder data, DependencyImporter importer) {
		// The project ID is converted with project and template as its target types, while the LAN
		// config uses the try variant with the workflow connection type.
		ImportUtils.convertTargetIdentifier(data::getProjectID, data::setProjectID, importer, "", ref, EntityType.PROJECT, EntityType.TEMPLATE);
		ImportUtils.tryConvertTargetIdentifier(EntityTypes.workflowConnection, data::getLanConfig, data::setLanConfig, importer, "", ref);
		// Runs after both identifiers have been converted, so the thumbnail import and the audit
		// event see the updated folder data.
		importer.getInstance(FolderThumbnailFileImporter.class).importFile(ref, data);
		importer.getInstance(ImportAuditStore.class).addEvent(ref, data);
	}
	
}
