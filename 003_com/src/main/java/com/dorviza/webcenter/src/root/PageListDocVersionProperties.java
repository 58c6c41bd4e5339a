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
}
