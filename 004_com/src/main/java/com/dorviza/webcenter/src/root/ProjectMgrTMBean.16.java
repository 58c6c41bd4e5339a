package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container opens no transaction here. Commit and rollback are
 * driven only by the SubTransaction in replaceRoleDependenciesInProject.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

	// ///////////////////////////////////////////////////////////////////////////
	// Instance Variable
	protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
	/**
	 * Holds the context and connections between setupWebCenterContext and releaseConnections.
	 * Every path that sets it up must release it, including the failure paths.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

	@EJB
	private EventHandlerBean eventHandlerBean = null;

	@EJB
	private IndexModifierBean indexModifier;

	/**
	 * Hands the ongoing approval cycles and owned tasks of the listed members over to their
	 * replacements, then refreshes the search index. Returns the document version IDs collected
	 * while updating approvals. If both member lists are null or empty, it returns an empty set
	 * before authenticating or touching the database.
	 */
	private HashSet<String> replaceRoleDependenciesInProject(String userIdentity, String projectID, Vector<ProjectUserMemberView> userMemberList,
			Vector<ProjectGroupMemberView> groupMemberList, HashMap<String, String> replacementMap, HashMap<String, HashMap<String, String>> roleMemberReplacementMap)
			throws WebCenterRemoteException {
		HashSet<String> ongoingApprovalDocVerIds = new HashSet<String>();
		// check the input parameters
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (VectorUtils.isEmptyOrNull(userMemberList) && VectorUtils.isEmptyOrNull(groupMemberList)) {
			return ongoingApprovalDocVerIds;
		}
		// get source user id
		String sourceUserID = "SYSTEM_000000001";
		// If authentication yields no access control object, the fixed system user ID is used as
		// the source user.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			sourceUserID = aco.getUserId();
		}

		Project project = new Project();
		boolean isTemplateContext = false;
		try {
			// Initialize the separated context
			_setupUtil.setupWebCenterContext();
			// get source project
			if (_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project) && project != null && project.isLoaded()) {
				// If the load fails, isTemplateContext stays false and the permission checks still
				// run with the unloaded project.
				isTemplateContext = project.isTemplate();
			}
			// check uninvite permissions
			checkUninvitePermissions(userIdentity, sourceUserID, projectID, project, groupMemberList, userMemberList);
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				throw new SecurityException(
						"Project (project id > " + projectID + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
			}

		} catch (WebCenterRemoteException ex) {
			// The first context must be released before leaving, because the sub-transaction block
			// below never starts on these paths.
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SecurityException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		// Only the catch blocks set this flag, so the finally block rolls back on failure and
		// merely closes after a successful commit.
		boolean doRollback = false;
		SubTransaction subTransaction = null;
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();

			try {
				// If this fails, subTransaction stays null and the finally block skips rollback
				// and close but still releases connections.
				subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
			} catch (SQLException sqlEx) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:replaceRoleDependenciesInProject", sqlEx);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
			}

			// Work out the members to be removed, then hand their ongoing
			// approval cycles and their owned tasks over to the replacements.

			GroupDB groupDB = new GroupDB();
			ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
			ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
			Vector<ProjectWcTaskView> projTaskViewList = new Vector<ProjectWcTaskView>();
			taskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskViewList, null);

			// 1. get all the list used in each step of further processing

			Vector<String> pmUserIDList = _projectMgrDB.getPMUserIDs(ctx, project);

			boolean wasMemberUninvited = false;
			Vector<String> removedGroupIDs = new Vector<String>();
			Vector<String> removedProjGroupMemberIDs = new Vector<String>();

			Vector<String> removedUserIDs = new Vector<String>();
			Vector<String> removedProjUserMemberIDs = new Vector<String>();

			wasMemberUninvited = getRemovedMembersFromInput(projectID, null, null, userMemberList, groupMemberList, ctx, wasMemberUninvited, removedGroupIDs, removedProjGroupMemberIDs,
					removedUserIDs, removedProjUserMemberIDs, false);

			Vector<String> groupUsersToBeUninvited = new Vector<String>();

			getUninvitedGroupMembers(projectID, isTemplateContext, ctx, groupDB, groupMemberMgrDB, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, replacementMap);

			// 2. Get all the following list prior to "uninvitation"
			Vector<String> groupIDsForRemoval = new Vector<String>();
			Vector<String> groupMemberUserIDsForRemoval = new Vector<String>();
			Vector<String> userIDsForRemoval = new Vector<String>();
			getMembersForRemoval(project, isTemplateContext, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, groupIDsForRemoval, groupMemberUserIDsForRemoval,
					userIDsForRemoval);

			Map<String, Set<String>> groupMembersRoleList = new HashMap<String, Set<String>>();
			Map<String, Map<String, Set<String>>> userMembersGroupRoleList = new HashMap<String, Map<String, Set<String>>>();

			getMembersForApprovalRemoval(ctx, groupDB, groupMemberList, userMemberList, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, groupMembersRoleList,
					userMembersGroupRoleList);

			Vector<String> remainingProjGroupIDs = new Vector<String>();
			Vector<String> remainingProjUserIDs = new Vector<String>();

			// The remaining groups and users are exactly the keys collected by
			// getMembersForApprovalRemoval, which excludes members being removed.
			remainingProjGroupIDs.addAll(groupMembersRoleList.keySet());
			remainingProjUserIDs.addAll(userMembersGroupRoleList.keySet());

			// Approvals are handled before task ownership. Both run on the same sub-transaction,
			// so either both persist at the commit below or neither does.
			handleProjectOngoingApprovalCyclesMembership(ctx, userIdentity, project, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, remainingProjGroupIDs,
					remainingProjUserIDs, replacementMap, roleMemberReplacementMap, ongoingApprovalDocVerIds);

			// 3. update groups ownership - Tasks
			updateWcTasksOwnership(ctx, userIdentity, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, projTaskViewList, replacementMap);

			subTransaction.commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// roll back on failure and close the sub-transaction
			try {
				if (subTransaction != null) {
					if (doRollback) {
						subTransaction.rollback();
					}

					subTransaction.close();
				}
			} catch (SQLException ex2) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", ex2);
			}
			// release connections
			_setupUtil.releaseConnections();
		}
		// The index is refreshed in a fresh context only after the commit and release, so it reads
		// the committed data. A failure here is only logged, and the collected IDs are still
		// returned.
		try {
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, true, true);

			indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteUsersToProject", ex);
			return ongoingApprovalDocVerIds;
		} finally {
			_setupUtil.releaseConnections();
		}
		return ongoingApprovalDocVerIds;
	}

	/**
	 * Appends to the three output lists; it never clears them. Project manager IDs are filtered
	 * out so a PM is never uninvited as a side effect.
	 */
	private void getMembersForRemoval(Project project, boolean isTemplateContext, Vector<String> pmUserIDList, Vector<String> removedGroupIDs, Vector<String> removedUserIDs,
			Vector<String> groupUsersToBeUninvited, Vector<String> groupIDsForRemoval, Vector<String> groupMemberUserIDsForRemoval, Vector<String> userIDsForRemoval) {
		if (removedGroupIDs != null) {
			groupIDsForRemoval.addAll(removedGroupIDs);
		}
		// remove the groupID from the list if it is the manager id of the project (group as project PM)
		// if it is template=NOT project - skip this
		if (project.isGroupPM() && !isTemplateContext) {
			// Iterating backwards keeps remove(i) from shifting unvisited elements. Only the first
			// match is removed because of the break.
			for (int i = groupIDsForRemoval.size() - 1; i > -1; i--) {
				String curGroupID = groupIDsForRemoval.get(i);
				if (project.getManagerID().equals(curGroupID)) {
					groupIDsForRemoval.remove(i);
					break;
				}
			}

		}

		// add to the group member's uninvite list
		if (groupUsersToBeUninvited != null) {
			groupMemberUserIDsForRemoval.addAll(groupUsersToBeUninvited);
		}
		// remove the user id from the list if it is the pm's id of the project (user as project pm)
		// if it is template=NOT project - skip this
		for (int i = groupMemberUserIDsForRemoval.size() - 1; i > -1; i--) {
			String curGroupMemberUserID = groupMemberUserIDsForRemoval.get(i);
			if (pmUserIDList.contains(curGroupMemberUserID) && !isTemplateContext) {
				groupMemberUserIDsForRemoval.remove(i);
			}
		}
		// add to the uninvite user list
		if (removedUserIDs != null) {
			userIDsForRemoval.addAll(removedUserIDs);
		}
		// Unlike the group-member loop above, this filter has no template check, so direct users
		// who are PMs are always kept.
		for (int i = userIDsForRemoval.size() - 1; i > -1; i--) {
			String curUserID = userIDsForRemoval.get(i);
			if (pmUserIDList.contains(curUserID)) {
				userIDsForRemoval.remove(i);
			}
		}
	}

	/**
	 * Fills groupMembersRoleList (group ID to role IDs) and userMembersGroupRoleList (user ID to
	 * group ID to role IDs) for members that stay. Only role IDs in ID format count as roles.
	 */
	private void getMembersForApprovalRemoval(AppContext ctx, GroupDB groupDB, Vector<ProjectGroupMemberView> groupMemberList, Vector<ProjectUserMemberView> userMemberList,
			Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited, Map<String, Set<String>> groupMembersRoleList,
			Map<String, Map<String, Set<String>>> userMembersGroupRoleList) throws SQLException {
		// process user users over role: userMember
		if (!VectorUtils.isEmptyOrNull(userMemberList)) {
			for (ProjectUserMemberView userMember : userMemberList) {
				if (IdGenerator.isIDFormat(userMember.getProjectUserMember().getRoleID())) {
					String userID = userMember.getProjectUserMember().getUserMemberID();
					if (!removedUserIDs.contains(userID)) {
						Map<String, Set<String>> userGroupList = userMembersGroupRoleList.get(userID);
						if (userGroupList == null) {
							userGroupList = new HashMap<String, Set<String>>();
							userMembersGroupRoleList.put(userID, userGroupList);
						}
						// A direct user membership is stored under the null group key. This relies
						// on HashMap accepting null keys; a Hashtable would throw.
						Set<String> roleList = userGroupList.get(null);
						if (roleList == null) {
							roleList = new HashSet<String>();

							userGroupList.put(null, roleList);
						}
						roleList.add(userMember.getProjectUserMember().getRoleID());
					}

				}
			}
		}
		// process group users over role: groupMember and user-in-group
		if (!VectorUtils.isEmptyOrNull(groupMemberList)) {

			for (ProjectGroupMemberView groupMember : groupMemberList) {

				String groupID = groupMember.getProjectGroupMember().getGroupMemberID();
				String roleID = groupMember.getProjectGroupMember().getRoleID();
				if (IdGenerator.isIDFormat(roleID) && !removedGroupIDs.contains(groupID)) {
					Set<String> roleList = groupMembersRoleList.get(groupID);
					if (roleList == null) {
						roleList = new HashSet<String>();
						groupMembersRoleList.put(groupID, roleList);
					}
					roleList.add(roleID);
				}

				// load the users of the group-member and iterate them
				Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
				groupDB.loadUserList(ctx, groupID, userInGroupList, null, true);
				// A group's users are processed when the group has a real role or is being
				// removed. Otherwise the loaded list is ignored.
				if (IdGenerator.isIDFormat(roleID) || removedGroupIDs.contains(groupID)) {
					// process each user-in-group
					for (UserInGroup userInGroup : userInGroupList) {
						String userID = userInGroup.getUserID();
						// Users already leaving, directly or through a group, are not counted as
						// remaining.
						if (!removedUserIDs.contains(userID) && !groupUsersToBeUninvited.contains(userID)) {
							Map<String, Set<String>> userGroupList = userMembersGroupRoleList.get(userID);
							if (userGroupList == null) {
								userGroupList = new HashMap<String, Set<String>>();
								userMembersGroupRoleList.put(userID, userGroupList);
							}
							Set<String> roleList = userGroupList.get(groupID);
							if (roleList == null) {
								roleList = new HashSet<String>();

								userGroupList.put(groupID, roleList);
							}
							// Without a real role, the group ID itself stands in as the role. For
							// example, group G1 with a non-ID role records { G1 -> [G1] } for each
							// of its users.
							roleList.add(IdGenerator.isIDFormat(roleID) ? roleID : groupID);
						}
					}
				}

			}
		}

	}

	// move owner ship
	private void updateWcTasksOwnership(AppContext ctx, String userIdentity, Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited,
			Vector<ProjectWcTaskView> projTaskViewList, HashMap<String, String> replacementMap) throws Exception {
		// Without the task management license, ownership is silently left unchanged.
		if (!TaskManagementLicense.hasTaskManagementLicense()) {
			return;// Task management license must be defined
		}
		if (VectorUtils.isEmptyOrNull(projTaskViewList)) {
			return; // no need to process anything
		}
		ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
		ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();

		// get the operator to be used in event handling
		Operator operator = new Operator("SYSTEM_000000001");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			operator = new Operator(aco);
		}
		/* hand the tasks owned by the removed groups, group members and users
		 * over to the selected replacements */

		if (removedGroupIDs != null) {
			handleMembersTaskOwnership(ctx, operator, removedGroupIDs, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, true);
		}

		if (groupUsersToBeUninvited != null) {
			handleMembersTaskOwnership(ctx, operator, groupUsersToBeUninvited, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, false);
		}

		// No null check is needed here because handleMembersTaskOwnership checks removedMemberIDs
		// itself.
		handleMembersTaskOwnership(ctx, operator, removedUserIDs, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, false);

	}

	private void handleMembersTaskOwnership(AppContext ctx, Operator operator, Vector<String> removedMemberIDs, Vector<ProjectWcTaskView> projTaskViewList,
			HashMap<String, String> replacementMap, ProjectWcTaskMgrDB projectWcTaskMgrDB, ProjectWcTaskDB projectWcTaskDB, boolean isGroupList) throws SQLException, Exception {
		if (removedMemberIDs != null) {
			// Replacement keys are the member ID prefixed by its kind. A group abc is looked up as
			// "Gabc" and a user abc as "Uabc". replacementMap must not be null once there are
			// members to process.
			String prefix = isGroupList ? "G" : "U";// group or user
			for (String memberID : removedMemberIDs) {
				// only members with a replacement get their tasks reassigned
				if (StringUtils.checkForValue(replacementMap.get(prefix + memberID))) {

					// Members without a replacement keep their tasks.
					Vector<ProjectWcTaskView> ownedTasks = ProjectWcTaskView.findTaskViewInListByOwnerID(memberID, isGroupList, projTaskViewList, false);

					if (!VectorUtils.isEmptyOrNull(ownedTasks)) {
						Pair<String, Boolean> replacement = getReplacementMemberInfo(replacementMap.get(prefix + memberID));
						reassignWcTasksToNewOwner(ctx, operator, projectWcTaskMgrDB, projectWcTaskDB, ownedTasks, memberID, replacement.getLeft(), replacement.getRight(), false);
					}
				}
			}
		}
	}

	private void handleProjectOngoingApprovalCyclesMembership(AppContext ctx, String userIdentity, Project project, Vector<String> removedGroupIDs, Vector<String> removedUserIDs,
			Vector<String> groupUsersToBeUninvited, Vector<String> remainingProjGroupIDs, Vector<String> remainingProjUserIDs, HashMap<String, String> replacementMap,
			HashMap<String, HashMap<String, String>> roleMemberReplacementMap, HashSet<String> docVerIdSet) throws SQLException, Exception {
		ComplexApprovalMasterDB comApproverMasterDB = new ComplexApprovalMasterDB();
		Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap = new Hashtable<String, Vector<String>>();
		String projectID = project.getObjectID();
		// The removed groups, group users and direct users are processed first with
		// replacementMap. The remaining groups and users follow with a null replacementMap. Every
		// pass receives removedGroupIDs and adds to the same recipient map.
		handleMembersApproval(ctx, projectID, removedGroupIDs, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, true, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, groupUsersToBeUninvited, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, removedUserIDs, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, remainingProjGroupIDs, null, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, true, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, remainingProjUserIDs, null, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		// send "Explicit Notification" messages to the replacement recipients after the approval has been updated.
		if (!docVersionIdToRecipientUserIDsMap.isEmpty()) {
			// get the operator to be used in event handling
			Operator operator = new Operator("SYSTEM_000000001");
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco != null) {
				operator = new Operator(aco);
			}
			Set<String> documentVersionIDsSet = docVersionIdToRecipientUserIDsMap.keySet();
			for (String curDocVersionID : documentVersionIDsSet) {
				Vector<String> recipientUserIDs = docVersionIdToRecipientUserIDsMap.get(curDocVersionID);
				if (!VectorUtils.isEmptyOrNull(recipientUserIDs)) {
					// send the explicit notification to the replacement
					this.eventHandlerBean.explicitNotifyNewReplacementApproverOfOngoingCycle(ctx, userIdentity, operator, project, curDocVersionID, recipientUserIDs);
				}
			}
		}

	}

}
