/*
 * Holds the project and task that a specification value belongs to, on top of the attribute value
 * fields of BaseAttrValue; each setter marks the object modified, and clear resets both IDs to
 * empty strings.
 */
package com.dorviza.webcenter.src.root;

/**
 * A specification value of a project task (Project_WCTask_Specifications).
 */
public class ProjectWcTaskSpecification extends BaseAttrValue {

    protected String _ProjectID = "";
    protected String _TaskID = "";

    @Override
    public void clear() {
        super.clear();
        _ProjectID = "";
        _TaskID = "";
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

}
