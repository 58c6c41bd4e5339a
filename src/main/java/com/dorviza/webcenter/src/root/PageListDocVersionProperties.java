/*
 * Carries where one document version sits in a page list: its version ID, index and page count.
 * Setters mark the object modified, and clone copies every field plus the loaded and modified
 * flags.
 */
package com.dorviza.webcenter.src.root;


/**
 * Page list properties of a document version.
 */
public class PageListDocVersionProperties extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _DocVersionID = "";
    protected int _Index = 0;
    protected int _VersionNrPages = 0;

    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setDocVersionID(String value) {
        _DocVersionID = value;
        _Modified = true;
    }
    public int getIndex() {
        return _Index;
    }
    public void setIndex(int value) {
        _Index = value;
        _Modified = true;
    }
    public int getVersionNrPages() {
        return _VersionNrPages;
    }
    public void setVersionNrPages(int value) {
        _VersionNrPages = value;
        _Modified = true;
    }

    /** A copy of source: its ID, state flags and fields. */
    public PageListDocVersionProperties clone(PageListDocVersionProperties source) {
        PageListDocVersionProperties clone = new PageListDocVersionProperties();
        clone.copy(source);
        clone._DocVersionID = source._DocVersionID;
        clone._Index = source._Index;
        clone._VersionNrPages = source._VersionNrPages;
        // The state flags are taken from source after copy and the field copies, so the clone
        // reports the same loaded and modified state as source.
        clone._Loaded = source._Loaded;
        clone._Modified = source._Modified;
        return clone;
    }
}
