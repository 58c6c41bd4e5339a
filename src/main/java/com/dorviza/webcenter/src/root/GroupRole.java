/*
 * Holds one pairing of a group id with a role definition id, on top of the state kept by
 * BaseObject. clear and copy call the superclass first and then reset or take over the two ids.
 * Both setters raise _Modified.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role definition assigned to a group (table Group_Roles).
 */
public class GroupRole extends BaseObject implements Serializable {

	protected String _GroupID = "";
	protected String _RoleDefinitionID = "";

	public GroupRole() {
	}

	@Override
	public void clear() {
		super.clear();
		_GroupID = "";
		_RoleDefinitionID = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// A source that is not a GroupRole still goes through super.copy, but this object keeps
		// its own two ids.
		if (base instanceof GroupRole) {
			GroupRole other = (GroupRole) base;
			_GroupID = other._GroupID;
			_RoleDefinitionID = other._RoleDefinitionID;
		}
	}

	public String getGroupID() {
		return _GroupID;
	}

	public void setGroupID(String value) {
		_GroupID = value;
		_Modified = true;
	}

	public String getRoleDefinitionID() {
		return _RoleDefinitionID;
	}

	public void setRoleDefinitionID(String value) {
		_RoleDefinitionID = value;
		_Modified = true;
	}

}
