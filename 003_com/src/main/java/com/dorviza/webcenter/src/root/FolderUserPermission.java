package com.dorviza.webcenter.src.root;


/**
 * Permission of a user on a project folder.
 */
public class FolderUserPermission extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _FolderID = "";
    protected String _FolderName = "";
    protected Permission _Perm = new Permission();
    protected String _ProjectID = "";
    protected String _UserID = "";

    public String getFolderID() {
        return _FolderID;
    }
    public void setFolderID(String value) {
        _FolderID = value;
        _Modified = true;
    }
    public String getFolderName() {
        return _FolderName;
    }
    public Permission getPerm() {
        return _Perm;
    }
    public void setPerm(Permission value) {
        _Perm = value;
        _Modified = true;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public String getUserID() {
        return _UserID;
    }
    public void setUserID(String value) {
        _UserID = value;
        _Modified = true;
    }

    /** The member of a user permission is its user. */
    public String getMemberID() {
        return _UserID;
    }
}
