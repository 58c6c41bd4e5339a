/*
 * Holds a download count for a document version together with its document id. Each setter sets
 * the inherited _Modified flag. Nothing here increments the count, so a caller must set the new
 * total itself.
 */
package com.dorviza.webcenter.src.root;


/**
 * Counts the downloads of a document version.
 */
public class DocVersionDownloadTracker extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _DocVersionId = "";
    protected String _DocumentId = "";
    protected int _DownloadCount = 0;

    public String getDocVersionId() {
        return _DocVersionId;
    }
    public String getDocumentId() {
        return _DocumentId;
    }
    public void setDocVersionId(String value) {
        _DocVersionId = value;
        _Modified = true;
    }
    public void setDocumentId(String value) {
        _DocumentId = value;
        _Modified = true;
    }
    public int getDownloadCount() {
        return _DownloadCount;
    }
    public void setDownloadCount(int value) {
        _DownloadCount = value;
        _Modified = true;
    }
}
