package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;

/**
 * A group with its permission on a folder.
 */
public class FolderGroupPermissionView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected Group _Group = new Group();
    protected FolderGroupPermission _GroupPerm = new FolderGroupPermission();

    public Group getGroup() {
        return _Group;
    }
    public FolderGroupPermission getGroupPerm() {
        return _GroupPerm;
    }
}
