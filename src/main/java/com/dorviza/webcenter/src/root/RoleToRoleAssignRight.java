/*
 * Holds one pair of role ids, assigner and assignee, with setters that mark the object modified
 * and with clear and copy extending the base versions.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The right of one role to assign another (table Role_To_Role_Assign_Right).
 */
public class RoleToRoleAssignRight extends BaseObject implements Serializable {

	protected String _AssignerRoleId = "";
	protected String _AssigneeRoleId = "";

	public RoleToRoleAssignRight() {
	}

	/**
	 * Assigns the fields directly rather than through the setters, so this constructor does not
	 * set _Modified.
	 */
	public RoleToRoleAssignRight(String assignerRoleId, String assigneeRoleId) {
		_AssignerRoleId = assignerRoleId;
		_AssigneeRoleId = assigneeRoleId;
	}

	@Override
	public void clear() {
		super.clear();
		_AssignerRoleId = "";
		_AssigneeRoleId = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// Other BaseObject types copy only the inherited part, leaving both role ids unchanged.
		if (base instanceof RoleToRoleAssignRight) {
			RoleToRoleAssignRight other = (RoleToRoleAssignRight) base;
			_AssignerRoleId = other._AssignerRoleId;
			_AssigneeRoleId = other._AssigneeRoleId;
		}
	}

	public String getAssignerRoleId() {
		return _AssignerRoleId;
	}

	public void setAssignerRoleId(String value) {
		_AssignerRoleId = value;
		_Modified = true;
	}

	public String getAssigneeRoleId() {
		return _AssigneeRoleId;
	}

	public void setAssigneeRoleId(String value) {
		_AssigneeRoleId = value;
		_Modified = true;
	}

}
