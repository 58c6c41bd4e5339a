/*
 * Carries a document's page list settings (its ID, page count and binding), with setters that mark
 * the object modified and a clone that copies every field plus the loaded and modified flags.
 */
package com.dorviza.webcenter.src.root;


/**
 * Page list properties of a document.
 */
public class PageListDocProperties extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected short _Binding = 0;
    protected String _DocID = "";
    protected int _NrPages = 0;

    public void setBinding(short value) {
        _Binding = value;
        _Modified = true;
    }
    public String getDocID() {
        return _DocID;
    }
    public void setDocID(String value) {
        _DocID = value;
        _Modified = true;
    }
    public int getNrPages() {
        return _NrPages;
    }
    public void setNrPages(int value) {
        _NrPages = value;
        _Modified = true;
    }

    /** A copy of source: its ID, state flags and fields. */
    public PageListDocProperties clone(PageListDocProperties source) {
        PageListDocProperties clone = new PageListDocProperties();
        clone.copy(source);
        // Binding has no getter here, so it is copied, and written by the DB class, through the
        // field itself.
        clone._Binding = source._Binding;
        clone._DocID = source._DocID;
        clone._NrPages = source._NrPages;
        clone._Loaded = source._Loaded;
        clone._Modified = source._Modified;
        return clone;
    }
}
