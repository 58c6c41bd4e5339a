package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;

import java.io.Serializable;
import java.util.Vector;

/**
 * The project creation setup of a role of an imported template, by role name.
 */
public class ImportRoleSetup implements Serializable {

    private static final long serialVersionUID = 1L;
    private String roleName;
    private boolean show;
    private boolean required;
    private boolean allowMultiple;
    private String defaultAssignee;

    /**
     * The ID of the role of this setup among the project's role members; an empty string when
     * the project has no role of that name.
     */
    public String getRoleID(Vector<ProjectGroupMemberView> roleList) {
        for (ProjectGroupMemberView member : roleList) {
            if (member.getRoleGroup() != null && roleName != null && roleName.equals(member.getRoleGroup().getName())) {
                return member.getRoleGroup().getObjectID();
            }
        }
        return "";
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public String getDefaultAssignee() {
        return defaultAssignee;
    }
}
