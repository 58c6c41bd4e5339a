package com.dorviza.webcenter.src.root;

/**
 * A group (or role group) assigned to a role of a project, with the user it is assigned to, if any.
 */
public class ProjectGroupMember extends ProjectMember
{
	private String _groupMemberID = "";
	private String _assigneeID = "";

	public String getGroupMemberID()
	{
		return _groupMemberID;
	}

	public void setGroupMemberID(String groupMemberID)
	{
		_groupMemberID = groupMemberID;
		_Modified = true;
	}

	public String getAssigneeID()
	{
		return _assigneeID;
	}

	public void setAssigneeID(String assigneeID)
	{
		_assigneeID = assigneeID;
		_Modified = true;
	}

	/**
	 * The key that matches the same membership in two projects: role, group and assignee.
	 */
	public static String generateMemberKey(ProjectGroupMember member)
	{
		return member.getRoleID() + ":" + member.getGroupMemberID() + ":" + member.getAssigneeID();
	}
}
