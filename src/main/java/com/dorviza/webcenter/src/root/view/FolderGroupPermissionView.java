/*
 * Pairs a group with its folder permission record, the folder, the member's role and an admin
 * flag. copy fills the group, admin flag and permission from a project group permission view and
 * leaves the folder and role as they were.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;

/**
 * A group with its permission on a folder.
 */
public class FolderGroupPermissionView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Group and permission start as new empty objects, so their getters return non-null until a
     * setter passes null; the folder and role start null.
     */
    protected Group _Group = new Group();
    protected FolderGroupPermission _GroupPerm = new FolderGroupPermission();
    protected Folder _Folder = null;
    protected Group _Role = null;
    protected boolean _Admin = false;

    public Group getGroup() {
        return _Group;
    }
    public FolderGroupPermission getGroupPerm() {
        return _GroupPerm;
    }

    public void setGroup(Group value) {
        _Group = value;
    }

    public void setGroupPerm(FolderGroupPermission value) {
        _GroupPerm = value;
    }

    public Folder getFolder() {
        return _Folder;
    }

    public void setFolder(Folder value) {
        _Folder = value;
    }

    public boolean isAdmin() {
        return _Admin;
    }

    public void setAdmin(boolean value) {
        _Admin = value;
    }

    /**
     * Takes the group, admin flag and the member, project, group and permission of a project
     * group permission view.
     */
    public void copy(ProjectGroupPermissionView view) {
        // The group object is shared with the source view, while the permission record and its
        // Permission are new objects, the latter filled by Permission.copy; view and its group
        // permission must be non-null or this throws NullPointerException.
        _Group = view.getGroup();
        _Admin = view.isAdmin();
        _GroupPerm = new FolderGroupPermission();
        _GroupPerm.setMemberID(view.getGroupPerm().getMemberID());
        _GroupPerm.setProjectID(view.getGroupPerm().getProjectID());
        _GroupPerm.setGroupID(view.getGroupPerm().getGroupID());
        Permission perm = new Permission();
        perm.copy(view.getGroupPerm().getPerm());
        _GroupPerm.setPerm(perm);
    }

    /** The role the member holds in the project, if any. */
    public Group getRole() {
        return _Role;
    }

    public void setRole(Group value) {
        _Role = value;
    }
}
