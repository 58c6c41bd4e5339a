package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * What a round of project role assignments changed, collected for the events and notifications
 * sent afterwards: the invited users and groups, the new assignees per role and the tasks that
 * were handed to another owner. A group assigned through a representative user is recorded as
 * its extended id, the group id followed by "_UA" and the user id.
 */
public class RoleAssignmentData implements Serializable {

	private final Vector<String> _InvitedUsers = new Vector<String>();
	private final Vector<String> _InvitedGroupsExt = new Vector<String>();
	private final HashMap<String, Vector<String>> _NewUserIDsByRole = new HashMap<String, Vector<String>>();
	private final HashMap<String, Vector<String>> _NewGroupExtIDsByRole = new HashMap<String, Vector<String>>();
	private final Vector<String> _ReassignedTaskIDs = new Vector<String>();
	private final HashMap<String, ProjectWcTask> _OriginalTasks = new HashMap<String, ProjectWcTask>();
	private final HashMap<String, ProjectWcTask> _UpdatedTasks = new HashMap<String, ProjectWcTask>();

	public RoleAssignmentData() {
	}

	private static String groupExtID(String groupID, String representativeUserID) {
		return IdGenerator.isIDFormat(representativeUserID) ? groupID + "_UA" + representativeUserID : groupID;
	}

	private static void addUnique(Vector<String> list, String id) {
		if (id != null && !list.contains(id)) {
			list.add(id);
		}
	}

	public void appendInvitedUserID(String userID) {
		addUnique(_InvitedUsers, userID);
	}

	public void appendInvitedGroupID(String groupID, String representativeUserID) {
		addUnique(_InvitedGroupsExt, groupExtID(groupID, representativeUserID));
	}

	public void addRoleAssignmentInvitedUserIDs(String roleID, Vector<String> userIDs) {
		Vector<String> ids = _NewUserIDsByRole.computeIfAbsent(roleID, k -> new Vector<String>());
		for (String userID : userIDs) {
			addUnique(ids, userID);
		}
	}

	public void addRoleAssignmentInvitedGroupExtID(String roleID, String groupID, String representativeUserID) {
		addUnique(_NewGroupExtIDsByRole.computeIfAbsent(roleID, k -> new Vector<String>()),
				groupExtID(groupID, representativeUserID));
	}

	/**
	 * Records a task handed to another owner: the first original and the latest update are kept.
	 */
	public void addReassignedTask(ProjectWcTask originalTask, ProjectWcTask updatedTask) {
		String taskID = updatedTask.getObjectID();
		addUnique(_ReassignedTaskIDs, taskID);
		_OriginalTasks.putIfAbsent(taskID, originalTask);
		_UpdatedTasks.put(taskID, updatedTask);
	}

	public Vector<String> getInvitedUsersList() {
		return _InvitedUsers;
	}

	public Vector<String> getInvitedGroupsExtList() {
		return _InvitedGroupsExt;
	}

	/** The roles that got a new user or group. */
	public Set<String> getModifiedRolesSet() {
		Set<String> roles = new LinkedHashSet<String>(_NewUserIDsByRole.keySet());
		roles.addAll(_NewGroupExtIDsByRole.keySet());
		return roles;
	}

	public HashMap<String, Vector<String>> getRoleAssigmentNewUserIDsMap() {
		return _NewUserIDsByRole;
	}

	public HashMap<String, Vector<String>> getRoleAssigmentNewGroupExtIDsMap() {
		return _NewGroupExtIDsByRole;
	}

	public Vector<String> getReassignedTaskIDs() {
		return _ReassignedTaskIDs;
	}

	public ProjectWcTask getOriginalReassignedTask(String taskID) {
		return _OriginalTasks.get(taskID);
	}

	public ProjectWcTask getUpdatedReassignedTask(String taskID) {
		return _UpdatedTasks.get(taskID);
	}
}
