package com.dorviza.webcenter.src.root;

import java.util.Vector;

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

	/**
	 * The distinct user ids of the members.
	 */
	public static Vector<String> getUserIDs(Vector<ProjectUserMember> members)
	{
		Vector<String> ids = new Vector<String>();
		for (ProjectUserMember member : members) {
			if (!ids.contains(member.getUserMemberID()))
				ids.add(member.getUserMemberID());
		}
		return ids;
	}
}
