package com.dorviza.webcenter.src.root;


/**
 * A message of a discussion thread on a document.
 */
public class DocThreadMessage extends DiscussionThreadMessage {

    private static final long serialVersionUID = 1L;

    protected String _DocID = "";
    protected String _ThreadID = "";

    public String getDocID() {
        return _DocID;
    }
    public String getThreadID() {
        return _ThreadID;
    }
}
