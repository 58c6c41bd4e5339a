/*
 * Adds the document ID to a discussion thread; setDocID marks the object modified, while
 * DocThreadDB assigns _DocID directly and leaves _Modified alone.
 */
package com.dorviza.webcenter.src.root;


/**
 * A discussion thread on a document.
 */
public class DocThread extends DiscussionThread {

    private static final long serialVersionUID = 1L;

    protected String _DocID = "";

    public String getDocID() {
        return _DocID;
    }

    public void setDocID(String docID) {
        _DocID = docID;
        _Modified = true;
    }
}
