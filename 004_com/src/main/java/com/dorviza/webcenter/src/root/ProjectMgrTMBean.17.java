package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.lang.ObjectUtils;

@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
    protected EjbSetup _setupUtil = new EjbSetup();
    @EJB
    protected GroupTMBean _groupTM = null;
    @EJB
    protected ProjectTMBean _projectTM = null;
    @EJB
    private ComplexApprovalTMBean complexApprovalTM;

    private void handleMembersApproval(AppContext ctx, String projectID, Vector<String> removedMemberIDs, HashMap<String, String> replacementMap,
            HashMap<String, HashMap<String, String>> roleMemberReplacementMap, HashSet<String> docVerIdSet,
            ComplexApprovalMasterDB comApproverMasterDB, boolean isGroupList, Vector<String> removedGroupIDs,
            Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap) throws Exception, SQLException {
        // A null removedMemberIDs list is a no-op. Members without an entry in either map are
        // skipped, so only replaced members have their approval rules rewritten.
        if (removedMemberIDs != null) {
            // The prefix must match the "U"/"G" keys that replaceRoleAssignments writes through
            // addMemberToMaps, or no replacement is found for the member.
            String prefix = isGroupList ? "G" : "U";
            Vector<String> tempDocVersionIDs = new Vector<String>();
            for (String memberId : removedMemberIDs) {
                String userID = isGroupList ? null : memberId;
                String groupID = isGroupList ? memberId : null;
                if (replacementMap != null && replacementMap.containsKey(prefix + memberId)) {
                    Pair<String, Boolean> replacement = getReplacementMemberInfo(replacementMap.get(prefix + memberId));
                    String newUserID = replacement.getRight() ? null : replacement.getLeft();
                    String newGroupID = replacement.getRight() ? replacement.getLeft() : null;
                    // The master approver, the project approval rule and the document approval
                    // rules are all moved to the replacement. newUserID and newGroupID are
                    // exclusive: exactly one is non-null.
                    comApproverMasterDB.reAssignAppMaster(ctx, userID, groupID, projectID, newUserID, newGroupID);
                    ComplexApprovalRuleDB.replaceApproverInApprovalRule(ctx, projectID, newUserID, newGroupID, memberId, isGroupList);
                    tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID, newUserID, newGroupID,
                            memberId, isGroupList, null, null, false, docVerIdSet);
                    // Groups get a second pass that also passes memberId in the roleId position of
                    // the document-rule call.
                    if (isGroupList) {
                        tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID, newUserID, newGroupID,
                                memberId, isGroupList, memberId, null, false, docVerIdSet);
                    }
                    addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                }
                if (roleMemberReplacementMap != null && roleMemberReplacementMap.containsKey(prefix + memberId)) {
                    HashMap<String, String> replacementList = roleMemberReplacementMap.get(prefix + memberId);
                    for (Map.Entry<String, String> member : replacementList.entrySet()) {
                        Pair<String, Boolean> replacement = getReplacementMemberInfo(member.getValue());
                        String keyString = member.getKey();
                        // Keys here are either "R"+roleID or "R"+roleID+"G"+groupID (see
                        // addMemberToMaps calls for nested group users). Both IDs are cut as
                        // exactly 16 characters after their marker, so a key with shorter IDs
                        // makes substring throw StringIndexOutOfBoundsException.
                        int roleIndex = keyString.indexOf("R") + 1;
                        int groupIndex = keyString.indexOf("G") + 1;
                        String roleId = roleIndex > 0 ? keyString.substring(roleIndex, roleIndex + 16) : null;
                        String groupId = groupIndex > 0 ? keyString.substring(groupIndex, groupIndex + 16) : null;
                        tempDocVersionIDs = ComplexApprovalRuleDB
                                .replaceApproverInDocumentApprovalRule(ctx, projectID, replacement.getRight() ? null : replacement.getLeft(),
                                        replacement.getRight() ? replacement.getLeft() : null, memberId, isGroupList, roleId, groupId, true,
                                        docVerIdSet);
                        // The doc versions touched by this role-level replacement collect the
                        // replacement's users as recipients.
                        addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                        // in case the User approves a document as role/group member, the key in replacementList is a compound of R + roleID + G +
                        // groupID
                        if (groupId != null && removedGroupIDs.contains(groupId)) {
                            tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID,
                                    replacement.getRight() ? null : replacement.getLeft(), replacement.getRight() ? replacement.getLeft() : null,
                                    memberId, isGroupList, groupId, groupId, false, docVerIdSet);
                            addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                        }
                    }
                }
            }
        }
    }

    private void addRecipientsToMap(AppContext ctx, Vector<String> tempDocVersionIDs, Pair<String, Boolean> replacement,
            Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap) throws SQLException {
        // An empty or null list of doc versions adds nothing to the recipient map.
        if (!VectorUtils.isEmptyOrNull(tempDocVersionIDs)) {
            Vector<String> userIDs = new Vector<String>();
            boolean replacingByGroup = replacement.getRight();
            if (replacingByGroup) { // replacing approver by group
                Vector<UserInGroup> uigList = new Vector<UserInGroup>();
                // If the group's users cannot be loaded, the group replacement contributes an
                // empty recipient list.
                if (new GroupDB().loadUserList(ctx, replacement.getLeft(), uigList, null, false)) {
                    userIDs = UserInGroup.getUserIDsFromVector(uigList);
                }
            } else { // replacing approver by user
                userIDs.add(replacement.getLeft());
            }
            for (String curDocVersionID : tempDocVersionIDs) {
                Vector<String> userIDsForCurDocVersion = docVersionIdToRecipientUserIDsMap.get(curDocVersionID);
                if (userIDsForCurDocVersion == null) {
                    docVersionIdToRecipientUserIDsMap.put(curDocVersionID, userIDs);
                } else {
                    userIDsForCurDocVersion = VectorUtils.mergeStringListsNoDuplicates(userIDsForCurDocVersion, userIDs);
                }
            }
        }
    }

    private Pair<String, Boolean> getReplacementMemberInfo(String replacementString) {
        String newOwnerId = null;
        boolean isGroup = false;
        // "U"+id means a user. "G"+id means a group, unless it contains "_UA", in which case the
        // part after "_UA" is taken as a user. For example, "Gabc_UAxyz" gives ("xyz", false) and
        // "Gabc" gives ("abc", true). Any other prefix gives (null, false), and a null string
        // throws.
        if (replacementString.startsWith("U")) {
            newOwnerId = replacementString.substring(1);
        } else if (replacementString.startsWith("G")) {
            newOwnerId = replacementString.substring(1);
            String[] splitValue = newOwnerId.split("_UA");
            if (splitValue.length > 1) {
                newOwnerId = splitValue[1];
            } else {
                isGroup = true;
            }
        }
        return new Pair<String, Boolean>(newOwnerId, isGroup);
    }

    private void checkUninvitePermissions(String userIdentity, String sourceUserID, String projectID, Project project,
            List<ProjectGroupMemberView> groupMemberList, List<ProjectUserMemberView> userMemberList) throws SQLException, Exception {
        try {
            // The full project-manager check comes first. Only if it fails does the role-by-role
            // check below run, and it allows the call only when every affected member's role is
            // one this user can manage.
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException e) {
            // So the normal projectMgr validation fails, but it can still be okay.
            // Run a more lenient validation ...

            Vector<String> manageableRoleIDs = CollectionUtils.extractIDs(_projectTM.loadManageableRolesByUser(userIdentity, sourceUserID,
                    projectID));
            for (ProjectGroupMemberView groupMember : groupMemberList) {
                Group roleInProject = groupMember.getRoleGroup();
                // A member with no role group can never pass the lenient check.
                if (roleInProject == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "This user doesn't have the rights to remove this group from this project.");
                }
                if (!manageableRoleIDs.contains(roleInProject.getObjectID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
            for (ProjectUserMemberView userMember : userMemberList) {
                Group roleInProject = userMember.getRoleGroup();
                if (roleInProject == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "This user doesn't have the rights to remove this user from this project.");
                }
                if (!manageableRoleIDs.contains(roleInProject.getObjectID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
        }
        // This inactive-project check runs even after a successful project-manager validation.
        if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
            // Members cannot get uninvited as it is currently forbidden to change Inactive Project Members
            throw new SecurityException("Project (project id > " + projectID
                    + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
        }
    }

    private void checkInvitePermissions(String userIdentity, String sourceUserID, String projectID, Project project,
            List<ProjectRoleAssignmentMap> roleAssignmentMapList) throws SQLException, Exception {
        try {
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException e) {
            // So the normal projectMgr validation fails, but it can still be okay.
            // Run a more lenient validation ...

            Vector<String> manageableRoleIDs = CollectionUtils.extractIDs(_projectTM.loadManageableRolesByUser(userIdentity, sourceUserID,
                    projectID));
            for (ProjectRoleAssignmentMap roleAssignMap : roleAssignmentMapList) {
                // Every requested role must be manageable by this user. One role that is not
                // rejects the whole invite.
                if (!manageableRoleIDs.contains(roleAssignMap.getRoleGroupID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
        }
        if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
            // it is currently forbidden to change Inactive Project Members
            throw new SecurityException("Project (project id > " + projectID
                    + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
        }
    }

    public void replaceRoleAssignments(String userIdentity, String projectID, Vector<ProjectMember> projMembers, ProjectRoleAssignmentMap newMap,
            boolean sendNotifications) {
        // projMembers and newMap are matched by index: slot i of newUserIds / newGroupData is the
        // new assignment for projMembers.get(i). A null member marks a slot that had no earlier
        // assignment.
        if (projMembers.size() != newMap.getNumberOfAssignments()) {
            throw new IllegalArgumentException("The number of entries in the new "
                    + "assignmentMap do not match the number of passed project members.");
        }

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        Vector<String> newUserIds = newMap.getOrdenedUserAssignments();
        Vector<ProjectRoleAssignmentMap.GroupRoleAssignmentData> newGroupData = newMap.getOrdenedGroupAssignments();
        Vector<ProjectMember> membersToUninvite = new Vector<ProjectMember>();
        // This map collects only the assignments that actually change, all under the same role as
        // newMap.
        ProjectRoleAssignmentMap membersToInvite = new ProjectRoleAssignmentMap(newMap.getRoleGroupID());

        boolean foundSelfRemovalGroupAssignment = false;
        boolean foundSelfRemovalUserAssignment = false;
        Group foundselfRemovalGroup = null;
        boolean foundNonSelfRemovalAssignment = false;

        String curUserId = aco.getUserId();

        HashMap<String, String> replacementMap = new HashMap<String, String>();
        HashMap<String, HashMap<String, String>> roleMemberReplacementMap = new HashMap<String, HashMap<String, String>>();

        for (int i = 0; i < projMembers.size(); i++) {

            ProjectMember member = projMembers.get(i);
            boolean isSelfRemovalGroupAssignment = false;
            boolean isSelfRemovalUserAssignment = false;
            boolean isNonSelfRemovalUserAssignment = false;

            // member == null happens when there originally was no assignment, but now we've made one
            if (member != null) {
                if (!member.getRoleID().equals(newMap.getRoleGroupID())) {
                    throw new IllegalArgumentException(
                            "One of the project members does not belong to the same role as the new assignmentMap.");
                }

                if (member instanceof ProjectUserMember) {
                    ProjectUserMember userMember = (ProjectUserMember) member;
                    String userId = userMember.getUserMemberID();
                    // special check for self removal
                    if (userId.equals(curUserId)) {
                        isSelfRemovalUserAssignment = true;
                    } else {
                        // We want to keep track of whether or not this user assignment is non-self removal
                        isNonSelfRemovalUserAssignment = true;
                    }

                    // check if the user assignment has changed
                    // - either by moving from user assignment to another
                    // - or by moving from user assignment to group assignment
                    if (newUserIds.get(i) != null) {
                        // The user slot is checked before the group slot, so if both are set for
                        // index i the group assignment is ignored.
                        if (!userId.equals(newUserIds.get(i))) {
                            membersToInvite.addUserAssignee(newUserIds.get(i));
                            addMemberToMaps("U" + userId, "U" + newUserIds.get(i), "R" + member.getRoleID(), replacementMap,
                                    roleMemberReplacementMap);
                            // A changed direct user assignment records the old user under "U"+id,
                            // with the new user as its replacement, both as a plain replacement
                            // and under the role key "R"+roleID.
                            membersToUninvite.add(userMember);
                        } else {
                            // An unchanged user assignment counts as neither self removal nor
                            // non-self removal.
                            isSelfRemovalUserAssignment = false;
                            isNonSelfRemovalUserAssignment = false;
                        }
                    } else if (newGroupData.get(i) != null) {
                        membersToInvite.addGroupAssignee(newGroupData.get(i));
                        addMemberToMaps("U" + userId, "G" + newGroupData.get(i).getGroupID(), "R" + member.getRoleID(), replacementMap,
                                roleMemberReplacementMap);
                        membersToUninvite.add(userMember);
                    } else {
                        // User has no role anymore
                        membersToUninvite.add(userMember);
                    }
                } else if (member instanceof ProjectGroupMember) {

                    ProjectGroupMember groupMember = (ProjectGroupMember) member;
                    String groupId = groupMember.getGroupMemberID();
                    String groupRepresentativeID = groupMember.getAssigneeID();

                    ProjectRoleAssignmentMap.GroupRoleAssignmentData newGroupAssignment = newGroupData.get(i);

                    // special check for self removal
                    Vector<UserInGroup> usersInGroup = _groupTM.loadNestedUserMembers(userIdentity, groupId, false);
                    // The flag ends true only if the group has users and none of them is the
                    // current user. A match resets it to false and stops the loop.
                    for (UserInGroup userInGroup : usersInGroup) {
                        if (userInGroup.getUserID().equals(curUserId)) {
                            isSelfRemovalGroupAssignment = true;
                            isNonSelfRemovalUserAssignment = false;
                            break;
                        } else {
                            // We want to keep track of whether or not this user assignment is non-self removal
                            isNonSelfRemovalUserAssignment = true;
                        }
                    }

                    // Check if the role previously assigned through a group assignment now gets a direct user assignment
                    // add members to maps for future replacement of approval rules (they will be replaced by the new user)
                    if (newUserIds.get(i) != null) {
                        membersToInvite.addUserAssignee(newUserIds.get(i));
                        addMemberToMaps("G" + groupId, "U" + newUserIds.get(i), "R" + member.getRoleID(), replacementMap, roleMemberReplacementMap);
                        membersToUninvite.add(groupMember);
                        // Now we need to update the approval rules of all the group members that have approved the document as well
                        // and replace them by the new role assignment
                        for (UserInGroup userInGroup : usersInGroup) {
                            // Each nested user of the replaced group is also mapped under
                            // "R"+roleID+"G"+groupID, only in roleMemberReplacementMap
                            // (replacementMap is null). This lets approvals those users gave as
                            // group members move to the new assignee.
                            addMemberToMaps("U" + userInGroup.getUserID(), "U" + newUserIds.get(i), "R" + member.getRoleID() + "G" + groupId, null,
                                    roleMemberReplacementMap);
                        }
                    } else if (newGroupAssignment != null) {
                        // only a different group replaces the old group member
                        if (!groupId.equals(newGroupAssignment.getGroupID())) {
                            membersToInvite.addGroupAssignee(newGroupAssignment);
                            addMemberToMaps("G" + groupId, "G" + newGroupAssignment.getGroupID(), "R" + member.getRoleID(), replacementMap,
                                    roleMemberReplacementMap);
                            membersToUninvite.add(groupMember);
                            // Now we need to update the approval rules of all the group members that have approved the document as well
                            // and replace them by the new role / group assignment
                            for (UserInGroup userInGroup : usersInGroup) {
                                addMemberToMaps("U" + userInGroup.getUserID(), "G" + newGroupAssignment.getGroupID(),
                                        "R" + member.getRoleID() + "G" + groupId, null, roleMemberReplacementMap);
                            }
                        }
                        // Same group: it is only invited again when its group representative changed
                        else {
                            // Keeping the same group is neither self nor non-self removal. The
                            // group is only re-invited when its representative differs, and
                            // ObjectUtils.equals treats two nulls as equal.
                            isSelfRemovalGroupAssignment = false;
                            isNonSelfRemovalUserAssignment = false;
                            if (!ObjectUtils.equals(newGroupAssignment.getAssigneeUserID(), groupRepresentativeID)) {
                                membersToInvite.addGroupAssignee(newGroupAssignment);
                            }

                        }
                    }

                    else {
                        // Group has no role anymore
                        membersToUninvite.add(groupMember);
                    }
                }
            } else {
                // A new slot with neither a user nor a group assignment adds nothing.
                if (newUserIds.get(i) != null) {
                    membersToInvite.addUserAssignee(newUserIds.get(i));
                } else if (newGroupData.get(i) != null) {
                    membersToInvite.addGroupAssignee(newGroupData.get(i));
                }
                isSelfRemovalGroupAssignment = false;
                isSelfRemovalUserAssignment = false;
            }

            // Once any non-self-removal assignment is seen, the flag stays true for the rest of
            // the loop.
            if (!foundNonSelfRemovalAssignment) {
                foundNonSelfRemovalAssignment = isNonSelfRemovalUserAssignment;
            }

            if (!foundSelfRemovalGroupAssignment && isSelfRemovalGroupAssignment) {
                // Only the first group that removes the current user is kept. It supplies the
                // group name for the error message below.
                foundselfRemovalGroup = _groupTM.findById(userIdentity, ((ProjectGroupMember) member).getGroupMemberID());
                foundSelfRemovalGroupAssignment = true;
            }

            if (!foundSelfRemovalUserAssignment && isSelfRemovalUserAssignment) {
                foundSelfRemovalUserAssignment = true;
            }
        }

        Vector<String> projectManagers = _projectTM.loadProjectManagerUserIDs(userIdentity, projectID);
        // Admins and project managers are exempt. Anyone else is refused when the same change
        // removes their own assignment (directly or through a group) together with someone else's.
        if (!aco.isAdmin() && !projectManagers.contains(curUserId)) {
            if (foundSelfRemovalGroupAssignment && foundNonSelfRemovalAssignment) {
                Group role = _groupTM.findById(userIdentity, newMap.getRoleGroupID());
                throw new WebCenterRemoteException(ProjectErrorTags.ROLEMGT_USER_SELF_REMOVAL_FROM_GROUP_ASSIGNMENT.parameterize(role.getName(),
                        foundselfRemovalGroup.getName()));
            }
            if (foundSelfRemovalUserAssignment && foundNonSelfRemovalAssignment) {
                Group role = _groupTM.findById(userIdentity, newMap.getRoleGroupID());
                throw new WebCenterRemoteException(ProjectErrorTags.ROLEMGT_USER_SELF_REMOVAL_FROM_USER_ASSIGNMENT.parameterize(role.getName()));
            }
        }

        // New assignees are invited before anything is uninvited. The approval rules are then
        // redirected through replacementMap and roleMemberReplacementMap, and the old members are
        // uninvited last.
        if (!membersToInvite.isEmpty()) {
            // updateProjectRolesAssignment takes a list of maps, so the single map is wrapped.
            Vector<ProjectRoleAssignmentMap> newMapDummyVector = new Vector<ProjectRoleAssignmentMap>();
            newMapDummyVector.add(membersToInvite);
            updateProjectRolesAssignment(userIdentity, projectID, newMapDummyVector, sendNotifications);
        }

        // now uninvite the replaced or removed members
        Vector<String> oldUserMemberIDs = new Vector<String>();
        Vector<String> oldGroupMemberIDs = new Vector<String>();
        for (ProjectMember projMember : membersToUninvite) {
            if (projMember instanceof ProjectUserMember) {
                oldUserMemberIDs.add(((ProjectUserMember) projMember).getObjectID());
            } else if (projMember instanceof ProjectGroupMember) {
                oldGroupMemberIDs.add(((ProjectGroupMember) projMember).getObjectID());
            }
        }

        Vector<ProjectUserMemberView> oldUserMembers = _projectTM.loadUserMemberViewsByIDs(userIdentity, oldUserMemberIDs);
        Vector<ProjectGroupMemberView> oldGroupMembers = _projectTM.loadGroupMembersWithRolesByIDs(userIdentity, oldGroupMemberIDs);

        // Before uninviting the members from the project perform the correct approval handling

        HashSet<String> ongoingApprovalDocVerIdSet = replaceRoleDependenciesInProject(userIdentity, projectID, oldUserMembers, oldGroupMembers,
                replacementMap, roleMemberReplacementMap);

        // in case some of the documents had an ongoing approval process, the approval
        // cycle is restarted automatically.
        for (String docVerId : ongoingApprovalDocVerIdSet) {
            complexApprovalTM.automaticApprovalCycleRestart(userIdentity, docVerId);
        }

        uninviteMembersFromProject(userIdentity, projectID, null, null, oldUserMembers, oldGroupMembers);
    }

    /**
     * Keys are the old member ("U"/"G"+id). The inner map goes from membership ("R"+roleID, or
     * "R"+roleID+"G"+groupID) to the new member. For example, old "U1", membership "R"+r and new
     * "G"+g give roleMemberReplacementMap {"U1" -> {"R"+r -> "G"+g}}. A null replacementMap
     * records only the role-level entry.
     */
    private void addMemberToMaps(String oldMember, String newMember, String oldMembership, HashMap<String, String> replacementMap,
            HashMap<String, HashMap<String, String>> roleMemberReplacementMap) {
        if (replacementMap != null) {
            replacementMap.put(oldMember, newMember);
        }

        HashMap<String, String> roles = roleMemberReplacementMap.get(oldMember);
        if (roles == null) {
            roles = new HashMap<String, String>();
            roleMemberReplacementMap.put(oldMember, roles);
        }
        // A later call for the same old member and membership overwrites the earlier replacement.
        roles.put(oldMembership, newMember);
    }

    public Collection<String> getRolesAndGroupsForProjectMember(String userIdentity, String projectID) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            Collection<String> rolesAndGroups = new HashSet<String>();
            projectMgrDB.loadRolesAndGroupsOfProjectMember(_setupUtil.getWebCenterContext(), projectID, aco.getUserId(), rolesAndGroups);
            return rolesAndGroups;
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Connections are released on every path, including after the exceptions above are
            // rethrown.
            _setupUtil.releaseConnections();
        }
    }

}
