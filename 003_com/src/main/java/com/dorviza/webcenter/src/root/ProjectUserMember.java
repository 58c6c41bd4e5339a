package com.dorviza.webcenter.src.root;

/**
 * A user assigned to a role of a project.
 */
public class ProjectUserMember extends ProjectMember
{
	private String _userMemberID = "";

	public String getUserMemberID()
	{
		return _userMemberID;
	}

	public void setUserMemberID(String userMemberID)
	{
		_userMemberID = userMemberID;
		_Modified = true;
	}

	/**
	 * The key that matches the same membership in two projects: role and user.
	 */
	public static String generateMemberKey(ProjectUserMember member)
	{
		return member.getRoleID() + ":" + member.getUserMemberID();
	}
}
