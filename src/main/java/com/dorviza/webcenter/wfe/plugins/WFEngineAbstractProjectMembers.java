/*
 * Builds, validates and removes project membership entries for workflow nodes that manage project
 * members. Row parameters are read once per iteration through getMemberRowListAll and parsed into
 * MemberRow values by parseMemberRowParam. Each row value is typed by prefix or, for the any type,
 * by lookup, then checked in validateValue against user, group and role state and project
 * invitations. fillMemberRowDetails does a similar check for a single replace row, and
 * uninviteProjectMembers removes listed users and groups that hold no role assignment. Every
 * failure is reported as a WFEngineNodeExecutionException carrying a message key.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.InUseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manage Project Members Util Tool
 *
 */
public abstract class WFEngineAbstractProjectMembers extends WFEngineAbstractTaskExecuter
{
	protected static final Logger sLogger = LogMgr.getLogger(WFEngineAbstractProjectMembers.class);

	// Tab parameter names
	protected static final String TABMEMBER = "managemember.tab.members";
	protected static final String TABITERATE = "managemember.tab.iterate";

	/**
	 * Name of the node parameter that holds the member rows: a map of row entries, each itself a
	 * map keyed by the row parameter names below.
	 */
	protected static final String sMultiManageProjectMember = "managemember.memberrow";

	// Member actions
	protected static final String ACTION_INVITE = "invite";
	protected static final String ACTION_REPLACE = "replace";
	protected static final String ACTION_REMOVE = "remove";

	// Assign to Role options
	protected static final String NO_ROLE = "replacemember.norole";
	protected static final String ANY_ROLE = "replacemember.anyrole";

	// Row parameter names
	protected static String sOldMemberType = "managemember.oldmembertype";
	protected static String sOldMemberName = "managemember.oldmembername";
	protected static String sMemberType = "managemember.membertype";
	protected static String sMemberName = "managemember.membername";
	protected static String sAssignRole = "managemember.assigntorole";
	protected static String sGroupAssignee = "managemember.groupassignee";

	// Member Type options
	protected static String sUser = "managemember.user";
	protected static String sGroup = "managemember.group";
	protected static String sRole = "managemember.role";
	// Member Type resolved from the value itself
	protected static String sAny = "managemember.any";

	// Error reporting
	protected static String sUnknownTypeError = "Unable to validate these values: ";

	/**
	 * Member type for which a row with an empty member name is still processed when the action is
	 * remove; for invite such rows are skipped whatever the type.
	 */
	protected static String sRoleMembers = "managemember.rolemembers";

	// Smartname processing for the iterator plugin
	@Override
	public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames()
	{
		// A new list is built on each call, so callers may change it without affecting later
		// calls.
		Collection<WFEngineCustomSmartnameWrapper> customsmartnames = new ArrayList<WFEngineCustomSmartnameWrapper>();
		customsmartnames.add(new WFEngineCustomSmartnameWrapper("iterator", "itercat"));
		return customsmartnames;
	}

	/**
	 * Collects the member rows of every iteration into one set, so a row produced in several
	 * iterations appears once, by MemberRow equality over all four fields.
	 */
	protected Set<MemberRow> getMemberRowListAll(WF_TTaskExecution task, final String multiMemberRowParamName, final String action)
			throws Exception
	{
		final Set<MemberRow> memberRowListAll = new HashSet<MemberRow>();

		// The callback reads the row parameter again on each pass, so smartnames that depend on
		// the current iteration value resolve differently each time.
		iterate(task, (iteratorValue, attValueDocMap) -> {
			// Fill member row details for this iteration
			Object multiMemberRowParam = getParameter(task, multiMemberRowParamName); // with re-resolution
			Set<MemberRow> memberRowList = parseMemberRowParam(multiMemberRowParam, action);
			// A failure while parsing any single iteration propagates out of iterate and no
			// partial set is returned.
			memberRowListAll.addAll(memberRowList);
		});
		return memberRowListAll;
	}

