package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.data.ResolvedGroup;
import com.dorviza.webcenter.graph.saver.diff.ListDiff;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;

import java.util.Collection;
import java.util.Collections;

/**
 * Saves the roles a role may assign: the imported rights of a role are paired with its existing
 * ones by the assignee role, and each insert, update and removal goes to the saver's steps.
 */
public class RoleToRoleAssignRightSaver extends GenericDiffSaver<RoleToRoleAssignRight> {

    private final ListDiff<RoleToRoleAssignRight> diffHandler = new ListDiff<RoleToRoleAssignRight>() {
        @Override
        protected Object key(RoleToRoleAssignRight item) {
            return item.getAssigneeRoleId();
        }
    };

    /**
     * @param existing the stored role, or null for a new one
     * @return whether anything changed
     */
    public boolean saveRights(Group data, Group existing) {
        Collection<RoleToRoleAssignRight> newValues = getRights(data);
        Collection<RoleToRoleAssignRight> oldValues = getRights(existing);
        if (newValues.isEmpty() && oldValues.isEmpty()) {
            return false;
        }
        // The imported rights belong to the role as it is saved here.
        newValues.forEach(right -> right.setAssignerRoleId(data.getObjectID()));
        return diffHandler.diff(newValues, oldValues, this);
    }

    private Collection<RoleToRoleAssignRight> getRights(Group role) {
        if (role instanceof ResolvedGroup && ((ResolvedGroup) role).getAssignRights() != null) {
            return ((ResolvedGroup) role).getAssignRights();
        }
        return Collections.emptyList();
    }
}
