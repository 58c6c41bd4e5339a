/*
 * Holds a user's project permission record with the user, an admin flag and the role group.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.User;

/**
 * The permission of a user member on a project, with the user and whether the user is an administrator.
 */
public class ProjectUserPermissionView extends BaseObject
{
	/**
	 * The permission record starts as a new empty object; the user and role start null and admin
	 * starts false until set.
	 */
	private ProjectUserPermission _userPerm = new ProjectUserPermission();
	private User _user = null;
	private boolean _admin = false;
	private Group _role = null;

	public ProjectUserPermission getUserPerm()
	{
		return _userPerm;
	}

	public void setUserPerm(ProjectUserPermission userPerm)
	{
		_userPerm = userPerm;
	}

	public Group getRole()
	{
		return _role;
	}

	public void setRole(Group role)
	{
		_role = role;
	}

	public User getUser()
	{
		return _user;
	}

	public void setUser(User user)
	{
		_user = user;
	}

	public boolean isAdmin()
	{
		return _admin;
	}

	public void setAdmin(boolean admin)
	{
		_admin = admin;
	}
}
