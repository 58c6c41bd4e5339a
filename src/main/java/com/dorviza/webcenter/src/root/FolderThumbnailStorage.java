/*
 * Carries one folder thumbnail row: project id, folder id and thumbnail file name; each setter
 * marks the object modified, and FolderThumbnailStorageDB reads the fields directly when saving.
 */
package com.dorviza.webcenter.src.root;


/**
 * The thumbnail of a folder.
 */
public class FolderThumbnailStorage extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _ProjectID = "";
    protected String _FolderID = "";
    protected String _ThumbnailUrl = "";

    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public void setFolderID(String value) {
        _FolderID = value;
        _Modified = true;
    }
    public void setThumbnailUrl(String value) {
        _ThumbnailUrl = value;
        _Modified = true;
    }
}