	/**
	 * Turns the row map into validated MemberRow values; a null or non-map parameter, or an empty
	 * map, fails with the no-member-details key before any row is read.
	 */
	@SuppressWarnings("unchecked")
	protected Set<MemberRow> parseMemberRowParam(Object multiMemberRowParam, String action) throws Exception
	{
		Set<MemberRow> memberRowList = new HashSet<MemberRow>();
		if (multiMemberRowParam != null && multiMemberRowParam instanceof Map)
		{
			// Handle multiple members using row parameter
			AppContext ctx = getWebCenterContext();
			GroupDB groupDB = new GroupDB();
			UserDB userDB = new UserDB();
			UserInGroupDB userInGroupDB = new UserInGroupDB();

			ProjectGroupMemberMgrDB memberMgrDB = new ProjectGroupMemberMgrDB();
			GroupMgrDB groupMgrDB = new GroupMgrDB();

			ProjectMgrTMBean projectMgrTMBean = new ProjectMgrTMBean();
			Map<String, Object> multiMemberRowMap = (Map<String, Object>) multiMemberRowParam;

			// Accumulates the unresolved values of any-type rows across all rows, joined with ",
			// ".
			String invalidAnyValues = "";

			if (multiMemberRowMap.isEmpty())
			{
				throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
			}
			for (Map.Entry<String, Object> memberRowEntry : multiMemberRowMap.entrySet())
			{
				Object memberRowObj = memberRowEntry.getValue();

				// Entries whose value is null or not a map are ignored silently, so a map with
				// only such entries yields an empty set without error.
				if (memberRowObj != null && memberRowObj instanceof Map)
				{
					// Get the member data for this iteration
					Map<String, String> memberRowMap = (Map<String, String>) memberRowObj;
					String initialMemberType = memberRowMap.get(sMemberType);
					String memberType = initialMemberType;
					String memberID = memberRowMap.get(sMemberName);
					String assignRoleID = memberRowMap.get(sAssignRole);

					// Blank member names are tolerated for invite, and for remove unless the type
					// is the role-members type; for replace a blank name goes on to splitValues
					// and validation.
					if (!StringUtils.checkForValue(memberID)
							&& (action.equalsIgnoreCase(ACTION_INVITE)
									|| (action.equalsIgnoreCase(ACTION_REMOVE) && !memberType.equalsIgnoreCase(sRoleMembers))))
					{
						// Missing user/group in a row - This may be acceptable for selected actions
						// skip to next
						continue;
					}

					// A row value may hold several members, each gets its own MemberRow entry
					String[] values = projectMgrTMBean.splitValues(memberID);
					// Each split value becomes its own MemberRow sharing the row's role and
					// assignee settings.
					for (String value : values)
					{
						User user = new User();
						Group group = new Group();
						// Read for each value because the any-type lookup below may overwrite it
						// with a user ID found in the value.
						String groupAssignee = memberRowMap.get(sGroupAssignee);

						// Where the value carries a type prefix, strip it and take the type from it
						// usr.xxx / grp.xxx / role.xxx
						if (value.startsWith("usr."))
						{
							value = value.substring("usr.".length());
							memberType = sUser;
						}
						else if (value.startsWith("grp."))
						{
							value = value.substring("grp.".length());
							memberType = sGroup;
						}
						else if (value.startsWith("role."))
						{
							value = value.substring("role.".length());
							memberType = sRole;
						}
						else if (sAny.equalsIgnoreCase(initialMemberType))
						{
							// For ANY type specified, try to work out if this is a User, group or
							// (sub-)role
							projectMgrTMBean.parseValue(ctx, value, userDB, groupDB, userInGroupDB, group, user);
							if (group.isLoaded())
							{
								memberType = sGroup;
								// When both a group and a user are found, the row becomes a group
								// membership with that user as its assignee.
								if (user.isLoaded())
								{
									// TODO check if userInGroup relation membership exist
									value = group.getId();
									groupAssignee = user.getId();
								}
							}
							else if (user.isLoaded())
							{
								memberType = sUser;
							}
							else if (getRoleObject(value, false).isLoaded())
							{
								memberType = sRole;
							}
							else
							{
								// Unknown value
								memberType = null;
							}
						}

						// A value of an any row that resolved to no type is not validated. Its name
						// is collected so every unresolved value in every row is reported together,
						// for example "Unable to validate these values: a, b".
						if (memberType != null || !sAny.equalsIgnoreCase(initialMemberType))
						{
							// Rows with a known type, or with a non-any type even if null, are
							// validated at once; validateValue then rejects a null type with the
							// no-member-details key.
							validateValue(memberRowList, memberType, value, assignRoleID, groupAssignee, action, memberMgrDB, groupMgrDB);
						}
						else
						{
							if (StringUtils.checkForValue(invalidAnyValues))
							{
								invalidAnyValues = invalidAnyValues + ", " + value;
							}
							else
							{
								invalidAnyValues = value;
							}
						}

					}
				}
			}
			// Unresolved any-type values fail the whole parse only after every row has been
			// handled, so one exception lists them all; a validation error in a later row is
			// thrown first.
			if (StringUtils.checkForValue(invalidAnyValues))
			{
				throw new WFEngineNodeExecutionException(sUnknownTypeError + invalidAnyValues);
			}
		}
		else
		{
			// Missing or invalid row parameter
			throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
		}
		return memberRowList;
	}

