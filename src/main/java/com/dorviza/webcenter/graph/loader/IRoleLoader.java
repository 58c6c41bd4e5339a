package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;

import java.util.Collection;

public interface IRoleLoader extends IEntityLoader<Group> {

	/**
	 * Loads the roles the role may assign and sets them on the resolved role.
	 */
	Collection<RoleToRoleAssignRight> loadManagedRoles(Group role);
}
