package com.dorviza.webcenter.migration;

import java.io.Serializable;

/**
 * A member group or role of an imported project, by name; for a group that fills a role, the name
 * of that role.
 */
public class ImportGroupMemberWithRole implements Serializable {

    private static final long serialVersionUID = 1L;
    private String groupName;
    private boolean role;
    private String assignedTo;

    public String getGroupName() {
        return groupName;
    }

    public boolean isRole() {
        return role;
    }

    public String getAssignedTo() {
        return assignedTo;
    }
}
