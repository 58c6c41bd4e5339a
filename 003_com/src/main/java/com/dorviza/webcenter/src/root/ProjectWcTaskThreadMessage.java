package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * A message of a project task thread (project_wctask_thread_messages).
 */
public class ProjectWcTaskThreadMessage extends DiscussionThreadMessage implements java.io.Serializable {

    protected String _ProjectID = "";
    protected String _WcTaskID = "";
    protected String _ThreadID = "";
    protected String _ReplyID = "";
    protected String _Message = "";
    protected String _QuotedMessage = "";
    protected String _AuthorID = "";
    protected Timestamp _PostedDate = null;

    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _WcTaskID = "";
        _ThreadID = "";
        _ReplyID = "";
        _Message = "";
        _QuotedMessage = "";
        _AuthorID = "";
        _PostedDate = null;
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

    public String getThreadID() {
        return _ThreadID;
    }

    public void setThreadID(String value) {
        _ThreadID = value;
        _Modified = true;
    }

    public String getReplyID() {
        return _ReplyID;
    }

    public void setReplyID(String value) {
        _ReplyID = value;
        _Modified = true;
    }

    public String getMessage() {
        return _Message;
    }

    public void setMessage(String value) {
        _Message = value;
        _Modified = true;
    }

    public String getQuotedMessage() {
        return _QuotedMessage;
    }

    public void setQuotedMessage(String value) {
        _QuotedMessage = value;
        _Modified = true;
    }

    public String getAuthorID() {
        return _AuthorID;
    }

    public void setAuthorID(String value) {
        _AuthorID = value;
        _Modified = true;
    }

    public Timestamp getPostedDate() {
        return _PostedDate;
    }

    public void setPostedDate(Timestamp value) {
        _PostedDate = value;
        _Modified = true;
    }

}
