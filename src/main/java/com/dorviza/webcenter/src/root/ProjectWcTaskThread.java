/*
 * Holds a task discussion thread on top of DiscussionThread: the project and task it belongs to, a
 * message count, created and last-updated timestamps and the list of its messages. Each setter
 * marks the object modified. clear resets every field to its default and gives the thread a fresh
 * empty message list.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * A discussion thread on a project task (project_wctask_Threads).
 */
public class ProjectWcTaskThread extends DiscussionThread implements java.io.Serializable {

    protected String _ProjectID = "";
    protected String _WcTaskID = "";
    protected int _TotalMessages = 0;
    protected Timestamp _CreatedDate = null;
    protected Timestamp _LastUpdatedDate = null;
    /**
     * The list starts empty, not null; setMessageList can replace it with null, which
     * ProjectWcTaskThreadDB.saveSubitems treats as nothing to save.
     */
    protected Vector<ProjectWcTaskThreadMessage> _MessageList = new Vector<ProjectWcTaskThreadMessage>();

    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _WcTaskID = "";
        _TotalMessages = 0;
        _CreatedDate = null;
        _LastUpdatedDate = null;
        _MessageList = new Vector<ProjectWcTaskThreadMessage>();
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }

    public String getWcTaskID() {
        return _WcTaskID;
    }

    public void setWcTaskID(String value) {
        _WcTaskID = value;
        _Modified = true;
    }

    public int getTotalMessages() {
        return _TotalMessages;
    }

    public void setTotalMessages(int value) {
        _TotalMessages = value;
        _Modified = true;
    }

    public Timestamp getCreatedDate() {
        return _CreatedDate;
    }

    public void setCreatedDate(Timestamp value) {
        _CreatedDate = value;
        _Modified = true;
    }

    public Timestamp getLastUpdatedDate() {
        return _LastUpdatedDate;
    }

    public void setLastUpdatedDate(Timestamp value) {
        _LastUpdatedDate = value;
        _Modified = true;
    }

    public Vector<ProjectWcTaskThreadMessage> getMessageList() {
        return _MessageList;
    }

    public void setMessageList(Vector<ProjectWcTaskThreadMessage> value) {
        // The list is stored as passed, not copied, so later changes made through the caller's
        // reference show up here.
        _MessageList = value;
        _Modified = true;
    }

}
