/*
 * On export, indexDependencies adds an edge from the role to its viewer workspace and to each role
 * named in its assign rights; on import, afterImportDependents rewrites those same IDs to the
 * target's. The assign rights are read only when castResolved yields a value, so otherwise only
 * the workspace step runs.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.util.IdGenerator;

/**
 * Indexes the viewer workspace of a role and the roles it may assign on export, and remaps their
 * IDs on import.
 */
public class RoleIndexer implements IIndex<Group>, IImport<Group> {

	@Override
	public EntityReference getReference(Group data) {
		return EntityTypes.role.reference(data);
	}

	@Override
	public void indexDependencies(Group data, EntityReference ref, DependencyIndexer indexer) {
		// Values not in ID format, such as an empty workspace, get no edge.
		if (IdGenerator.isIDFormat(data.getViewerWorkspace()))
			EntityTypes.workspace.linkTargetByID(ref, data.getViewerWorkspace(), indexer);
		EntityTypes.role.castResolved(data).ifPresent(role -> {
			// getAssignRights never returns null, so a role with no rights set loops zero times.
			for (RoleToRoleAssignRight right : role.getAssignRights()) {
				// Each assignee is checked on its own; a right with a non-ID value is skipped
				// while the others still get edges.
				if (IdGenerator.isIDFormat(right.getAssigneeRoleId()))
					EntityTypes.role.linkTargetByID(ref, right.getAssigneeRoleId(), indexer);
			}
		});
	}

	/**
	 * A role without a viewer workspace keeps the empty ID it has by default.
	 */
	@Override
	public void afterImportDependents(EntityReference sourceReference, Group data, DependencyImporter importer) {
		ImportUtils.convertTargetIdentifier(EntityTypes.workspace, data::getViewerWorkspace, data::setViewerWorkspace, importer, "", sourceReference);
		EntityTypes.role.castResolved(data).ifPresent(role -> {
			for (RoleToRoleAssignRight right : role.getAssignRights()) {
				// The ID is rewritten in place on each right object, so the rights collection
				// itself is kept and only its entries change.
				ImportUtils.convertTargetIdentifier(EntityTypes.role, right::getAssigneeRoleId, right::setAssigneeRoleId, importer, "", sourceReference);
			}
		});
	}
}
