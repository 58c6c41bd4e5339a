/*
 * Holds one group folder permission row: the folder, group, member and project IDs plus a
 * Permission object. Each setter raises the modified flag.
 */
package com.dorviza.webcenter.src.root;


/**
 * Permission of a group on a project folder.
 */
public class FolderGroupPermission extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _FolderID = "";
    protected String _GroupID = "";
    /**
     * The member ID is kept apart from the group ID; FolderGroupPermissionDB reads it from the
     * Group_Member_Id column.
     */
    protected String _MemberID = "";
    /**
     * Starts as a fresh Permission so that getPerm does not return null before any setPerm or
     * load.
     */
    protected Permission _Perm = new Permission();
    protected String _ProjectID = "";

    public String getFolderID() {
        return _FolderID;
    }
    public void setFolderID(String value) {
        _FolderID = value;
        _Modified = true;
    }
    public String getGroupID() {
        return _GroupID;
    }
    public void setGroupID(String value) {
        _GroupID = value;
        _Modified = true;
    }
    public String getMemberID() {
        return _MemberID;
    }
    public void setMemberID(String value) {
        _MemberID = value;
        _Modified = true;
    }
    public Permission getPerm() {
        return _Perm;
    }
    public String getProjectID() {
        return _ProjectID;
    }
    public void setPerm(Permission value) {
        _Perm = value;
        _Modified = true;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
}
