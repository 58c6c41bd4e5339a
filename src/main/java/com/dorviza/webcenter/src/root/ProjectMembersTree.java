package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The members of one project as a tree: its roles with the users and groups assigned to them, its
 * groups with their member users, and the users that are members without a role.
 */
public class ProjectMembersTree implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _projectID;
	private final Map<String, ProjectRoleMemberData> _roles = new LinkedHashMap<String, ProjectRoleMemberData>();
	private final Map<String, ProjectGroupMemberData> _groups = new LinkedHashMap<String, ProjectGroupMemberData>();
	private final Set<String> _userMembers = new LinkedHashSet<String>();

	/**
	 * A group that is a member of the project, with the users in it.
	 */
	public static class ProjectGroupMemberData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String _groupID;
		private final Set<String> _userIDs = new LinkedHashSet<String>();

		ProjectGroupMemberData(String groupID)
		{
			_groupID = groupID;
		}

		public String getGroupID()
		{
			return _groupID;
		}
	}

	/**
	 * A role of the project with the users and the groups assigned to it.
	 */
	public static class ProjectRoleMemberData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String _roleID;
		private final Set<String> _userAssigneeUserIDs = new LinkedHashSet<String>();
		private final Map<String, GroupRoleAssigneeData> _groupAssignees = new LinkedHashMap<String, GroupRoleAssigneeData>();

		/**
		 * A group assigned to the role; when the group is assigned through a user representative,
		 * that user holds the role for the group.
		 */
		public static class GroupRoleAssigneeData implements Serializable
		{
			private static final long serialVersionUID = 1L;
			private final ProjectGroupMemberData _assigneeGroupData;
			private final String _userRepresentativeID;

			GroupRoleAssigneeData(ProjectGroupMemberData assigneeGroupData, String userRepresentativeID)
			{
				_assigneeGroupData = assigneeGroupData;
				_userRepresentativeID = userRepresentativeID;
			}

			public ProjectGroupMemberData getAssigneeGroupData()
			{
				return _assigneeGroupData;
			}
		}

		ProjectRoleMemberData(String roleID)
		{
			_roleID = roleID;
		}

		public Set<String> getUserAssigneeUserIDs()
		{
			return _userAssigneeUserIDs;
		}

		public Collection<GroupRoleAssigneeData> getGroupAssigneeListData()
		{
			return _groupAssignees.values();
		}
	}

	public ProjectMembersTree(String projectID)
	{
		_projectID = projectID;
	}

	private static boolean hasValue(String id)
	{
		return null != id && id.length() > 0;
	}

	private ProjectRoleMemberData role(String roleID)
	{
		return _roles.computeIfAbsent(roleID, ProjectRoleMemberData::new);
	}

	private ProjectGroupMemberData group(String groupID)
	{
		return _groups.computeIfAbsent(groupID, ProjectGroupMemberData::new);
	}

	/**
	 * Adds one membership row: a role group of the project (isRole), a user of a group that is a
	 * member (in role roleID when given, through the user representative userRepUserID when
	 * given), or a user member (in role roleID when given).
	 */
	public void addMemberData(String roleID, String groupID, String userID, String userRepUserID, boolean isRole)
	{
		if (isRole) {
			role(groupID);
			return;
		}
		if (hasValue(groupID)) {
			ProjectGroupMemberData groupData = group(groupID);
			if (hasValue(userID))
				groupData._userIDs.add(userID);
			if (hasValue(roleID))
				role(roleID)._groupAssignees.computeIfAbsent(groupID,
						id -> new ProjectRoleMemberData.GroupRoleAssigneeData(groupData, hasValue(userRepUserID) ? userRepUserID : null));
			return;
		}
		if (hasValue(roleID))
			role(roleID)._userAssigneeUserIDs.add(userID);
		else
			_userMembers.add(userID);
	}

	public String getProjectID()
	{
		return _projectID;
	}

	public Collection<ProjectRoleMemberData> getRoleMembersData()
	{
		return _roles.values();
	}

	public Collection<ProjectGroupMemberData> getGroupMembersData()
	{
		return _groups.values();
	}

	public ProjectRoleMemberData getRoleMemberDataByID(String roleID)
	{
		return _roles.get(roleID);
	}

	public ProjectGroupMemberData getGroupMemberDataByID(String groupID)
	{
		return _groups.get(groupID);
	}

	/**
	 * The users that are members without a role.
	 */
	public Set<String> getUserMembers()
	{
		return _userMembers;
	}

	/**
	 * The roles group groupID is assigned to.
	 */
	public Set<String> getRolesForGroup(String groupID)
	{
		Set<String> roles = new LinkedHashSet<String>();
		for (ProjectRoleMemberData role : _roles.values()) {
			if (role._groupAssignees.containsKey(groupID))
				roles.add(role._roleID);
		}
		return roles;
	}

	/**
	 * The users of group groupID; empty when it is no member.
	 */
	public Set<String> getGroupMemberUsersIDs(String groupID)
	{
		ProjectGroupMemberData group = _groups.get(groupID);
		return null == group ? new HashSet<String>() : new LinkedHashSet<String>(group._userIDs);
	}

	/**
	 * The users that hold role roleID: its user assignees and, for each assigned group, the user
	 * representative or else every user of the group.
	 */
	public Set<String> getRoleAssignedUsersIDs(String roleID)
	{
		Set<String> users = new LinkedHashSet<String>();
		ProjectRoleMemberData role = _roles.get(roleID);
		if (null == role)
			return users;
		users.addAll(role._userAssigneeUserIDs);
		for (ProjectRoleMemberData.GroupRoleAssigneeData assignee : role._groupAssignees.values()) {
			if (null != assignee._userRepresentativeID)
				users.add(assignee._userRepresentativeID);
			else
				users.addAll(assignee._assigneeGroupData._userIDs);
		}
		return users;
	}

	/**
	 * Every user of the project: user members, role assignees and the users of member groups.
	 */
	public Set<String> getAllUserIDsFlattened()
	{
		Set<String> users = new LinkedHashSet<String>(_userMembers);
		for (ProjectRoleMemberData role : _roles.values())
			users.addAll(role._userAssigneeUserIDs);
		for (ProjectGroupMemberData group : _groups.values())
			users.addAll(group._userIDs);
		return users;
	}
}
