/*
 * Adds the owning document and thread IDs to a discussion message. Both start empty, and each
 * setter marks the object modified.
 */
package com.dorviza.webcenter.src.root;


/**
 * A message of a discussion thread on a document.
 */
public class DocThreadMessage extends DiscussionThreadMessage {

    private static final long serialVersionUID = 1L;

    protected String _DocID = "";
    /**
     * DocThreadDB.loadDataFromView fills this from the thread's own ID rather than from a message
     * column.
     */
    protected String _ThreadID = "";

    public String getDocID() {
        return _DocID;
    }
    public void setDocID(String docID) {
        _DocID = docID;
        _Modified = true;
    }
    public String getThreadID() {
        return _ThreadID;
    }
    public void setThreadID(String threadID) {
        _ThreadID = threadID;
        _Modified = true;
    }
}
