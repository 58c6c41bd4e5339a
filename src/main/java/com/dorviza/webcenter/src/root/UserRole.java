/*
 * Holds one role assignment as a user ID and a role definition ID, empty strings until set;
 * setters flag it modified, and clear and copy extend the base versions with both fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A role definition assigned to a user (table User_Roles).
 */
public class UserRole extends BaseObject implements Serializable {

	protected String _UserID = "";
	protected String _RoleDefinitionID = "";

	public UserRole() {
	}

	@Override
	public void clear() {
		super.clear();
		_UserID = "";
		_RoleDefinitionID = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		// A base of another type copies only the inherited state and leaves these two fields as
		// they were.
		if (base instanceof UserRole) {
			UserRole other = (UserRole) base;
			_UserID = other._UserID;
			_RoleDefinitionID = other._RoleDefinitionID;
		}
	}

	public String getUserID() {
		return _UserID;
	}

	public void setUserID(String value) {
		_UserID = value;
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
