/*
 * Holds one stored workflow's fields as plain get and set pairs, with no checks on any value.
 */
package com.dorviza.wf.eng;

import java.util.Date;

/**
 * A workflow as it is stored: id, submitter type, paused flag, creation date and its document.
 */
public class WF_TWFWrapper {
    private String iID;
    private String iSubmitType;
    private boolean iPaused;
    private Date iCreationDate;
    /**
     * The getter and setter pass this array without copying it, so a change made through one
     * reference shows through the other. The creation Date is passed the same way.
     */
    private byte[] iDocBytes;

    public String getID() {
        return iID;
    }

    public void setID(String id) {
        iID = id;
    }

    public String getSubmitType() {
        return iSubmitType;
    }

    public void setSubmitType(String submitType) {
        iSubmitType = submitType;
    }

    public boolean getPaused() {
        return iPaused;
    }

    public void setPaused(boolean paused) {
        iPaused = paused;
    }

    public Date getCreationDate() {
        return iCreationDate;
    }

    public void setCreationDate(Date d) {
        iCreationDate = d;
    }

    public byte[] getDocBytes() {
        return iDocBytes;
    }

    public void setDocBytes(byte[] b) {
        iDocBytes = b;
    }
}