	/**
	 * Resolves one member value to object IDs and adds a MemberRow, or throws. For remove, a row
	 * whose assigned role is not invited in the project is dropped without error.
	 */
	private void validateValue(Set<MemberRow> memberRowList, String memberType, String memberID, String assignRoleID, String groupAssignee,
			String action, ProjectGroupMemberMgrDB memberMgrDB, GroupMgrDB groupMgrDB) throws Exception {
		boolean skipToNextIteration = false;
		if (!StringUtils.checkForValue(memberType))
		{
			throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
		}

		// Replace requires a role
		if (action.equalsIgnoreCase(ACTION_REPLACE) && !StringUtils.checkForValue(assignRoleID))
		{
			// Replace rows must name a role to assign.
			throw new WFEngineNodeExecutionException("wferror.managemember.nomemberdetails");
		}

		// Get Assign Role ID
		if (assignRoleID != null && assignRoleID.startsWith("role."))
		{
			// A role. prefix on the assigned role is stripped before lookup, so "role.x" and "x"
			// resolve alike.
			assignRoleID = assignRoleID.substring("role.".length());
		}

		// Process user
		if (memberType.equalsIgnoreCase(sUser))
		{
			// Users must be both active and registered; the active check runs first, so a
			// deactivated unregistered user reports usernotactive.
			User user = getUserObject(memberID);
			if (!user.isActiveUser())
			{
				sLogger.log(Level.SEVERE, "User deactivated for " + memberID);
				throw new WFEngineNodeExecutionException("wferror.managemember.usernotactive");
			}
			if (!user.isRegisteredUser())
			{
				sLogger.log(Level.SEVERE, "User not registered for " + memberID);
				throw new WFEngineNodeExecutionException("wferror.managemember.usernotregistered");
			}
			// The stored ID is the object ID, not the value typed in the row.
			memberID = user.getObjectID();
		}
		else if (memberType.equalsIgnoreCase(sGroup))
		{
			Group group = getGroupObject(memberID);
			// Roles are groups too, so isRole excludes them here; a deleted or unloaded group
			// counts as not found.
			if (group == null || !group.isLoaded() || group.isRole() || group.isDeleted())
			{
				sLogger.log(Level.SEVERE, "Group not found for " + memberID);
				throw new WFEngineNodeExecutionException("wferror.managemember.groupnotfound");
			}
			memberID = group.getObjectID();

			// Verify user and group
			if (StringUtils.checkForValue(groupAssignee))
			{
				// The assignee may carry a usr. prefix, which is dropped before lookup.
				if (groupAssignee.startsWith("usr."))
				{
					groupAssignee = groupAssignee.substring("usr.".length());
				}
				User user = getUserObject(groupAssignee);
				if (!user.isActiveUser())
				{
					sLogger.log(Level.SEVERE, "User deactivated for " + groupAssignee);
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotactive");
				}
				if (!user.isRegisteredUser())
				{
					sLogger.log(Level.SEVERE, "User not registered for " + groupAssignee);
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotregistered");
				}
				// The assignee must already belong to the group; membership is checked by object
				// IDs.
				if (!groupMgrDB.isUserMemberOfGroup(getWebCenterContext(), user.getObjectID(), group.getObjectID()))
				{
					sLogger.log(Level.SEVERE, "User not a group member userID=" + groupAssignee + " groupID=" + group.getObjectID());
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotgroupmember");
				}
				groupAssignee = user.getObjectID();
			}
		}
		else if (memberType.equalsIgnoreCase(sRole))
		{
			// Types other than user, group and role, such as the role-members type, skip all
			// lookups and keep the member ID as given.
			Group role = getRoleObject(memberID);
			memberID = role.getObjectID();
		}

		// The assigned role must be invited in the project
		if (StringUtils.checkForValue(assignRoleID))
		{
			// The assigned role is looked up and checked against the current project's invited
			// groups.
			Group assignRole = getRoleObject(assignRoleID);
			if (!memberMgrDB.isGroupProjectMember(getWebCenterContext(), getCurrentProjectID(),
					assignRole.getObjectID(), true))
			{
				// Only remove tolerates an uninvited role, by skipping the row instead of
				// throwing.
				if (!action.equalsIgnoreCase(ACTION_REMOVE)) {
					// Invited project groups only
					sLogger.log(Level.SEVERE, "Role not invited in the project for " + assignRoleID);
					throw new WFEngineNodeExecutionException("wferror.managemember.rolenotavailableinproject");
				} else {
					// Wrong role assignment - Skipping to next row
					skipToNextIteration = true;
				}
			}
			if (!skipToNextIteration) {
				assignRoleID = assignRole.getObjectID();
			}
		}

		// A skipped row adds nothing, so for remove the result can be smaller than the number of
		// values.
		if (!skipToNextIteration) {
			MemberRow memberRow = new MemberRow();
			memberRow.setMemberType(memberType);
			memberRow.setAssignToRole(assignRoleID);
			memberRow.setMemberID(memberID);
			memberRow.setGroupAssignee(groupAssignee);
			memberRowList.add(memberRow);
		}
	}

