package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Permission;

import java.io.Serializable;

/**
 * The permissions of a member group on a folder of an imported project, by folder name.
 */
public class ImportFolderGroupPermission implements Serializable {

    private static final long serialVersionUID = 1L;
    private String folderName;
    private ImportGroupMemberWithRole member;
    private Permission permissions;

    public String getFolderName() {
        return folderName;
    }

    public ImportGroupMemberWithRole getMember() {
        return member;
    }

    public Permission getPermissions() {
        return permissions;
    }
}
