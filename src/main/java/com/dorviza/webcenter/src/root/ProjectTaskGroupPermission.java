package com.dorviza.webcenter.src.root;

/**
 * The permission of a group on a project task.
 */
public class ProjectTaskGroupPermission extends BaseObject
{
	private TaskPermission _perm = new TaskPermission();

	public TaskPermission getPerm()
	{
		return _perm;
	}

	public void setPerm(TaskPermission perm)
	{
		_perm = perm;
		_Modified = true;
	}
}
