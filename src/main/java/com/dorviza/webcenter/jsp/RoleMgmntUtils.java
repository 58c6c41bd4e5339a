package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap.GroupRoleAssignmentData;

import java.util.Vector;

/**
 * Builds the role assignments of a project from the groups given for a role.
 */
public final class RoleMgmntUtils {

	private RoleMgmntUtils() {
	}

	/**
	 * The role assigned to each of the groups, with no assignee within the group.
	 */
	public static ProjectRoleAssignmentMap createProjectRoleAssignmentMap(String roleID, String[] groupIDs) {
		ProjectRoleAssignmentMap map = new ProjectRoleAssignmentMap(roleID);
		for (String groupID : groupIDs) {
			map.addGroupAssignee(groupID, null);
		}
		return map;
	}

	/**
	 * The assignments of the map whose group or user is not among the members the role of the
	 * project already has.
	 */
	public static ProjectRoleAssignmentMap removeUnchangedProjectRoleAssignment(Vector<String> currentMemberIDs,
			ProjectRoleAssignmentMap assignments, String projectID) {
		ProjectRoleAssignmentMap changed = new ProjectRoleAssignmentMap(assignments.getRoleGroupID());
		for (GroupRoleAssignmentData group : assignments.getGroupAssignments()) {
			if (!currentMemberIDs.contains(group.getGroupID())) {
				changed.addGroupAssignee(group);
			}
		}
		for (String userID : assignments.getUserAssignments()) {
			if (!currentMemberIDs.contains(userID)) {
				changed.addUserAssignee(userID);
			}
		}
		return changed;
	}
}
