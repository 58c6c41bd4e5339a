/*
 * Holds a project user member record with the member's user view and role group, and groups member
 * record IDs by user.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectUserMember;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A user member of a project with the user and the role group it holds.
 */
public class ProjectUserMemberView extends ProjectMemberView
{
	/**
	 * Starts as a new empty record; the user view and role group start null.
	 */
	private ProjectUserMember _projectUserMember = new ProjectUserMember();
	private UserView _userView = null;
	private Group _roleGroup = null;

	public ProjectUserMember getProjectUserMember()
	{
		return _projectUserMember;
	}

	public void setProjectUserMember(ProjectUserMember projectUserMember)
	{
		_projectUserMember = projectUserMember;
	}

	public UserView getUserView()
	{
		return _userView;
	}

	public void setUserView(UserView userView)
	{
		_userView = userView;
	}

	public Group getRoleGroup()
	{
		return _roleGroup;
	}

	public void setRoleGroup(Group roleGroup)
	{
		_roleGroup = roleGroup;
	}

	/**
	 * The member ids of the views by user id.
	 */
	public static Hashtable<String, Vector<String>> createMemberIDsByUserIDsStructure(Vector<ProjectUserMemberView> members)
	{
		Hashtable<String, Vector<String>> memberIDsByUserIDs = new Hashtable<String, Vector<String>>();
		for (ProjectUserMemberView member : members) {
			ProjectUserMember userMember = member.getProjectUserMember();
			// Member IDs collect under their user in list order, with duplicates kept: records
			// (u1, m1), (u1, m2), (u2, m3) give u1 → [m1, m2] and u2 → [m3]. Hashtable rejects a
			// null key, so a null user member ID throws NullPointerException.
			memberIDsByUserIDs.computeIfAbsent(userMember.getUserMemberID(), k -> new Vector<String>())
					.add(userMember.getObjectID());
		}
		return memberIDsByUserIDs;
	}
}
