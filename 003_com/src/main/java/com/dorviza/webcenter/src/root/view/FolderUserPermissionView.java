package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.User;

/**
 * A user with its permission on a folder.
 */
public class FolderUserPermissionView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected boolean _Admin = false;
    protected User _User = null;
    protected FolderUserPermission _UserPerm = new FolderUserPermission();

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
}
