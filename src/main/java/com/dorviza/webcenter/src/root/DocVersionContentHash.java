/*
 * Holds a 32-bit hash of a document version's content, with its content type, version id and
 * creation time; each setter also sets the inherited _Modified flag. Because the hash is a 32-bit
 * int, two different contents can have the same value.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * Hash of the content of a document version.
 */
public class DocVersionContentHash extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _ContentType = "";
    protected Timestamp _Created = null;
    protected String _DocVersionId = "";
    /**
     * A value of 0 is both the default and a value a hash can take.
     */
    protected int _HashCode = 0;

    public String getContentType() {
        return _ContentType;
    }
    public void setContentType(String value) {
        _ContentType = value;
        _Modified = true;
    }
    public Timestamp getCreated() {
        return _Created;
    }
    public void setCreated(Timestamp value) {
        _Created = value;
        _Modified = true;
    }
    public String getDocVersionId() {
        return _DocVersionId;
    }
    public void setDocVersionId(String value) {
        _DocVersionId = value;
        _Modified = true;
    }
    public int getHashCode() {
        return _HashCode;
    }
    public void setHashCode(int value) {
        _HashCode = value;
        _Modified = true;
    }
}
