package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;

/**
 * The permission of a group member on a project, with the group and whether it is an administrator group.
 */
public class ProjectGroupPermissionView extends BaseObject
{
	private ProjectGroupPermission _groupPerm = new ProjectGroupPermission();
	private Group _group = null;
	private boolean _admin = false;
	private Group _role = null;

	public ProjectGroupPermission getGroupPerm()
	{
		return _groupPerm;
	}

	public void setGroupPerm(ProjectGroupPermission groupPerm)
	{
		_groupPerm = groupPerm;
	}

	public Group getGroup()
	{
		return _group;
	}

	public void setGroup(Group group)
	{
		_group = group;
	}

	public boolean isAdmin()
	{
		return _admin;
	}

	public void setAdmin(boolean admin)
	{
		_admin = admin;
	}

	public Group getRole()
	{
		return _role;
	}

	public void setRole(Group role)
	{
		_role = role;
	}
}
