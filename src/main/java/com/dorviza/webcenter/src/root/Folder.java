package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

import java.util.List;
import java.util.Vector;

/**
 * A folder of a project (Project_Folder): its name, description, thumbnail, the push-through
 * (LAN) configuration it is linked to, and the user and group permissions loaded with it.
 */
public class Folder extends BaseObject implements java.io.Serializable {

    protected String _Name = "";
    protected String _Description = "";
    protected String _EncodedThumbnailUrl = "";
    protected String _ThumbnailRemoteID = "";
    protected String _ProjectID = "";
    protected String _LanConfig = "";
    protected int _TotalDocs = 0;
    protected Vector<FolderUserPermission> _UserPermissions = new Vector<FolderUserPermission>();
    protected Vector<FolderGroupPermission> _GroupPermissions = new Vector<FolderGroupPermission>();

    public Folder() {
    }

    @Override
    public void clear() {
        super.clear();
        _Name = "";
        _Description = "";
        _EncodedThumbnailUrl = "";
        _ThumbnailRemoteID = "";
        _ProjectID = "";
        _LanConfig = "";
        _TotalDocs = 0;
        _UserPermissions = new Vector<FolderUserPermission>();
        _GroupPermissions = new Vector<FolderGroupPermission>();
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
        _Modified = true;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
        _Modified = true;
    }

    public String getEncodedThumbnailUrl() {
        return _EncodedThumbnailUrl;
    }

    public void setEncodedThumbnailUrl(String value) {
        _EncodedThumbnailUrl = value;
        _Modified = true;
    }

    public String getThumbnailRemoteID() {
        return _ThumbnailRemoteID;
    }

    public void setThumbnailRemoteID(String value) {
        _ThumbnailRemoteID = value;
        _Modified = true;
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }

    /**
     * The ID of the push-through configuration of a LAN folder, empty for other folders.
     */
    public String getLanConfig() {
        return _LanConfig;
    }

    public void setLanConfig(String value) {
        _LanConfig = value;
        _Modified = true;
    }

    /**
     * A LAN folder is one linked to a push-through configuration.
     */
    public boolean getLanFolder() {
        return StringUtils.checkForValue(_LanConfig);
    }

    /**
     * False unlinks the push-through configuration; a LAN folder is made by setLanConfig.
     */
    public void setLanFolder(boolean value) {
        if (!value) {
            setLanConfig("");
        }
    }

    /**
     * The number of documents in the folder, as counted by ProjectMgrDB.loadTotalDocsInFolders.
     */
    public int getTotalDocs() {
        return _TotalDocs;
    }

    public void setTotalDocs(int value) {
        _TotalDocs = value;
    }

    public Vector<FolderUserPermission> getUserPermissions() {
        return _UserPermissions;
    }

    public Vector<FolderGroupPermission> getGroupPermissions() {
        return _GroupPermissions;
    }

    public void addAllUserPermissions(List<FolderUserPermission> permissions) {
        _UserPermissions.addAll(permissions);
    }

    public void addAllGroupPermissions(List<FolderGroupPermission> permissions) {
        _GroupPermissions.addAll(permissions);
    }

    /**
     * A new folder holding the fields of source, with permission lists of its own.
     */
    public Folder clone(Folder source) {
        Folder copy = new Folder();
        copy._ObjectId = source._ObjectId;
        copy._Deleted = source._Deleted;
        copy._ModTimeStamp = source._ModTimeStamp;
        copy._Loaded = source._Loaded;
        copy._Modified = source._Modified;
        copy._Name = source._Name;
        copy._Description = source._Description;
        copy._EncodedThumbnailUrl = source._EncodedThumbnailUrl;
        copy._ThumbnailRemoteID = source._ThumbnailRemoteID;
        copy._ProjectID = source._ProjectID;
        copy._LanConfig = source._LanConfig;
        copy._TotalDocs = source._TotalDocs;
        copy._UserPermissions = new Vector<FolderUserPermission>(source._UserPermissions);
        copy._GroupPermissions = new Vector<FolderGroupPermission>(source._GroupPermissions);
        return copy;
    }
}
