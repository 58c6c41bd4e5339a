package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * Who a role of a project is assigned to: users directly, and groups, each with the user who
 * represents it where one was chosen.
 */
public class RoleAssignmentDataView implements Serializable {

	/** A group assigned to the role, with its representative user (null when none). */
	public static class GroupRoleAssignmentView implements Serializable {

		protected Group _group;
		protected User _userAssignee;

		public GroupRoleAssignmentView(Group group, User userAssignee) {
			_group = group;
			_userAssignee = userAssignee;
		}

		public Group getGroup() {
			return _group;
		}

		public User getUserAssignee() {
			return _userAssignee;
		}
	}

	protected Group _role;
	protected Project _project;
	protected Vector<User> _assignedUsers = new Vector<User>();
	protected Vector<GroupRoleAssignmentView> _assignedGroups = new Vector<GroupRoleAssignmentView>();

	public RoleAssignmentDataView(Group role, Project project) {
		_role = role;
		_project = project;
	}

	/**
	 * With the assignees already resolved: the users, and each group with its representative.
	 * A null list means no assignees of that kind.
	 */
	public RoleAssignmentDataView(Group role, Project project, Vector<User> users, Vector<Pair<Group, User>> groups) {
		this(role, project);
		if (users != null) {
			_assignedUsers.addAll(users);
		}
		if (groups != null) {
			for (Pair<Group, User> group : groups) {
				addAssignedGroup(group.getLeft(), group.getRight());
			}
		}
	}

	public Group getRole() {
		return _role;
	}

	/** Empties the assignments; role and project stay. */
	public void clearAssignmentsOnly() {
		_assignedUsers.clear();
		_assignedGroups.clear();
	}

	public void addAssignedUser(User user) {
		_assignedUsers.add(user);
	}

	public void addAssignedGroup(Group group, User userRepresentative) {
		_assignedGroups.add(new GroupRoleAssignmentView(group, userRepresentative));
	}

	public Vector<User> getAssignedUsers() {
		return _assignedUsers;
	}

	public Vector<GroupRoleAssignmentView> getAssignedGroupRoleAssignmentViews() {
		return _assignedGroups;
	}
}
