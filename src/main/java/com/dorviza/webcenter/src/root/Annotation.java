/*
 * Holds one annotation comment: its text, page index and the IDs of its document version, project,
 * user and delegate, on top of the common state of BaseObject.
 */
package com.dorviza.webcenter.src.root;


/**
 * An annotation made by a user on a page of a document version.
 */
public class Annotation extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Text and IDs start as empty strings and the page as 0; AnnotationDB, in the same package,
     * writes these fields directly when loading, which skips the setters and so never raises
     * _Modified.
     */
    protected String _AnnotationText = "";
    protected String _DelegateID = "";
    protected String _DocVerID = "";
    protected int _PageIndex = 0;
    protected String _ProjectID = "";
    protected String _UserID = "";

    public String getAnnotationText() {
        return _AnnotationText;
    }
    public String getDelegateID() {
        return _DelegateID;
    }
    /**
     * Each setter here raises the inherited _Modified flag after storing the value.
     */
    public void setDelegateID(String value) {
        _DelegateID = value;
        _Modified = true;
    }
    public void setDocVerID(String value) {
        _DocVerID = value;
        _Modified = true;
    }
    public int getPageIndex() {
        return _PageIndex;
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
}
