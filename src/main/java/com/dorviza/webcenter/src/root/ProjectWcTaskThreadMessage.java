/*
 * Holds one message of a project task thread, adding project, task and thread ids to the
 * DiscussionThreadMessage fields. Each setter marks the object modified, and the ids start and
 * reset as empty strings rather than null.
 */
package com.dorviza.webcenter.src.root;

/**
 * A message of a project task thread (project_wctask_thread_messages).
 */
public class ProjectWcTaskThreadMessage extends DiscussionThreadMessage implements java.io.Serializable {

    protected String _ProjectID = "";
    protected String _WcTaskID = "";
    protected String _ThreadID = "";

    /**
     * Resets the inherited fields first, then the three ids back to empty strings.
     */
    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _WcTaskID = "";
        _ThreadID = "";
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

}
