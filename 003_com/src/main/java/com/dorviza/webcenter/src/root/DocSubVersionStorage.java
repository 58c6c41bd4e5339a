package com.dorviza.webcenter.src.root;


/**
 * A sub version (perspective) stored for a document version.
 */
public class DocSubVersionStorage extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _DocVersionID = "";
    protected String _OwnerID = "";

    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setOwnerID(String value) {
        _OwnerID = value;
        _Modified = true;
    }
}
