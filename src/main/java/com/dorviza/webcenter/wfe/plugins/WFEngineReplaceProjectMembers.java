/*
 * Replaces existing project members with new users or groups as an asynchronous workflow node,
 * configured through a member-row parameter and an iterate option. Each row names a new member, a
 * role or one of the "no role"/"any role" markers, and an optional old member. parseMemberRowParam
 * validates and normalizes the rows, drops rows whose old member does not hold the named role, and
 * expands "any role" rows into one row per role the old member holds. At run time the rows are
 * grouped by role into new/old member pairs. "No role" pairs get a direct member swap that carries
 * permissions over; every other role has its assignments rewritten in one call per role.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectMember;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.InUseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Node plugin whose menu, parameter-key, parameter-class and parameter-type methods describe the
 * configuration UI, while Execute and its private helpers carry out the replacement against the
 * current project.
 */
public class WFEngineReplaceProjectMembers extends WFEngineAbstractProjectMembers implements IAsyncNodeTrait,IWIPNodeTrait
{
	private static final Logger sLogger = LogMgr.getLogger(WFEngineReplaceProjectMembers.class);
	
	/**
	 * Parameter key for the member rows. The members menu declares it, and Execute reads the rows
	 * back under the same key, so both uses must stay in step.
	 */
	private static String sMultiReplaceProjectMember = "replacemember.multimemberrow";
	
	@Override
	public String[] getMenus()
	{
		String[] ret = { "managemember.tab.members", "managemember.tab.iterate" };
		return ret;
	}

	@Override
	public String[] getParameterKeys(String pMenu)
	{
		// The keys, classes and types methods return arrays that line up by position for the same
		// menu. Any menu not listed gets empty arrays from all three.
		switch (pMenu)
		{
		case "managemember.tab.members":
			return new String[] { sMultiReplaceProjectMember };
		case "managemember.tab.iterate":
			return new String[] { "task.iterateOrNot" };
		default:
			return new String[] {};
		}
	}

	@Override
	public Object[] getParameterClasses(String pMenu)
	{
		switch (pMenu)
		{
		case "managemember.tab.members":
			return new Object[] { "" };
		case "managemember.tab.iterate":
			// The radio choice maps each option key to the sub-parameters it reveals. Only
			// "task.iterate" asks for an attribute, and the Pair's right side, "task.iterateNot",
			// is the preselected option.
			Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper iterateAttribute = new WFEngineParameterWrapper("task.iterateAttribute", "Attribute", "");
			iterateOrNot.put("task.iterate", new WFEngineParameterWrapper[] { iterateAttribute });
			iterateOrNot.put("task.iterateNot", new WFEngineParameterWrapper[] {});
			return new Object[] { new Pair(iterateOrNot, "task.iterateNot") };
		default:
			return new Object[] {};
		}
	}

	@Override
	public String[] getParameterTypes(String pMenu)
	{
		switch (pMenu)
		{
		case "managemember.tab.members":
			return new String[] { "MultiReplaceProjectMember" };
		case "managemember.tab.iterate":
			return new String[] { "radio" };
		default:
			return new String[] {};
		}
	}

	@Override
	public String getType()
	{
		return "replaceprojectmember";
	}

	@Override
	public String getIcon()
	{
		return "/workflow/images/AutomaticTask-Replace-Project-Member.png";
	}
	
