/*
 * Checks whether the calling identity may move users into groups, or delete a group or role, by
 * throwing a WebCenterRemoteException or InUseException when it may not; nothing is returned and
 * no state is held between calls. Each public check first authenticates the identity, then decides
 * by admin status and flexible admin rights, reading group data through the AppContext the caller
 * supplies.
 */
package com.dorviza.webcenter.src.root.group;

import com.dorviza.webcenter.exceptions.GroupErrorTags;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GroupRolePermissionChecker {

    public void validateCanTransferUsersToGroups(AppContext ctx, String userIdentity,
                                                        List<String> targetGroupIds) throws SQLException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // Full admins, and callers the user-in-group lookup reports as managers of the target
        // groups, skip every check below.
        if (!aco.isAdmin() && !new UserInGroupDB().isUserManagerForGroups(ctx,aco.getUserId(), targetGroupIds, true)) {
            // Either right is enough: the caller is refused only when it holds neither GROUPS nor
            // USERS.
            if (!aco.isAdminForRights(new FlexibleAdminRight[]{FlexibleAdminRight.GROUPS})
                    && !aco.isAdminForRights(new FlexibleAdminRight[]{FlexibleAdminRight.USERS})) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            // the admins group
            if (targetGroupIds.contains("00001_0000000001")) {
                throw new WebCenterRemoteException(GroupErrorTags.GROUP_IS_ADMINS_GROUP);
            }

            // A flexible admin with group or user rights can not move users to a group with admin rights enabled.
            GroupMgrDB groupMgrDB = new GroupMgrDB();

            // Only target groups reported with elevated rights matter; an empty set means the
            // transfer is allowed.
            Set<String> groupIdsWithRightsSet = groupMgrDB.getGroupsWithElevatedRights(ctx, targetGroupIds);
            if (groupIdsWithRightsSet.isEmpty()) {
                return;
            }
            List<Group> groupsWithRightsSet = new ArrayList<>();
            // Group objects are loaded only to name the offending groups in the error, so two
            // flagged groups named A and B give " (A, B)".
            groupMgrDB.loadSpecifiedGroupList(ctx, groupIdsWithRightsSet, groupsWithRightsSet, false);
            List<String> groupNamesWithRightsSet = groupsWithRightsSet.stream()
                    .map(Group::getName)
                    .collect(Collectors.toList());

            String groupNames = String.join(", ", groupNamesWithRightsSet);
            throw new WebCenterRemoteException(GroupErrorTags.GROUP_HAS_RIGHTS_ENABLED," (" + groupNames + ")");
        }
    }

    public void validateDeleteGroupOrRolePossible(AppContext ctx, String userIdentity, Group group) throws InUseException, SQLException {
        boolean isDeletingGroup = !group.isRole();
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // The required right follows the object kind: deleting a role needs ROLES and a group
        // needs GROUPS; roles pass with no further check.
        if (!aco.isAdminForRights(new FlexibleAdminRight[]{isDeletingGroup ? FlexibleAdminRight.GROUPS : FlexibleAdminRight.ROLES})) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
        if (isDeletingGroup) {
            validateDeleteGroupPossible(ctx, userIdentity, group);
        }
    }

    private void validateDeleteGroupPossible(AppContext ctx, String userIdentity, Group group)
            throws SQLException {
        AccessControlObject aco = EjbSetup.getAccessControlObject( userIdentity );
        // Full admins may delete any group; only other callers get the rights check below.
        if (aco.isAdmin()) {
            return;
        }

        // The single group ID is filtered down to IDs with flexible admin rights set, so a
        // non-empty result means this group has such rights.
        Set<String> groupIdsWithRightsSet = new GroupFlexibleAdminRightDB().filterGroupIdsWithRightsSet(ctx, Collections.singletonList(group.getObjectID()));
        if (!groupIdsWithRightsSet.isEmpty()) {
            throw new InUseException(GroupErrorTags.GROUP_HAS_RIGHTS_ENABLED,"as a flexible admin, you can not delete groups with flexible admin rights!");
        }
    }

}