	// Validate the project membership and set group->role assignment
	protected void fillMemberRowDetails(WFEngineReplaceProjectMembers.ReplaceMemberRow memberRow, String newMemberType,
			String newMemberID, String groupAssignee, String assignRoleID, String action) throws Exception
	{
		// Checks one replace row and writes its type, ID, assignee and role into the given row.
		// Unlike validateValue, user state is not checked for remove, groups are not checked for
		// loaded, deleted or role status, and the assignee is checked only for group membership.
		sLogger.log(Level.INFO, "Fill the member details from row parameters");
		ProjectGroupMemberMgrDB memberMgrDB = new ProjectGroupMemberMgrDB();
		GroupMgrDB groupMgrDB = new GroupMgrDB();

		if (sUser.equalsIgnoreCase(newMemberType))
		{
			User user = getUserObject(newMemberID);
			// For remove, a deactivated or unregistered user is still accepted, so it can be taken
			// out of the project.
			if (!"remove".equalsIgnoreCase(action)) {
				if (!user.isActiveUser()) {
					sLogger.log(Level.SEVERE, "User deactivated for " + newMemberID);
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotactive");
				}
				if (!user.isRegisteredUser()) {
					sLogger.log(Level.SEVERE, "User not registered for " + newMemberID);
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotregistered");
				}
			}
			newMemberID = user.getObjectID();
		}
		else if (sGroup.equalsIgnoreCase(newMemberType))
		{
			Group group = getGroupObject(newMemberID);
			newMemberID = group.getObjectID();

			// Verify group and user
			if (StringUtils.checkForValue(groupAssignee))
			{
				if (groupAssignee.startsWith("usr."))
				{
					groupAssignee = groupAssignee.substring("usr.".length());
				}
				User user = getUserObject(groupAssignee);
				// A non-member assignee fails the row even for remove.
				if (!groupMgrDB.isUserMemberOfGroup(getWebCenterContext(), user.getObjectID(), group.getObjectID()))
				{
					sLogger.log(Level.SEVERE, "User not a group member userID=" + groupAssignee + " groupID=" + group.getObjectID());
					throw new WFEngineNodeExecutionException("wferror.managemember.usernotgroupmember");
				}
				groupAssignee = user.getObjectID();
			}
		}
		else if (newMemberType.equalsIgnoreCase(sRole))
		{
			Group role = getRoleObject(newMemberID);
			newMemberID = role.getObjectID();
		}

		// A concrete assigned role must be invited in the project
		if (StringUtils.checkForValue(assignRoleID))
		{

			// The no-role and any-role options are stored as they are, without lookup; any other
			// value must be a role invited in the project.
			if (!assignRoleID.equalsIgnoreCase(NO_ROLE) && !assignRoleID.equalsIgnoreCase(ANY_ROLE)) {

				Group assignRole = getRoleObject(assignRoleID);
				if (!memberMgrDB.isGroupProjectMember(getWebCenterContext(), getCurrentProjectID(),
						assignRole.getObjectID(), true))
				{
					// Invited project groups only
					sLogger.log(Level.SEVERE, "Role not invited in the project for " + assignRoleID);
					throw new WFEngineNodeExecutionException("wferror.managemember.rolenotavailableinproject");
				}
				assignRoleID = assignRole.getObjectID();
			}
			// When no role value is given, the row's assign-to-role is left unchanged.
			memberRow.setAssignToRole(assignRoleID);
		}

		// Set remaining member details
		memberRow.setMemberType(newMemberType);
		// Member ID and assignee are stored as object IDs whenever the type matched user or group.
		memberRow.setMemberID(newMemberID);
		memberRow.setGroupAssignee(groupAssignee);
	}

