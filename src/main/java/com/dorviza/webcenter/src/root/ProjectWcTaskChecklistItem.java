/*
 * Holds the stored state of one checklist entry of a project task: the project, the task and the
 * checklist item it belongs to, whether it is checked, the user and delegate recorded for the
 * check, and the check date. Each setter stores its value and raises the inherited _Modified flag,
 * while the getters only read. clear resets the base fields and then every field of this class to
 * the initial values declared here.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * The state of one task type checklist item on a project task (Project_WCTask_Checklist).
 */
public class ProjectWcTaskChecklistItem extends BaseObject implements java.io.Serializable {

    /**
     * Starts as an empty string, like the other IDs, and never as null, so a fresh item can be
     * compared as a string without a null check.
     */
    protected String _ProjectID = "";
    protected String _TaskID = "";
    protected String _ChecklistID = "";
    protected boolean _IsChecked = false;
    protected String _CheckUserID = "";
    protected String _CheckDelegateID = "";
    /**
     * Null when no check date is set; clear restores null rather than an empty value.
     */
    protected Timestamp _CheckDate = null;

    @Override
    public void clear() {
        // The base reset runs first, then every field declared here is set back to its initial
        // value, so no part of an earlier item survives clear.
        super.clear();
        _ProjectID = "";
        _TaskID = "";
        _ChecklistID = "";
        _IsChecked = false;
        _CheckUserID = "";
        _CheckDelegateID = "";
        _CheckDate = null;
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String value) {
        _ProjectID = value;
        // Every setter raises the flag, even when the new value equals the old one.
        _Modified = true;
    }

    public String getTaskID() {
        return _TaskID;
    }

    public void setTaskID(String value) {
        _TaskID = value;
        _Modified = true;
    }

    public String getChecklistID() {
        return _ChecklistID;
    }

    public void setChecklistID(String value) {
        _ChecklistID = value;
        _Modified = true;
    }

    public boolean isIsChecked() {
        return _IsChecked;
    }

    public void setIsChecked(boolean value) {
        _IsChecked = value;
        _Modified = true;
    }

    public String getCheckUserID() {
        return _CheckUserID;
    }

    public void setCheckUserID(String value) {
        _CheckUserID = value;
        _Modified = true;
    }

    public String getCheckDelegateID() {
        return _CheckDelegateID;
    }

    public void setCheckDelegateID(String value) {
        _CheckDelegateID = value;
        _Modified = true;
    }

    public Timestamp getCheckDate() {
        return _CheckDate;
    }

    public void setCheckDate(Timestamp value) {
        _CheckDate = value;
        _Modified = true;
    }

}
