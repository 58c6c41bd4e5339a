/*
 * Pairs a user with its folder permission record, the folder, the member's role and an admin flag.
 * copy fills the user, admin flag and permission from a project user permission view and leaves
 * the folder and role as they were.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.User;

/**
 * A user with its permission on a folder.
 */
public class FolderUserPermissionView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * User, folder and role start null; the permission record starts as a new empty object, so
     * getUserPerm returns non-null until it is set to null.
     */
    protected boolean _Admin = false;
    protected User _User = null;
    protected FolderUserPermission _UserPerm = new FolderUserPermission();
    protected Folder _Folder = null;
    protected Group _Role = null;

    public void setAdmin(boolean value) {
        _Admin = value;
    }
    public User getUser() {
        return _User;
    }
    public void setUser(User value) {
        _User = value;
    }
    public FolderUserPermission getUserPerm() {
        return _UserPerm;
    }
    public void setUserPerm(FolderUserPermission value) {
        _UserPerm = value;
    }

    public boolean isAdmin() {
        return _Admin;
    }

    public Folder getFolder() {
        return _Folder;
    }

    public void setFolder(Folder value) {
        _Folder = value;
    }

    /**
     * Takes the user, admin flag and the member, project, user and permission of a project user
     * permission view.
     */
    public void copy(ProjectUserPermissionView view) {
        // The User object is shared with the source view, while the permission record and its
        // Permission are new objects, the latter filled by Permission.copy; view and its user
        // permission must be non-null or this throws NullPointerException.
        _User = view.getUser();
        _Admin = view.isAdmin();
        _UserPerm = new FolderUserPermission();
        _UserPerm.setMemberID(view.getUserPerm().getMemberID());
        _UserPerm.setProjectID(view.getUserPerm().getProjectID());
        _UserPerm.setUserID(view.getUserPerm().getUserID());
        Permission perm = new Permission();
        perm.copy(view.getUserPerm().getPerm());
        _UserPerm.setPerm(perm);
    }

    /** The role the member holds in the project, if any. */
    public Group getRole() {
        return _Role;
    }

    public void setRole(Group value) {
        _Role = value;
    }
}
