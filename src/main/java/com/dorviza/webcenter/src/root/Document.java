/*
 * Holds one document row in memory: name, description, URL flags, thumbnail remote ID, checkout
 * owner and date, version counters and a list of characteristic links. Each setter, and
 * addCharacteristic, sets the inherited _Modified flag, while getters and the lock checks only
 * read. The lock state comes from the checkout owner ID alone, and clone gives the copy its own
 * link list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * A document (Documents row): name, description, checkout owner and version index; its versions are DocVersion.
 */
public class Document extends BaseObject implements Cloneable {

    private static final long serialVersionUID = 1L;

    protected Timestamp _CheckedDate = null;
    protected String _CheckedOwnerID = "";
    protected String _Description = "";
    protected Vector<DocumentCharacteristic> _DocCharList = new Vector<>();
    protected boolean _DocNameModified = false;
    protected String _EncodedThumbnailUrl = "";
    protected int _LastRevision = 0;
    protected int _LastVersionIndex = 0;
    protected String _Name = "";
    /**
     * Starts at -1 until something assigns it; getTotalThreads returns the field as is.
     */
    protected int _TotalThreads = -1;
    protected boolean _Url = false;
    protected String _UrlName = "";
    /** A new document's first version is version 1 (the column's default too). */
    protected int _VersionIndex = 1;

    public void setCheckedDate(Timestamp value) {
        _CheckedDate = value;
        _Modified = true;
    }
    public String getCheckedOwnerID() {
        return _CheckedOwnerID;
    }
    public void setCheckedOwnerID(String value) {
        _CheckedOwnerID = value;
        _Modified = true;
    }
    public String getDescription() {
        return _Description;
    }
    public void setDescription(String value) {
        _Description = value;
        _Modified = true;
    }
    /**
     * Returns the live list, not a copy, so changes the caller makes through it do not set
     * _Modified.
     */
    public Vector<DocumentCharacteristic> getDocCharList() {
        return _DocCharList;
    }
    public void setDocCharList(List<DocumentCharacteristic> value) {
        // A null list stays null, a Vector is kept as the same object so the caller's later
        // changes show here, and any other List is copied into a new Vector.
        _DocCharList = value == null ? null : value instanceof Vector ? (Vector<DocumentCharacteristic>) value : new Vector<>(value);
        _Modified = true;
    }
    public boolean isDocNameModified() {
        return _DocNameModified;
    }
    public void setIsDocNameModified(boolean value) {
        _DocNameModified = value;
        _Modified = true;
    }
    public String getEncodedThumbnailUrl() {
        return _EncodedThumbnailUrl;
    }
    public void setEncodedThumbnailUrl(String value) {
        _EncodedThumbnailUrl = value;
        _Modified = true;
    }
    public int getLastRevision() {
        return _LastRevision;
    }
    public void setLastRevision(int value) {
        _LastRevision = value;
        _Modified = true;
    }
    public int getLastVersionIndex() {
        return _LastVersionIndex;
    }
    public void setLastVersionIndex(int value) {
        _LastVersionIndex = value;
        _Modified = true;
    }
    public String getName() {
        return _Name;
    }
    public void setName(String value) {
        _Name = value;
        _Modified = true;
    }
    public int getTotalThreads() {
        return _TotalThreads;
    }
    public boolean isUrl() {
        return _Url;
    }
    public void setIsUrl(boolean value) {
        _Url = value;
        _Modified = true;
    }
    public String getUrlName() {
        return _UrlName;
    }
    public void setUrlName(String value) {
        _UrlName = value;
        _Modified = true;
    }
    public int getVersionIndex() {
        return _VersionIndex;
    }
    public void setVersionIndex(int value) {
        _VersionIndex = value;
        _Modified = true;
    }

    protected String _DocThumbnailRemoteID = "";

    /** The document's thumbnail file: its remote ID is stored in the row. */
    public void setThumbnailFile(RemoteFile file) {
        // A null file clears the thumbnail by storing an empty remote ID, which still marks the
        // document modified.
        setDocThumbnailRemoteID(file == null ? "" : file.getRemoteID());
    }

    public String getThumbnailRemoteID() {
        return _DocThumbnailRemoteID;
    }

    public void setDocThumbnailRemoteID(String value) {
        _DocThumbnailRemoteID = value;
        _Modified = true;
    }

    public Timestamp getCheckedOutTimestamp() {
        return _CheckedDate;
    }

    public boolean isDocLocked() {
        // Locked means a checkout owner ID is recorded; the checkout date plays no part.
        return StringUtils.checkForValue(_CheckedOwnerID);
    }

    public boolean isDocLockedByUser(String userID) {
        // Owner IDs compare without case, so owner "USR1" matches userID "usr1"; when the document
        // is not locked the result is false for any user.
        return isDocLocked() && _CheckedOwnerID.equalsIgnoreCase(userID);
    }

    public void addCharacteristic(String characteristicID) {
        DocumentCharacteristic docChar = new DocumentCharacteristic();
        // The link takes _ObjectId as it stands at this call, so links added before the document
        // has its ID keep that earlier value.
        docChar.setDocumentID(_ObjectId);
        docChar.setCharacteristicID(characteristicID);
        _DocCharList.add(docChar);
        _Modified = true;
    }

    @Override
    public Document clone() {
        try {
            // super.clone copies fields shallowly, so the copy would share the link Vector; it
            // gets its own Vector instead, though both still hold the same DocumentCharacteristic
            // objects.
            Document copy = (Document) super.clone();
            copy._DocCharList = new Vector<>(_DocCharList);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected to run; the checked
            // exception is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
