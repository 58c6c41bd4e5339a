package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Permission;

import java.io.Serializable;

/**
 * The permissions of a member group on an imported project.
 */
public class ImportProjectGroupPermission implements Serializable {

    private static final long serialVersionUID = 1L;
    private ImportGroupMemberWithRole member;
    private Permission permissions;

    public ImportGroupMemberWithRole getMember() {
        return member;
    }

    public Permission getPermissions() {
        return permissions;
    }
}
