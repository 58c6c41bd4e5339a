package com.dorviza.webcenter.src.root;

/**
 * A member of a project in a role: a user (ProjectUserMember) or a group (ProjectGroupMember).
 */
public class ProjectMember extends BaseObject
{
	private String _projectID = "";
	private String _roleID = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getRoleID()
	{
		return _roleID;
	}

	public void setRoleID(String roleID)
	{
		_roleID = roleID;
		_Modified = true;
	}
}
