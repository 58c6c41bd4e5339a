package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;

/**
 * The owner of a project task: a user, or a group (which may be a role), and the user acting as delegate.
 */
public class ProjectWCTaskOwner implements java.io.Serializable {

    protected User _UserOwner = null;
    protected Group _GroupOwner = null;
    protected User _DelegateUser = null;
    protected RoleAssignmentDataView _OwnerRoleAssignmentData = null;

    public ProjectWCTaskOwner() {
    }

    public ProjectWCTaskOwner(User userOwner) {
        _UserOwner = userOwner;
    }

    public ProjectWCTaskOwner(Group groupOwner) {
        _GroupOwner = groupOwner;
    }

    public User getUserOwner() {
        return _UserOwner;
    }

    public void setUserOwner(User value) {
        _UserOwner = value;
    }

    public Group getGroupOwner() {
        return _GroupOwner;
    }

    public void setGroupOwner(Group value) {
        _GroupOwner = value;
    }

    public User getDelegateUser() {
        return _DelegateUser;
    }

    public void setDelegateUser(User value) {
        _DelegateUser = value;
    }

    public RoleAssignmentDataView getOwnerRoleAssignmentData() {
        return _OwnerRoleAssignmentData;
    }

    public void setOwnerRoleAssignmentData(RoleAssignmentDataView value) {
        _OwnerRoleAssignmentData = value;
    }


    public void clear() {
        _UserOwner = null;
        _GroupOwner = null;
        _DelegateUser = null;
        _OwnerRoleAssignmentData = null;
    }

    /** True when the owner is a group, roles included. */
    public boolean isGroup() {
        return _GroupOwner != null;
    }

    public boolean isRole() {
        return _GroupOwner != null && _GroupOwner.isRole();
    }

    /** True when the owning group, or else the owning user, is loaded. */
    public boolean isLoaded() {
        return _GroupOwner != null ? _GroupOwner.isLoaded() : _UserOwner != null && _UserOwner.isLoaded();
    }

    /** The name of the owning group, or else of the owning user; empty without an owner. */
    public String getName() {
        return _GroupOwner != null ? _GroupOwner.getName() : _UserOwner != null ? _UserOwner.getName() : "";
    }
}
