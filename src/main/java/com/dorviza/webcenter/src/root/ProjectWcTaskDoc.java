package com.dorviza.webcenter.src.root;

/**
 * A document version linked to a project task (Project_WCTask_Documents).
 */
public class ProjectWcTaskDoc extends BaseObject implements java.io.Serializable {

    protected String _ProjectID = "";
    protected String _TaskID = "";
    protected String _VersionID = "";
    /** Name of the task, read from the task document views; not stored in the table. */
    protected String _TaskName = "";

    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _TaskID = "";
        _VersionID = "";
        _TaskName = "";
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }

    public String getTaskID() {
        return _TaskID;
    }

    public void setTaskID(String value) {
        _TaskID = value;
        _Modified = true;
    }

    public String getVersionID() {
        return _VersionID;
    }

    public void setVersionID(String value) {
        _VersionID = value;
        _Modified = true;
    }

    public String getTaskName() {
        return _TaskName;
    }

    public void setTaskName(String value) {
        _TaskName = value;
    }

}
