/*
 * Carries one page of a page list document version: the version it belongs to, its index in that
 * version, name, source, sheet data, approval status, and annotation and blank flags. Setters mark
 * the object modified, and clone copies every field plus the loaded and modified state.
 */
package com.dorviza.webcenter.src.root;


/**
 * Properties of one page of a page list document version.
 */
public class PageListPageProperties extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _ApprovalStatus = "";
    protected String _DocVersionID = "";
    /**
     * Kept as an int as read from and written to the annotation column; the value is passed
     * through unchanged.
     */
    protected int _HasAnnotation = 0;
    protected String _PageName = "";
    protected String _SheetName = "";
    protected String _SheetSide = "";
    protected String _SourceID = "";
    protected int _VersionPageIndex = 0;

    public String getApprovalStatus() {
        return _ApprovalStatus;
    }
    public void setApprovalStatus(String value) {
        _ApprovalStatus = value;
        _Modified = true;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setDocVersionID(String value) {
        _DocVersionID = value;
        _Modified = true;
    }
    public int getHasAnnotation() {
        return _HasAnnotation;
    }
    public void setHasAnnotation(int value) {
        _HasAnnotation = value;
        _Modified = true;
    }
    public String getPageName() {
        return _PageName;
    }
    public void setPageName(String value) {
        _PageName = value;
        _Modified = true;
    }
    /**
     * Sheet name and side have setters but no getters; the DB class writes them from the fields
     * directly.
     */
    public void setSheetName(String value) {
        _SheetName = value;
        _Modified = true;
    }
    public void setSheetSide(String value) {
        _SheetSide = value;
        _Modified = true;
    }
    public String getSourceID() {
        return _SourceID;
    }
    public void setSourceID(String value) {
        _SourceID = value;
        _Modified = true;
    }
    public int getVersionPageIndex() {
        return _VersionPageIndex;
    }
    public void setVersionPageIndex(int value) {
        _VersionPageIndex = value;
        _Modified = true;
    }

    /**
     * Stored as an int so the column value round-trips unchanged, while getBlank reduces it to a
     * boolean.
     */
    protected int _Blank = 0;

    public boolean getBlank() {
        // Any nonzero value counts as blank: 1 and 2 both give true, and only 0 gives false.
        return _Blank != 0;
    }

    public void setBlank(int blank) {
        _Blank = blank;
        _Modified = true;
    }

    /** A copy of source: its ID, state flags and fields. */
    public PageListPageProperties clone(PageListPageProperties source) {
        PageListPageProperties clone = new PageListPageProperties();
        clone.copy(source);
        clone._ApprovalStatus = source._ApprovalStatus;
        clone._DocVersionID = source._DocVersionID;
        clone._HasAnnotation = source._HasAnnotation;
        clone._PageName = source._PageName;
        clone._SheetName = source._SheetName;
        clone._SheetSide = source._SheetSide;
        clone._SourceID = source._SourceID;
        clone._VersionPageIndex = source._VersionPageIndex;
        clone._Blank = source._Blank;
        // Loaded and modified come from source last, so the clone matches source's state.
        clone._Loaded = source._Loaded;
        clone._Modified = source._Modified;
        return clone;
    }
}
