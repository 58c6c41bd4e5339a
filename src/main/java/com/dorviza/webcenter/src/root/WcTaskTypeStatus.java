/*
 * Holds one link between a task type and a status. Each setter also sets the inherited _Modified
 * flag, and clear() runs the base reset before emptying both IDs.
 */
package com.dorviza.webcenter.src.root;

/**
 * Link of a task type to one of its statuses (WCTask_Type_Status).
 */
public class WcTaskTypeStatus extends BaseObject implements java.io.Serializable {

    protected String _TaskTypeID = "";
    protected String _StatusID = "";

    @Override
    public void clear() {
        super.clear();
        _TaskTypeID = "";
        _StatusID = "";
    }

    public String getTaskTypeID() {
        return _TaskTypeID;
    }

    public void setTaskTypeID(String value) {
        _TaskTypeID = value;
        _Modified = true;
    }

    public String getStatusID() {
        return _StatusID;
    }

    public void setStatusID(String value) {
        _StatusID = value;
        _Modified = true;
    }

}
