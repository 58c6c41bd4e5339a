package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.User;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A group member of a project with the group, the role group it holds and the user it is assigned to.
 */
public class ProjectGroupMemberView extends ProjectMemberView
{
	private ProjectGroupMember _projectGroupMember = new ProjectGroupMember();
	private Group _group = null;
	private Group _roleGroup = null;
	private User _assigneeUser = null;

	public ProjectGroupMember getProjectGroupMember()
	{
		return _projectGroupMember;
	}

	public void setProjectGroupMember(ProjectGroupMember projectGroupMember)
	{
		_projectGroupMember = projectGroupMember;
	}

	public Group getGroup()
	{
		return _group;
	}

	public void setGroup(Group group)
	{
		_group = group;
	}

	public Group getRoleGroup()
	{
		return _roleGroup;
	}

	public void setRoleGroup(Group roleGroup)
	{
		_roleGroup = roleGroup;
	}

	public User getAssigneeUser()
	{
		return _assigneeUser;
	}

	public void setAssigneeUser(User assigneeUser)
	{
		_assigneeUser = assigneeUser;
	}

	/**
	 * The groups of the entries of list, in list order.
	 */
	public static Vector<Group> getGroupsFromList(Vector<ProjectGroupMemberView> list)
	{
		Vector<Group> groups = new Vector<Group>();
		for (ProjectGroupMemberView view : list)
			groups.add(view.getGroup());
		return groups;
	}

	/**
	 * The project group member IDs of the entries of list, by the ID of their group.
	 */
	public static Hashtable<String, Vector<String>> createMemberIDsByGroupIDsStructure(Vector<ProjectGroupMemberView> list)
	{
		Hashtable<String, Vector<String>> memberIDsByGroupIDs = new Hashtable<String, Vector<String>>();
		for (ProjectGroupMemberView view : list)
			memberIDsByGroupIDs.computeIfAbsent(view.getProjectGroupMember().getGroupMemberID(), k -> new Vector<String>())
					.add(view.getProjectGroupMember().getObjectID());
		return memberIDsByGroupIDs;
	}
}
