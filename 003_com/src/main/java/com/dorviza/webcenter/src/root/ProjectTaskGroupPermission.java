package com.dorviza.webcenter.src.root;

/**
 * The permission of a group on a project task.
 */
public class ProjectTaskGroupPermission extends BaseObject
{
	private Permission _perm = new Permission();

	public Permission getPerm()
	{
		return _perm;
	}

	public void setPerm(Permission perm)
	{
		_perm = perm;
		_Modified = true;
	}
}