	@Override
	public String getHelpTopic()
	{
		return "common/wc/reference/re_wc_replace_member";
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception
	{
		sLogger.log(Level.INFO, "Construct member rows from node parameters");
		
		// Rows are gathered through the inherited helper with the "replace" action. Each row has
		// already passed this class's validation before any membership change is made.
		Set<MemberRow> memberRowList = getMemberRowListAll(task, sMultiReplaceProjectMember, "replace");
		
		sLogger.log(Level.INFO, "Member rows constructed and validated, now replace the role assignment");
		
		replaceProjectMember(memberRowList);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Set<MemberRow> parseMemberRowParam(Object multiMemberRowParam, String action) throws Exception
	{
		// A missing or non-map parameter and an empty map both fail the node with the same "no
		// member details" error, so nothing runs on empty input.
		if ((multiMemberRowParam == null) || !(multiMemberRowParam instanceof Map<?, ?>))
			{
				throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
			}
			
			Map<String, Object> multiMemberRowMap = (Map<String, Object>) multiMemberRowParam;
			if (multiMemberRowMap.isEmpty())
			{
				throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
			}
			
			// These DB helpers are reused for every row and again for the any-role expansion
			// below.
			ProjectUserMemberDB userMemberDB = new ProjectUserMemberDB();
			ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();
			
			Set<MemberRow> memberRowList = new HashSet<>();
			// Only map values are read. Entries whose value is null or not a map are skipped
			// without error, and the outer map's keys are never used.
			for (Map.Entry<String, Object> memberRowEntry : multiMemberRowMap.entrySet())
			{
				Object memberRowObj = memberRowEntry.getValue();
				
				if (memberRowObj != null && memberRowObj instanceof Map<?, ?>)
				{
					// construct member row object by reading the values
					
					Map<String, String> memberRowMap = (Map<String, String>) memberRowObj;
					String oldMemberType = memberRowMap.get(sOldMemberType);
					String oldMemberID = memberRowMap.get(sOldMemberName);
					String newMemberType = memberRowMap.get(sMemberType);
					String newMemberID = memberRowMap.get(sMemberName);
					
					String assignRoleID = memberRowMap.get(sAssignRole);
					String groupAssignee = memberRowMap.get(sGroupAssignee);
					
					// if the members selected came from the project browser, remove
					// the type
					if (newMemberID != null && newMemberID.startsWith("usr."))
					{
						// Project-browser selections carry a type prefix that is stripped here,
						// e.g. "usr.42" becomes "42". IDs without a prefix are kept as they are.
						newMemberID = newMemberID.substring("usr.".length());
						
					} else if (newMemberID != null && newMemberID.startsWith("grp."))
					{
						newMemberID = newMemberID.substring("grp.".length());
					}
					
					// member type, member ID and role ID are needed. So check if
					// any row has missed it
					if (!StringUtils.checkForValue(newMemberType) || !StringUtils.checkForValue(newMemberID)
							|| !StringUtils.checkForValue(assignRoleID))
					{
						// A row missing its new member type, new member ID or role fails the whole
						// node, even if other rows are complete.
						throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
					}
					
					// if role is no role or any role, the old member type
					// and old member name are required.
					if (("replacemember.norole".equalsIgnoreCase(assignRoleID)
							|| "replacemember.anyrole".equalsIgnoreCase(assignRoleID))
							&& (!StringUtils.checkForValue(oldMemberID) || !StringUtils.checkForValue(oldMemberType)))
					{
						// The two role markers describe the old member's memberships rather than a
						// concrete role, so they cannot be resolved without an old member to look
						// up.
						throw new WFEngineNodeExecutionException("wferror.replacemember.nooldmemberdetails");
					}
					
					// if the role selected came from the project browser, remove
					// the type
					if (assignRoleID.startsWith("role."))
					{
						// Strips the browser prefix only after the marker checks above, because
						// the markers never carry the "role." prefix.
						assignRoleID = assignRoleID.substring("role.".length());						
					}
					
					ReplaceMemberRow memberRow = new ReplaceMemberRow();
					// Stays true unless the old-member lookup below finds no matching membership.
					// In that case the row is dropped quietly instead of failing the node.
					boolean isValidRow = true;
					
					//fill the common details in the members view
					fillMemberRowDetails(memberRow, newMemberType, newMemberID, groupAssignee, assignRoleID, action);				
					
					// The old member is checked only when both its type and ID are present. A row
					// without them is kept and later pairs a new member with no old member.
					if (StringUtils.checkForValue(oldMemberType) && StringUtils.checkForValue(oldMemberID))
					{
						// The role is read back from the row after fillMemberRowDetails, so the
						// check below uses whatever value that helper stored.
						String roleID = memberRow.getAssignToRole();
						
						// if the members selected came from the project browser, remove
						// the type
						if (oldMemberID.startsWith("usr."))
						{
							oldMemberID = oldMemberID.substring("usr.".length());
							
						} else if (oldMemberID.startsWith("grp."))
						{
							oldMemberID = oldMemberID.substring("grp.".length());
						}
						
						// validate the old member in the project
						if (oldMemberType.equalsIgnoreCase(sUser))
						{
							// The supplied identifier is replaced by the object ID of the resolved
							// user. Later lookups and the stored old-member ID therefore use that
							// object ID.
							User user = getUserObject(oldMemberID);
							oldMemberID = user.getObjectID();
							
							// "No role" is looked up with a null role, which is how a plain
							// membership without any role is found.
							if ("replacemember.norole".equalsIgnoreCase(roleID)) {
								roleID = null;
							}
							
							// For "any role" nothing is checked here. The expansion after the loop
							// looks up every role the old member actually holds.
							if (!"replacemember.anyrole".equalsIgnoreCase(roleID))
							{
								ProjectUserMember oldMember = userMemberDB.findUserMemberWithRole(getWebCenterContext(), getCurrentProjectID(), oldMemberID, roleID, true);
								
								// Example: if the old user holds only role R1 and the row names
								// R2, the lookup returns null and the row is left out.
								if (oldMember == null) {
									isValidRow = false;
								}
							}
						} else if (oldMemberType.equalsIgnoreCase(sGroup))
						{
							Group group = getGroupObject(oldMemberID);
							oldMemberID = group.getObjectID();
							
							if ("replacemember.norole".equalsIgnoreCase(roleID)) {
								roleID = null;
							}
							
							if (!"replacemember.anyrole".equalsIgnoreCase(roleID))
							{
								ProjectGroupMember oldMember = groupMemberDB.findGroupProjectMemberWithRole(getWebCenterContext(), getCurrentProjectID(), oldMemberID, roleID, true);
								
								if (oldMember == null) {
									isValidRow = false;
								}
							}
						}
						
						memberRow.setOldMemberType(oldMemberType);
						memberRow.setOldMemberID(oldMemberID);
					}		
					
					// Rows go into a HashSet, so rows that compare equal under
					// ReplaceMemberRow.equals collapse into one.
					if (isValidRow) {
						memberRowList.add(memberRow);
					}
				}
			}
			
			/*
			 * rows with any role are expanded into one row for each role the old member holds in the project
			 */
			
			Set<MemberRow> anyRoleMemberRowList = memberRowList
					.stream()
					.filter(memberRow -> "replacemember.anyrole".equalsIgnoreCase(memberRow.getAssignToRole()))
					.collect(Collectors.toSet());
			
			// Rows with a concrete role or "no role" pass through unchanged. Only "any role" rows
			// are replaced by their expansion below.
			Set<MemberRow> actualMemberRowList = memberRowList
					.stream()
					.filter(memberRow -> !"replacemember.anyrole".equalsIgnoreCase(memberRow.getAssignToRole()))
					.collect(Collectors.toSet());
			
			// The result starts with the concrete rows. Clones for each role are added next, and
			// any clone equal to an existing row is absorbed by the set.
			Set<MemberRow> allMemberRowList = new HashSet<>();
			allMemberRowList.addAll(actualMemberRowList);
			
			// An any-role row whose old member holds no role in the project adds nothing, so it
			// takes no part in the replacement.
			for (MemberRow memberRow : anyRoleMemberRowList) {
				ReplaceMemberRow replaceMemberRow = (ReplaceMemberRow)memberRow;
				
				if (sUser.equalsIgnoreCase(replaceMemberRow.getOldMemberType())) {
					Vector<ProjectUserMember> userMemberList = userMemberDB.findProjectUserMembersOfUser(getWebCenterContext(), replaceMemberRow.getOldMemberID(), getCurrentProjectID(), true);
					// Memberships with a blank role ID are filtered out, so a direct membership
					// without a role is not expanded into a row.
					Set<ProjectUserMember> userMembeWithRoleList = userMemberList
							.stream()
							.filter(member -> StringUtils.checkForValue(member.getRoleID()))
							.collect(Collectors.toSet());
					
					// Example: an old user holding roles R1 and R2 turns one any-role row into two
					// clones, assigned to R1 and R2, that share the same new and old member.
					for (ProjectUserMember member : userMembeWithRoleList) {
						ReplaceMemberRow clonedRow = replaceMemberRow.clone();
						clonedRow.setAssignToRole(member.getRoleID());
						allMemberRowList.add(clonedRow);
					}
					
				} else if (sGroup.equalsIgnoreCase(replaceMemberRow.getOldMemberType())) {
					ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
					Vector<ProjectGroupMember> groupMemberList = projGroupMemberDB.findProjectGroupMembersOfGroup(getWebCenterContext(), replaceMemberRow.getOldMemberID(), getCurrentProjectID(), true);
					Set<ProjectGroupMember> groupMemberWithRoleList = groupMemberList
							.stream()
							.filter(member -> StringUtils.checkForValue(member.getRoleID()))
							.collect(Collectors.toSet());
					
					for (ProjectGroupMember member : groupMemberWithRoleList) {
						ReplaceMemberRow clonedRow = replaceMemberRow.clone();
						clonedRow.setAssignToRole(member.getRoleID());
						allMemberRowList.add(clonedRow);
					}
				}
			}
		
			return allMemberRowList;
	}
	
	/**
	 * Adds the old member's type and ID to the inherited row. This non-static inner class is tied
	 * to the plugin instance that created it.
	 */
	protected class ReplaceMemberRow extends MemberRow implements Cloneable {

		private String oldMemberType;
		private String oldMemberID;
		
		protected ReplaceMemberRow() {
			super();
		}
		
		public String getOldMemberType()
		{
			return oldMemberType;
		}

		public void setOldMemberType(String oldMemberType)
		{
			this.oldMemberType = oldMemberType;
		}

		public String getOldMemberID()
		{
			return oldMemberID;
		}

		public void setOldMemberID(String oldMemberID)
		{
			this.oldMemberID = oldMemberID;
		}
		
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = super.hashCode();
			// The hash mixes the inherited hash with the enclosing plugin and both old-member
			// fields, matching the fields that equals compares.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((oldMemberID == null) ? 0 : oldMemberID.hashCode());
			result = prime * result + ((oldMemberType == null) ? 0 : oldMemberType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			// The inherited comparison runs first. Rows are equal only if they also share the
			// enclosing instance and have equal old-member type and ID, compared case-sensitively.
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
			ReplaceMemberRow other = (ReplaceMemberRow) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (oldMemberID == null)
			{
				if (other.oldMemberID != null)
					return false;
			} else if (!oldMemberID.equals(other.oldMemberID))
				return false;
			if (oldMemberType == null)
			{
				if (other.oldMemberType != null)
					return false;
			} else if (!oldMemberType.equals(other.oldMemberType))
				return false;
			return true;
		}

		@Override
		public ReplaceMemberRow clone() throws CloneNotSupportedException {
			// Object.clone already copies these fields. The explicit setters repeat the copy, and
			// each caller then changes only the role on the clone.
			ReplaceMemberRow clonedRow = (ReplaceMemberRow)super.clone();
			
			clonedRow.setOldMemberType(this.oldMemberType);
			clonedRow.setOldMemberID(this.oldMemberID);
			
			return clonedRow;
		}
		
		private WFEngineReplaceProjectMembers getOuterType()
		{
			return WFEngineReplaceProjectMembers.this;
		}
	}	
	
	/**
	 * This method will replace the project member in all the roles to which it is related. 
	 * @param memberRowList the {@link MemberRow} objects
	 * @throws Exception
	 */
	private void replaceProjectMember(Set<MemberRow> memberRowList) throws Exception {
		// Pairs are processed one role at a time, in the order of the role map.
		sLogger.log(Level.INFO, "replace member business logic starts");
		
		Operator operator = new Operator("00001_0000000004");
		
		ProjectUserMemberDB userMemberDB = new ProjectUserMemberDB();
		ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();
		// Keys are role IDs or the "no role" marker, and each value holds pairs with the new
		// member on the left and the old member, possibly null, on the right.
		Map<String, Vector<Pair<ProjectMember, ProjectMember>>> replaceRoleMap = constructReplacMemberMapFromRows(memberRowList);

		if (!replaceRoleMap.isEmpty())
		{
			for (Map.Entry<String, Vector<Pair<ProjectMember, ProjectMember>>> mapEntry : replaceRoleMap.entrySet())
			{
				String roleID = mapEntry.getKey();
				Vector<Pair<ProjectMember, ProjectMember>> newRoleMemberList = mapEntry.getValue();
				
				// oldMemberListData gets an entry, possibly null, for every pair, while
				// replacedOldMemberList gets only the non-null old members. Comparing their sizes
				// later shows whether any pair had no old member.
				Vector<ProjectMember> oldMemberListData = new Vector<>();
				ProjectRoleAssignmentMap newRoleAssignmentData = new ProjectRoleAssignmentMap(roleID);
				
				Vector<ProjectMember> replacedOldMemberList = new Vector<>();
				
				Vector<String> newUserMemberIDs = new Vector<>();
				Vector<String> newGroupMemberIDs = new Vector<>();
				Vector<String> newUserIDsForNotification = new Vector<>();
				Vector<String> newGroupIDsForNotification = new Vector<>();
				
				for (Pair<ProjectMember, ProjectMember> projectMemberPair : newRoleMemberList)
				{
					String newUserID = null;
					String newGroupID = null;
					
					ProjectMember projectMemberNew = projectMemberPair.getLeft();
		
					// populate the assignment data for new member
					if (projectMemberNew instanceof ProjectGroupMember)
					{
						ProjectGroupMember member = (ProjectGroupMember) projectMemberNew;
		
						// For groups the assignee ID is passed with the group, and for users only
						// the user ID is passed. For each pair the assignment map gains exactly
						// one entry when the new member is a user or group.
						newGroupMemberIDs.add(member.getObjectID());
						
						newGroupID = member.getGroupMemberID();
						
						newRoleAssignmentData.addGroupAssignee(member.getGroupMemberID(), member.getAssigneeID());
		
					}
					else if (projectMemberNew instanceof ProjectUserMember)
					{
						ProjectUserMember userMember = (ProjectUserMember) projectMemberNew;

						newUserMemberIDs.add(userMember.getObjectID());
		
						newUserID = userMember.getUserMemberID();
					
						newRoleAssignmentData.addUserAssignee(userMember.getUserMemberID());
					}
		
					// The old member is appended even when null, which keeps oldMemberListData
					// lined up one entry per pair with the assignment entries added above.
					ProjectMember projectMemberOld = projectMemberPair.getRight();
					
					//populate the corresponding old member data for the role assignment map
					oldMemberListData.add(projectMemberOld);
		
					// replace direct member
					if (projectMemberOld != null)
					{	
						replacedOldMemberList.add(projectMemberOld);
						// "No role" pairs are handled one at a time as direct swaps. Their role is
						// not replaced later, because the role-assignment step below skips this
						// marker.
						if ("replacemember.norole".equalsIgnoreCase(roleID))
						{
							replaceDirectMembers(projectMemberOld, operator, newUserID, newGroupID);
							
							if (StringUtils.checkForValue(newUserID)) {
								newUserIDsForNotification.add(newUserID);
							} else {
								newGroupIDsForNotification.add(newGroupID);
							}
						}
					}
				}
				
				// Invitation notices go out only for direct swaps in this role. A single event
				// carries all the new users and groups collected for it.
				if (CollectionUtils.checkForValue(newUserIDsForNotification) || CollectionUtils.checkForValue(newGroupIDsForNotification)) {
				
					getEventHandlerBean().NotifyOnProjectMembersInvited(getWebCenterContext(), operator, getCurrentProjectID(), newUserIDsForNotification, newGroupIDsForNotification);
				}
				
				// replace members in all roles except "No Role"
				if (!"replacemember.norole".equalsIgnoreCase(roleID)) {
				
					// Each concrete role is replaced with one call that covers all its pairs,
					// including pairs with no old member.
					replaceRoleMembers(userMemberDB, groupMemberDB, roleID, replacedOldMemberList, oldMemberListData,
							newRoleAssignmentData, newRoleMemberList);
				}
			}
	
			sLogger.log(Level.INFO, "Successfully replaced members");
		}
	}

	private void replaceDirectMembers(ProjectMember projectMemberOld, Operator operator,
		 String newUserID, String newGroupID) throws Exception
	{
		// Each list holds at most one entry, for the single old member this call handles. It is a
		// user or a group, never both.
		Vector<String> oldUserMemberIDs = new Vector<>();
		Vector<String> oldGroupMemberIDs = new Vector<>();
		Vector<String> oldUserIDs = new Vector<>();
		Vector<String> oldGroupIDs = new Vector<>();
		
		HashMap<String, Permission> permissionMap = null;
		
		if (projectMemberOld instanceof ProjectGroupMember)
		{
			ProjectGroupMember member = (ProjectGroupMember) projectMemberOld;
			
			oldGroupMemberIDs.add(member.getObjectID());
			oldGroupIDs.add(member.getGroupMemberID());
			
			// The old member's permissions are read before any change. A group uses its group
			// permissions, while a user uses its full set of effective permissions.
			permissionMap = getProjectMgrTMBean().getGroupPermissionInProject(getWebCenterContext(), getCurrentProjectID(), member.getGroupMemberID());
			
		} else if (projectMemberOld instanceof ProjectUserMember) {
		
			ProjectUserMember userMember = (ProjectUserMember) projectMemberOld;
			
			oldUserMemberIDs.add(userMember.getObjectID());
			oldUserIDs.add(userMember.getUserMemberID());
			
			permissionMap = getProjectMgrTMBean().getFullSetOfEffectiveUserPermsInProject(getWebCenterContext(), userMember.getUserMemberID(), getCurrentProjectID());			
		}
		
		// The single permission map is applied to whichever new user or group is invited next.
		Vector<HashMap<String, Permission>> permissionList = new Vector<>(1);
		permissionList.add(permissionMap);
		
		Vector<String> newUserIDs = new Vector<>();
		
		// Only one of the new user ID and new group ID is expected to be set. A blank ID skips its
		// invite.
		if (StringUtils.checkForValue(newUserID)) {
			newUserIDs.add(newUserID);
			//invite to project as new user
			getProjectMgrTMBean().inviteUsersToProject(getWebCenterContext(), operator, getCurrentProjectID(),
					newUserIDs, permissionList);
		}
		
		Vector<String> newGroupIDs = new Vector<String>();
		
		if (StringUtils.checkForValue(newGroupID)) {
			newGroupIDs.add(newGroupID);
			//invite to project as new group
			getProjectMgrTMBean().inviteGroupsToProject(getWebCenterContext(), operator, getCurrentProjectID(),
					newGroupIDs, permissionList);
		}
		
		// Views of the old member are loaded by member object ID and passed to the dependency
		// replacement below.
		Vector<ProjectUserMemberView> oldUserMembers = getProjectTMBean().loadUserMemberViewsByIDsLocal(oldUserMemberIDs);
		Vector<ProjectGroupMemberView> oldGroupMembers = getProjectTMBean().loadGroupMembersWithRolesByIDsLocal(oldGroupMemberIDs);

		Vector<ProjectMember> projectMembers = new Vector<>();
		projectMembers.add(projectMemberOld);
	
		// The replacement info can be null, and then the dependency call gets an empty replacement
		// map.
		Pair<String, String> replacePair = getProjectMgrTMBean().createDirectMemberReplaceInfo(projectMemberOld, newUserID, newGroupID);
		
		HashMap<String, String> replacementMap = new HashMap<>();
		if (replacePair != null) {
			replacementMap.put(replacePair.getLeft(), replacePair.getRight());
		}
		// Role dependencies of the old member are handed to the new one while the old member is
		// still in the project. The call returns the document versions whose approvals are in
		// progress.
		HashSet<String> ongoingApprovalDocVerIdSet = getProjectMgrTMBean().replaceRoleDependenciesInProjectLocal(getCurrentProjectID(), oldUserMembers, oldGroupMembers, replacementMap, null, getCurrentProject(), null);
		
		// Each returned document version has its approval cycle restarted, so the replaced member
		// is no longer part of a running cycle.
		for (String docVerId : ongoingApprovalDocVerIdSet)
		{
			getComplexApprovalTMBean().automaticApprovalCycleRestartLocal(docVerId, operator);
		}
				
		//uninvite the member from the project
		uninviteProjectMembers(oldUserIDs, oldGroupIDs);
	}
	
	private void replaceRoleMembers(ProjectUserMemberDB userMemberDB, ProjectGroupMemberDB groupMemberDB,
			String roleID, Vector<ProjectMember> replacedOldMemberList, Vector<ProjectMember> oldMemberListData,
			ProjectRoleAssignmentMap newRoleAssignmentData, Vector<Pair<ProjectMember, ProjectMember>> newRoleMemberList)
			throws Exception
	{	
		// Example: three pairs, one with no old member, give sizes 2 and 3. Then the role's
		// current members are pulled in as well, so the replace call also covers members that are
		// not being swapped.
		if (replacedOldMemberList.size() < oldMemberListData.size()) //some new members replace no old member, so the existing members of the role are added to the assignment data
		{
			addRoleAssignmentDataForAllExistingMembers(userMemberDB, groupMemberDB, roleID, oldMemberListData,
					newRoleAssignmentData, newRoleMemberList, replacedOldMemberList);
		}
				
		try
		{
			// The replace call receives the old-member list and the assignment map together, so
			// both must be complete at this point.
			getProjectMgrTMBean().replaceRoleAssignmentsImpl(new Operator("00001_0000000004"),
					null, getCurrentProjectID(), oldMemberListData,
					newRoleAssignmentData, true, true, true);
			
			sLogger.log(Level.INFO, "Role assignment is replaced successfully for roleID=" + roleID);
		} 
		catch(InUseException ex)
		{
			// An in-use conflict becomes a node error keyed "wferror." plus the exception message.
			throw new WFEngineNodeExecutionException("wferror." + ex.getMessage());
		}
	}
	
	private void addRoleAssignmentDataForAllExistingMembers(ProjectUserMemberDB memberDB,
			ProjectGroupMemberDB groupMemberDB, String roleID, Vector<ProjectMember> oldMemberListData,
			ProjectRoleAssignmentMap newRoleAssignmentData, Vector<Pair<ProjectMember, ProjectMember>> newRoleMemberList,
			Vector<ProjectMember> replacedOldMemberList) throws Exception {
	
		// At least one pair exists here, because the role map creates a list only when it adds a
		// pair.
		Pair<ProjectMember, ProjectMember> firstMemberPair = newRoleMemberList.firstElement();
	
		ProjectMember firstRoleMember = firstMemberPair.getLeft(); // the first new member is used as assignee for the kept members

		// Every current user and group member of the role in the project is collected, and each is
		// checked below.
		List<ProjectUserMember> projectUserMemberList = memberDB.findUserMembersForRole(
				getWebCenterContext(), getCurrentProjectID(), roleID, true);
		
		List<ProjectGroupMember> projectGroupMemberList = groupMemberDB.findGroupProjectMembersForRole(
				getWebCenterContext(), getCurrentProjectID(), roleID, true);

		List<ProjectMember> existingMemberList = new ArrayList<>();
		existingMemberList.addAll(projectUserMemberList);
		existingMemberList.addAll(projectGroupMemberList);

		for (ProjectMember oldMember : existingMemberList)
		{
			boolean isOldMemberGettingAddedAgain = false;

			// A current member is matched against each new member of the same kind by user or
			// group ID, ignoring case. The first match ends the search.
			for (Pair<ProjectMember, ProjectMember> projectMemberPair : newRoleMemberList)
			{
				ProjectMember projectMember = projectMemberPair.getLeft();

				if (projectMember instanceof ProjectUserMember && oldMember instanceof ProjectUserMember)
				{
					ProjectUserMember member = (ProjectUserMember) projectMember;
					ProjectUserMember oldUserMember = (ProjectUserMember) oldMember;

					// The flag changes only when the types match, and it is false before the first
					// match, so a mixed user/group pair leaves it false.
					isOldMemberGettingAddedAgain = member.getUserMemberID()
							.equalsIgnoreCase(oldUserMember.getUserMemberID());

				} else if (projectMember instanceof ProjectGroupMember
						&& oldMember instanceof ProjectGroupMember)
				{
					ProjectGroupMember member = (ProjectGroupMember) projectMember;
					ProjectGroupMember oldGroupMember = (ProjectGroupMember) oldMember;

					isOldMemberGettingAddedAgain = member.getGroupMemberID()
							.equalsIgnoreCase(oldGroupMember.getGroupMemberID());
				}

				if (isOldMemberGettingAddedAgain)
				{
					break;
				}
			}

			// this old member is not getting replaced
			if (!isOldMemberGettingAddedAgain && !replacedOldMemberList.contains(oldMember))
			{
				// add to old member list, because it will not be replaced
				oldMemberListData.add(oldMember);

				// populate the assignment data for old members
				if (firstRoleMember instanceof ProjectGroupMember)
				{
					// Each kept member adds one old-member entry and one assignee entry for the
					// first new member. That keeps the two lists the same length when the first
					// new member is a user or group.
					ProjectGroupMember member = (ProjectGroupMember) firstRoleMember;
					newRoleAssignmentData.addGroupAssignee(member.getGroupMemberID(), member.getAssigneeID());

				}
				else if (firstRoleMember instanceof ProjectUserMember)
				{
					ProjectUserMember userMember = (ProjectUserMember) firstRoleMember;
					newRoleAssignmentData.addUserAssignee(userMember.getUserMemberID());
				}
			}
		}
	}
	
	/**
	 * creates the map of role ID to pairs of new and old {@link ProjectMember}
	 * objects required to replace the members.
	 * 
	 * @param memberRowList
	 *            the {@link MemberRow} objects
	 * @return the replace role map
	 * @throws Exception
	 */
	private Map<String, Vector<Pair<ProjectMember, ProjectMember>>> constructReplacMemberMapFromRows(Set<MemberRow> memberRowList)
			throws Exception
	{
		// Lookups for new and old members share these DB helpers within one build of the map.
		ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
		ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();

		Map<String, Vector<Pair<ProjectMember, ProjectMember>>> replaceRoleMap = new HashMap<>();
		for (MemberRow memberRow : memberRowList)
		{
			// Rows that are not ReplaceMemberRow instances are skipped, so they never reach the
			// role map.
			if (memberRow instanceof ReplaceMemberRow) {
				ReplaceMemberRow replaceMemberRow = (ReplaceMemberRow)memberRow;
				
				String memberID = replaceMemberRow.getMemberID();
				

				String assignRoleID = replaceMemberRow.getAssignToRole();
				String memberType = replaceMemberRow.getMemberType();

				String oldMemberType = replaceMemberRow.getOldMemberType();
				String oldMemberID = replaceMemberRow.getOldMemberID();

				// With createNew set, a new member missing from the role yields an unsaved member
				// object rather than null.
				ProjectMember newMember = getMemberObject(memberDB, groupMemberDB, memberType,
						memberID, assignRoleID, replaceMemberRow, true);

				ProjectMember oldMember = null;
				if (StringUtils.checkForValue(oldMemberType) && StringUtils.checkForValue(oldMemberID))
				{
					// Old members are only looked up, never created, so the right side of a pair
					// can be null or an unloaded member.
					oldMember = getMemberObject(memberDB, groupMemberDB, oldMemberType, oldMemberID,
							assignRoleID, replaceMemberRow, false);
				}

				// The key is the row's role as stored, so "no role" rows stay under the marker
				// that replaceProjectMember tests for.
				Vector<Pair<ProjectMember, ProjectMember>> replaceMemberList = replaceRoleMap.get(assignRoleID);
				if (replaceMemberList == null)
				{
					replaceMemberList = new Vector<Pair<ProjectMember, ProjectMember>>();
					replaceRoleMap.put(assignRoleID, replaceMemberList);
				}

				Pair<ProjectMember, ProjectMember> replaceMember = new Pair<ProjectMember, ProjectMember>(newMember,
						oldMember);
				replaceMemberList.add(replaceMember);
			}
		}
		return replaceRoleMap;
	}

	/**
	 * retrieves the {@link ProjectMember} object with the memberType, memberID
	 * and roleID combination.
	 * 
	 * @param memberDB
	 *            - user member db
	 * @param groupMemberDB
	 *            - group member db
	 * @param memberType
	 *            - user or group member type
	 * @param memberID
	 *            - object ID of the user or group
	 * @param roleID
	 *            - object ID of the project role
	 * @param replaceMemberRow
	 *            - <code>replaceMemberRow</code> contains all necessary details
	 * @param createNew
	 *            - if the corresponding {@link ProjectMember} is not found
	 *            create new
	 * @return the {@link ProjectMember} object
	 * @throws Exception
	 */
	private ProjectMember getMemberObject(ProjectUserMemberDB memberDB, ProjectGroupMemberDB groupMemberDB,
			String memberType, String memberID, String roleID, MemberRow replaceMemberRow, boolean createNew) throws Exception
	{
		// get the project member for new member, can be new member or not
		if (!StringUtils.checkForValue(memberType) && !StringUtils.checkForValue(memberID)
				|| !StringUtils.checkForValue(roleID))
		{
			// A row with no role yields null. Callers then place a null member in the pair.
			return null;
		}
		
		// This changes only the local copy used for lookup and creation. The caller's role map key
		// still holds the marker.
		if ("replacemember.norole".equalsIgnoreCase(roleID)) {
			roleID = null;
		}
		
		if (memberType.equalsIgnoreCase(sUser))
		{
			// fetch the user object from DB
			ProjectUserMember member = memberDB.findUserMemberWithRole(getWebCenterContext(),
						getCurrentProjectID(), memberID, roleID, true);
			
			// A membership that comes back unloaded is treated as missing. Example: a user not yet
			// in role R1 gets a new member with role R1 and that user's ID.
			if ((member == null || !member.isLoaded()) && createNew)
			{
				member = new ProjectUserMember();
				member.setRoleID(roleID);
				member.setUserMemberID(memberID);
			}

			return member;

		} else if (memberType.equalsIgnoreCase(sGroup))
		{
			// fetch the GroupMember object from DB
			ProjectGroupMember member = groupMemberDB.findGroupProjectMemberWithRole(getWebCenterContext(),
						getCurrentProjectID(), memberID, roleID, true);
			
			// New group members also take the row's assignee when one is given. Otherwise the
			// assignee is left unset.
			if ((member == null || !member.isLoaded()) && createNew)
			{
				member = new ProjectGroupMember();
				member.setRoleID(roleID);
				member.setGroupMemberID(memberID);

				// set the assignee data
				String assigneeUserID = replaceMemberRow.getGroupAssignee();
				if (StringUtils.checkForValue(assigneeUserID))
				{
					member.setAssigneeID(assigneeUserID);
				}
			}

			return member;
		}

		// Member types other than user or group yield null.
		return null;
	}
}
