package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;

import java.util.Collection;
import java.util.Collections;

/**
 * A group with its flexible admin rights, or a role with the roles it may assign.
 */
public class ResolvedGroup extends Group {

	private Collection<FlexibleAdminRight> adminRights;
	private Collection<RoleToRoleAssignRight> assignRights;

	/**
	 * Never returns null.
	 */
	public Collection<FlexibleAdminRight> getAdminRights() {
		return adminRights == null ? Collections.emptyList() : adminRights;
	}

	public void setAdminRights(Collection<FlexibleAdminRight> adminRights) {
		this.adminRights = adminRights;
	}

	/**
	 * Never returns null.
	 */
	public Collection<RoleToRoleAssignRight> getAssignRights() {
		return assignRights == null ? Collections.emptyList() : assignRights;
	}

	public void setAssignRights(Collection<RoleToRoleAssignRight> assignRights) {
		this.assignRights = assignRights;
	}
}
