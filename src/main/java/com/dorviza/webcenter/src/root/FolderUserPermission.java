/*
 * Holds one user's permission on a project folder together with the folder, project, user and
 * project member ids; FolderMgrDB sets these ids and the permission before saving through
 * FolderUserPermissionDB.
 */
package com.dorviza.webcenter.src.root;


/**
 * Permission of a user on a project folder.
 */
public class FolderUserPermission extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _FolderID = "";
    /**
     * Folder name, LAN flag, push-through setting and thumbnail URL have setters that leave
     * _Modified unchanged, unlike the id and permission setters.
     */
    protected String _FolderName = "";
    /**
     * Starts as a new Permission rather than null, so getPerm returns an object until setPerm is
     * given null.
     */
    protected Permission _Perm = new Permission();
    protected String _ProjectID = "";
    protected String _UserID = "";
    protected String _MemberID = "";
    protected boolean _LanFolder = false;
    protected String _PushThroughSetting = "";
    protected String _ThumbnailUrl = "";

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
    public void setFolderName(String value) {
        _FolderName = value;
    }
    public boolean isLanFolder() {
        return _LanFolder;
    }
    public void setLanFolder(boolean value) {
        _LanFolder = value;
    }
    /** The push-through configuration ID of the folder. */
    public String getPushThroughSetting() {
        return _PushThroughSetting;
    }
    public void setPushThroughSetting(String value) {
        _PushThroughSetting = value;
    }
    public String getThumbnailUrl() {
        return _ThumbnailUrl;
    }
    public void setThumbnailUrl(String value) {
        _ThumbnailUrl = value;
    }
    public String getProjectID() {
        return _ProjectID;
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

    /** The project user member (User_Member_Id) the permission is given to. */
    public String getMemberID() {
        return _MemberID;
    }
    public void setMemberID(String value) {
        _MemberID = value;
        _Modified = true;
    }
}
