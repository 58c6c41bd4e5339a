/*
 * Holds one project group permission as plain data: project, member and group IDs plus a
 * Permission object. The IDs start as empty strings, not null, and each setter also raises the
 * inherited _Modified flag, so any change made through a setter is recorded there.
 */
package com.dorviza.webcenter.src.root;

/**
 * The permission of a project group member (role or group) on a project.
 */
public class ProjectGroupPermission extends BaseObject
{
	private String _projectID = "";
	private String _memberID = "";
	private String _groupID = "";
	/**
	 * Starts as a fresh Permission, so getPerm returns a non-null value until setPerm replaces it.
	 */
	private Permission _perm = new Permission();

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getMemberID()
	{
		return _memberID;
	}

	public void setMemberID(String memberID)
	{
		_memberID = memberID;
		_Modified = true;
	}

	public String getGroupID()
	{
		return _groupID;
	}

	public void setGroupID(String groupID)
	{
		_groupID = groupID;
		_Modified = true;
	}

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
