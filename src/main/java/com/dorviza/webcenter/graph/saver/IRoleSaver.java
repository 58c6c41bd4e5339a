/*
 * Saving rules for roles, which are stored as Group objects. createEmpty builds one through
 * EntityTypes.role, and onObjectIDChange rewrites assignee role IDs. The single-argument update
 * and insert throw UnsupportedOperationException unless overridden.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;

import java.util.Optional;

/**
 * Interface to create and save roles
 */
public interface IRoleSaver extends IEntitySaver<Group> {

	default void onObjectIDChange(EntityReference sourceReference, String newId, Group data) {
		// The group is passed through EntityTypes.role.safeCastResolved to reach its assign
		// rights; each assignee role ID goes to ImportUtils.updateIdField with the source
		// reference and newId.
		for (RoleToRoleAssignRight right : EntityTypes.role.safeCastResolved(data).getAssignRights()) {
			ImportUtils.updateIdField(sourceReference, newId, right::getAssigneeRoleId, right::setAssigneeRoleId);
		}
	}

	default Group createEmpty(EntityReference ref, Optional<Group> sourceData) {
		Group result = EntityTypes.role.newInstance();
		result.setName(ref.getKey());
		return result;
	}

	@Override
	default Group update(Group data, ImportData<Group> existing) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	default Group insert(Group data) throws Exception {
		throw new UnsupportedOperationException();
	}
}
