/*
 * Removes users, groups and roles from the current project as an automatic workflow task. Execute
 * builds the selected rows with getMemberRowListAll under the member-rows parameter key, then
 * removeMembersFromProject looks each row up in the project and groups the members it finds by
 * role ID. Members found under a role ID are unassigned from that role through
 * removeMembersFromRole, which replaces the role's assignments on the project manager bean.
 * Members without a role ID, and whole roles, are passed to the inherited uninviteProjectMembers.
 * Two menus are offered: one for the member rows and one for an iterate-or-not radio choice.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMember;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberDB;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.InUseException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineRemoveProjectMembers extends WFEngineAbstractProjectMembers implements IAsyncNodeTrait, IWIPNodeTrait {
	
	private static final Logger sLogger = LogMgr.getLogger(WFEngineRemoveProjectMembers.class);
	
	/**
	 * Parameter key shared by getParameterKeys and Execute; both must use the same key or Execute
	 * reads no rows.
	 */
	private static String sMultiRemoveProjectMember = "removemember.multimemberrow";

	public String getType() {
		return "removeprojectmember";
	}

	public String[] getMenus() {
		return new String[] {"managemember.tab.members", "managemember.tab.iterate"};
	}
	
	/**
	 * For each menu, getParameterKeys, getParameterClasses and getParameterTypes return arrays
	 * that line up by index, and an unknown menu gets empty arrays from all three.
	 */
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case "managemember.tab.members":
			return new String[] {sMultiRemoveProjectMember};
		case "managemember.tab.iterate":
			return new String[] { "task.iterateOrNot" };
		default:
			return new String[0];
		}
	}

	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case "managemember.tab.members":
			return new Object[] {""};
		case "managemember.tab.iterate":
			// Each radio option key maps to the sub-parameters shown for it: "task.iterate" adds
			// an attribute field and "task.iterateNot" adds none. The Pair's second value,
			// "task.iterateNot", is the option selected by default.
			final Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot = new Hashtable<String, WFEngineParameterWrapper[]>();
			final WFEngineParameterWrapper iterateAttribute = new WFEngineParameterWrapper("task.iterateAttribute", "Attribute", "");
			iterateOrNot.put("task.iterate", new WFEngineParameterWrapper[] { iterateAttribute });
			iterateOrNot.put("task.iterateNot", new WFEngineParameterWrapper[0]);
			return new Object[] { new Pair(iterateOrNot, "task.iterateNot") };
		default:
			return new Object[0];
		}
	}

	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case "managemember.tab.members":
			return new String[] {"MultiRemoveProjectMember"};
		case "managemember.tab.iterate":
			return new String[] { "radio" };
		default:
			return new String[0];
		}
	}

	
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Remove-Project-Member.png";
	}

	public String getHelpTopic() {
		return "common/wc/reference/re_wc_remove_member";
	}
	
	public void Execute(WF_TTaskExecution task) throws Exception {
		sLogger.log(Level.INFO, "Construct member rows for removal");
		// The "remove" argument selects the removal mode when the inherited code builds and
		// validates the rows.
		Set<MemberRow> memberRowList = getMemberRowListAll(task, sMultiRemoveProjectMember, "remove");
		sLogger.log(Level.INFO, "Member rows constructed and validated, now perform remove operation");
		removeMembersFromProject(memberRowList);
	}
	
	/**
	 * Makes two passes. The first looks up each row and collects what it finds, keyed by role ID.
	 * The second splits that result into role unassignments and uninvites, then runs the
	 * unassignments before the uninvites.
	 */
	private void removeMembersFromProject(Set<MemberRow> removeMemberRows) throws Exception {
		
		ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
		ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();
		ProjectGroupMemberMgrDB memberMgrDB = new ProjectGroupMemberMgrDB();
		
		// Users and groups found per role ID, the merged role-to-members map passed to
		// removeMembersFromRole, and the role IDs whose whole role is uninvited.
		Map<String, Vector<ProjectUserMember>> removeRoleUserMap = new HashMap<>();
		Map<String, Vector<ProjectGroupMember>> removeRoleGroupMap = new HashMap<>();
		Map<String, Vector<ProjectMember>> removeRoleMembersMap = new HashMap<>();
		Vector<String> removeRoleList = new Vector<>();
		
		for (MemberRow memberRow: removeMemberRows) {
			
			String memberID = memberRow.getMemberID();
			String assignRoleID = memberRow.getAssignToRole();
			String memberType = memberRow.getMemberType();
			
			// memberType must be non-null because equalsIgnoreCase is called on it. A type that
			// matches none of the four constants is skipped without a log entry.
			if (memberType.equalsIgnoreCase(sUser)) {
				
				// Looks the user up as a holder of assignRoleID in the current project. A null
				// result means the user does not hold that role, so the row is only logged.
				ProjectUserMember member = memberDB.findUserMemberWithRole(getWebCenterContext(), getCurrentProjectID(), memberID, assignRoleID, true);
				
				if (member != null) {
					Vector<ProjectUserMember> userMemberList = removeRoleUserMap.get(assignRoleID);
					
					if (userMemberList == null) {
						userMemberList = new Vector<>();
						removeRoleUserMap.put(assignRoleID, userMemberList);
					}
					
					userMemberList.add(member);
				}
				else {
					sLogger.log(Level.INFO, "User is not a role member. userID=" + memberID);
				}
				
			}
			else if (memberType.equalsIgnoreCase(sGroup)) {
				
				ProjectGroupMember member = groupMemberDB.findGroupProjectMemberWithRole(getWebCenterContext(), getCurrentProjectID(), memberID, assignRoleID, true);
				
				if (member != null) {
					Vector<ProjectGroupMember> groupMemberList = removeRoleGroupMap.get(assignRoleID);
					
					if (groupMemberList == null) {
						groupMemberList = new Vector<>();
						removeRoleGroupMap.put(assignRoleID, groupMemberList);
					}
					
					groupMemberList.add(member);
				}
				else {
					sLogger.log(Level.INFO, "Group is not a role member. groupID=" + memberID);
				}
				
			}
			
			else if (memberType.equalsIgnoreCase(sRole)) {
				// For a role row, memberID is itself the role ID. The role is queued for uninvite
				// only when it is a group project member.
				boolean isGroupProjectMember = memberMgrDB.isGroupProjectMember(getWebCenterContext(), getCurrentProjectID(), memberID, true);

				if (isGroupProjectMember) {
					removeRoleList.add(memberID);
				}
				else {
					sLogger.log(Level.INFO, "Role is not a project member. roleID=" + memberID);
				}
			}
			
			else if (memberType.equalsIgnoreCase(sRoleMembers)) {
				// A role-members row uses assignRoleID instead and collects every group and user
				// currently assigned that role, while the role itself stays in the project.
				boolean isGroupProjectMember = memberMgrDB.isGroupProjectMember(getWebCenterContext(), getCurrentProjectID(), assignRoleID, true);
				
				if (isGroupProjectMember) {
					List<ProjectGroupMember> groupMembers = groupMemberDB.findGroupProjectMembersForRole(getWebCenterContext(), getCurrentProjectID(), assignRoleID, true);
					List<ProjectUserMember> userMembers = memberDB.findUserMembersForRole(getWebCenterContext(), getCurrentProjectID(), assignRoleID, true);
					
					// Results are merged only when CollectionUtils.checkForValue accepts the list.
					// Otherwise no map entry is created for that role.
					if (CollectionUtils.checkForValue(groupMembers)) {
						
						Vector<ProjectGroupMember> groupMemberList = removeRoleGroupMap.get(assignRoleID);
						
						if (groupMemberList == null) {
							groupMemberList = new Vector<>();
							removeRoleGroupMap.put(assignRoleID, groupMemberList);
						}
						
						groupMemberList.addAll(groupMembers);
						
					}
					
					if (CollectionUtils.checkForValue(userMembers)) {
						Vector<ProjectUserMember> userMemberList = removeRoleUserMap.get(assignRoleID);
						
						if (userMemberList == null) {
							userMemberList = new Vector<ProjectUserMember>();
							removeRoleUserMap.put(assignRoleID, userMemberList);
						}
						
						userMemberList.addAll(userMembers); 
					}
				}
				else {
					sLogger.log(Level.INFO, "Role is not a project member. roleID=" + assignRoleID);
				}
			}
			
		}
		
		// Example: the map {"R1": [u1], "": [u2]} sends u1 to the R1 unassignment and adds u2's
		// user member ID to the uninvite list, if the lookup returned u2 for an empty role ID.
		Vector<String> removeUserIDList = new Vector<>();
		
		if (!removeRoleUserMap.isEmpty()) {
			for (Map.Entry<String, Vector<ProjectUserMember>> mapEntry: removeRoleUserMap.entrySet()) {
				
				String roleID = mapEntry.getKey();
				Vector<ProjectUserMember> userMemberList = mapEntry.getValue();
				
				// A role ID accepted by checkForValue means only the role assignment is removed.
				// Otherwise the member is uninvited from the project entirely.
				if (StringUtils.checkForValue(roleID)) {
					
					Vector<ProjectMember> removeRoleMembers = new Vector<>();
					// The user and group passes write into the same removeRoleMembersMap, so each
					// role's vector holds its users followed by its groups. removeMembersFromRole
					// then makes one call per role.
					if (removeRoleMembersMap.containsKey(roleID)) {
						removeRoleMembers = removeRoleMembersMap.get(roleID);
					}
					else {
						removeRoleMembersMap.put(roleID, removeRoleMembers);
					}
					
					removeRoleMembers.addAll(userMemberList);
					
				}
				else {
					
					for (ProjectUserMember userMember: userMemberList) {
						removeUserIDList.add(userMember.getUserMemberID());
					}
				
				}
			}
		}
		
		Vector<String> removeGroupIDList = new Vector<>();
		
		if (!removeRoleGroupMap.isEmpty()) {
			for (Map.Entry<String, Vector<ProjectGroupMember>> mapEntry: removeRoleGroupMap.entrySet()) {
				
				String roleID = mapEntry.getKey();
				Vector<ProjectGroupMember> groupMemberList = mapEntry.getValue();
				
				if (StringUtils.checkForValue(roleID)) {
					
					Vector<ProjectMember> removeRoleMembers = new Vector<>();
					if (removeRoleMembersMap.containsKey(roleID)) {
						removeRoleMembers = removeRoleMembersMap.get(roleID);
					}
					else {
						removeRoleMembersMap.put(roleID, removeRoleMembers);
					}
					
					removeRoleMembers.addAll(groupMemberList);
					
				}
				else {
					
					for (ProjectGroupMember groupMember: groupMemberList) {
						removeGroupIDList.add(groupMember.getGroupMemberID());
					}
				}
			}
		}
		
		// If nothing was collected, only "No members were removed" is logged. A non-empty user or
		// group map counts as something to remove even when its entries all went to the uninvite
		// lists.
		if (CollectionUtils.checkForValue(removeRoleUserMap) || CollectionUtils.checkForValue(removeRoleGroupMap) || CollectionUtils.checkForValue(removeUserIDList) || CollectionUtils.checkForValue(removeGroupIDList) || CollectionUtils.checkForValue(removeRoleList)) {
			
		
			if (CollectionUtils.checkForValue(removeRoleMembersMap)) {
				removeMembersFromRole(removeRoleMembersMap);
			}

			if (CollectionUtils.checkForValue(removeUserIDList) || CollectionUtils.checkForValue(removeGroupIDList) || CollectionUtils.checkForValue(removeRoleList)) {
				
				// Role IDs were checked with isGroupProjectMember, so they are uninvited through
				// the same group ID list.
				removeGroupIDList.addAll(removeRoleList);
				
				uninviteProjectMembers(removeUserIDList, removeGroupIDList);
			}
			
			sLogger.log(Level.INFO, "Members were removed successfully");
		}
		else {
			sLogger.log(Level.INFO, "No members were removed");
		}
	}
	
	/**
	 * Clears each role's assignment for the listed members by replacing it with a map that has no
	 * assignee. An InUseException ends the loop, so roles later in the iteration are not
	 * processed.
	 */
	private void removeMembersFromRole(Map<String, Vector<ProjectMember>> removeRoleMap) throws Exception {
		
		if (!removeRoleMap.isEmpty()) {
			for (Map.Entry<String, Vector<ProjectMember>> mapEntry: removeRoleMap.entrySet()) {
				
				String roleID = mapEntry.getKey();
				Vector<ProjectMember> removeRoleMemberList = mapEntry.getValue();
				
				// One addNoAssignee call per member keeps the assignment map the same length as
				// the member list passed with it.
				ProjectRoleAssignmentMap projRoleAssignmentMap = new ProjectRoleAssignmentMap(roleID);
				
				if (!removeRoleMemberList.isEmpty()) {
					
					for (ProjectMember projectMember: removeRoleMemberList) {
						projRoleAssignmentMap.addNoAssignee();
					}
					
					try {
						getProjectMgrTMBean().replaceRoleAssignmentsImpl(new Operator("00001_0000000004"), null, getCurrentProjectID(), removeRoleMemberList, projRoleAssignmentMap, true, true, true);
						sLogger.log(Level.INFO, "Role assignment is replaced successfully for roleID=" + roleID);
					} catch (InUseException ex) {
						sLogger.log(Level.SEVERE,  "WFEngineRemoveProjectMembers:removeMembersFromRole", ex);
						// The thrown error key is "wferror." followed by the exception's message.
						throw new WFEngineNodeExecutionException("wferror." + ex.getMessage());
					}
				}
				else {
					sLogger.log(Level.INFO, "There is no existing Role assignment for specified members in roleID=" + roleID);
				}
			}
		}
		
	}

}
