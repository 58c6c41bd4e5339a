package com.dorviza.webcenter.history;

import com.dorviza.webcenter.src.root.ProjectHistory;

/**
 * The Class ProjectHistoryWrapper.
 * 
 * Project history entry that also carries the document version id.
 */
public class ProjectHistoryWrapper extends ProjectHistory {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The doc version id. */
    private String docVersionID;

    /**
     * Gets the doc version id.
     * 
     * @return the doc version id
     */
    public String getDocVersionID() {
        return this.docVersionID;
    }

    /**
     * Sets the doc version id.
     * 
     * @param docVersionID
     *            the new doc version id
     */
    public void setDocVersionID(String docVersionID) {
        // The id is stored as given, null included. Nothing in this class fills it in, so it stays
        // null until set here.
        this.docVersionID = docVersionID;
    }
}