	// Remove specified members from the project
	protected void uninviteProjectMembers(Vector<String> removeUserIDList, Vector<String> removeGroupIDList) throws Exception
	{
		try
		{
			// Loads all current user and group members of the project; the lists are then filtered
			// in place.
			Vector<ProjectUserMemberView> oldUserView = getProjectTMBean().loadUserMemberViewsLocal(getWebCenterContext(),
					getCurrentProjectID(), null, false);
			Vector<ProjectGroupMemberView> oldGroupView = getProjectTMBean().loadGroupMembersWithRolesLocal(getCurrentProjectID(),
					null);

			// Keep only the listed users/groups that are not assigned through a role
			oldUserView.removeIf(userView -> !removeUserIDList.contains(userView.getUserView().getUser().getId())
					|| userView.getRoleGroup() != null);
			// A member is kept for removal only if its ID is listed and it is not held through a
			// role group; everything else stays in the project.
			oldGroupView.removeIf(groupView -> !removeGroupIDList.contains(groupView.getGroup().getId())
					|| groupView.getRoleGroup() != null);

			// The operator is built from a fixed ID string, and the current project is passed
			// alongside its ID.
			getProjectMgrTMBean().uninviteMembersFromProjectLocal(getWebCenterContext(), new Operator("00001_0000000004"), getCurrentProjectID(),
					null, null, oldUserView, oldGroupView, getCurrentProject());
		}
		catch (InUseException ex)
		{
			sLogger.log(Level.SEVERE, "WFEngineAbstractProjectMembers:uninviteProjectMembers", ex);
			// An in-use failure is rethrown as a node error whose key is the exception message
			// with a wferror. prefix.
			throw new WFEngineNodeExecutionException("wferror." + ex.getMessage());
		}
	}

	/**
	 * Row value used as a set element; all four fields take part in equality and hashing, so rows
	 * differing only in assignee or role stay separate.
	 */
	protected class MemberRow
	{
		private String memberType;
		private String memberID;
		private String assignToRole;
		private String groupAssignee;

		public String getMemberType()
		{
			return memberType;
		}

		public void setMemberType(String memberType)
		{
			this.memberType = memberType;
		}

		public String getMemberID()
		{
			return memberID;
		}

		public void setMemberID(String member)
		{
			this.memberID = member;
		}

		public String getAssignToRole()
		{
			return assignToRole;
		}

		public void setAssignToRole(String assignToRole)
		{
			this.assignToRole = assignToRole;
		}

		public String getGroupAssignee()
		{
			return groupAssignee;
		}

		public void setGroupAssignee(String groupAssignee)
		{
			this.groupAssignee = groupAssignee;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// The enclosing executer takes part, so rows made by different executer instances
			// never compare equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((assignToRole == null) ? 0 : assignToRole.hashCode());
			result = prime * result + ((groupAssignee == null) ? 0 : groupAssignee.hashCode());
			result = prime * result + ((memberID == null) ? 0 : memberID.hashCode());
			result = prime * result + ((memberType == null) ? 0 : memberType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			MemberRow other = (MemberRow) obj;
			if (!getOuterType().equals(other.getOuterType()))
			{
				return false;
			}
			if (assignToRole == null)
			{
				if (other.assignToRole != null)
				{
					return false;
				}
			}
			else if (!assignToRole.equals(other.assignToRole))
			{
				return false;
			}
			if (groupAssignee == null)
			{
				if (other.groupAssignee != null)
				{
					return false;
				}
			}
			else if (!groupAssignee.equals(other.groupAssignee))
			{
				return false;
			}
			if (memberID == null)
			{
				if (other.memberID != null)
				{
					return false;
				}
			}
			else if (!memberID.equals(other.memberID))
			{
				return false;
			}
			if (memberType == null)
			{
				if (other.memberType != null)
				{
					return false;
				}
			}
			else if (!memberType.equals(other.memberType))
			{
				return false;
			}
			return true;
		}

		private WFEngineAbstractProjectMembers getOuterType()
		{
			return WFEngineAbstractProjectMembers.this;
		}
	}
	@Override
	protected Object getParameter(WF_TTaskExecution task, String pname) {
		// Every parameter read through this class is resolved a second time, which
		// getMemberRowListAll depends on for per-iteration values.
		Object param = super.getParameter(task, pname);
		return getParameterReresolved(param);
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		// Values with a usr., role. or grp. prefix go through resolveAndSetParameterValueOnly as
		// one value; all others take the inherited handling.
		if (value.startsWith("usr.") || value.startsWith("role.") || value.startsWith("grp."))
		{
			// Prefixed member values are resolved as a single value
			resolveAndSetParameterValueOnly(nodeParameters, name, value, null, logger);
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}
}
