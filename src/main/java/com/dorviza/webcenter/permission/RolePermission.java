/*
 * Holds a user's four role flags and ranks them into one permission level, from 0 for a regular
 * user to 3 for an admin.
 */
package com.dorviza.webcenter.permission;

public class RolePermission {
	boolean _isAdmin		   = false;
	boolean _isPM		   = false;
	boolean _isProjectCreator = false;
	boolean _isActive		   = false;
	public class permissionLevel {
		public static final short regularUser = 0;
		public static final short projectCreator = 1;
		public static final short projectManager = 2;
		public static final short admin = 3;
	}
	
	public RolePermission(boolean isAdmin, boolean isPM, boolean isProjectCreator, boolean isActive)
	{
		_isAdmin = isAdmin;
		_isPM = isPM;
		_isProjectCreator = isProjectCreator;
		_isActive = isActive;
	}
	public boolean isAdmin() {
		return _isAdmin;
	}
	public boolean isProjectManager() {
		return _isPM;
	}
	public boolean isProjectCreator() {
		return _isProjectCreator;
	}
	public boolean isActive() {
		return _isActive;
	}
	
	/**
	 * Checks the flags from the highest rank down, so the first true flag decides. A user who is
	 * both PM and project creator gets 2. The active flag has no effect on the level.
	 */
	public int getPermissionLevel()
	{
		if (_isAdmin)
			return permissionLevel.admin;
		if (_isPM)
			return permissionLevel.projectManager;
		if (_isProjectCreator)
			return permissionLevel.projectCreator;
		return permissionLevel.regularUser;
	}
}
