/*
 * Links a task to one predecessor by ID, tracks edits in the inherited _Modified flag, and turns a
 * list of such links into their predecessor IDs.
 */
package com.dorviza.webcenter.src.root;

import java.util.List;
import java.util.Vector;

/**
 * A task and one of its predecessors (WcTasks_Relations).
 */
public class WcTaskRelation extends BaseObject implements java.io.Serializable {

    protected String _TaskID = "";
    protected String _PredecessorID = "";

    public WcTaskRelation() {
    }

    public WcTaskRelation(String taskID, String predecessorID) {
        _TaskID = taskID;
        _PredecessorID = predecessorID;
        // A relation built from IDs starts out modified, unlike one from the no-argument
        // constructor.
        _Modified = true;
    }

    @Override
    public void clear() {
        super.clear();
        _TaskID = "";
        _PredecessorID = "";
    }

    public String getTaskID() {
        return _TaskID;
    }

    public void setTaskID(String value) {
        _TaskID = value;
        _Modified = true;
    }

    public String getPredecessorID() {
        return _PredecessorID;
    }

    public void setPredecessorID(String value) {
        _PredecessorID = value;
        _Modified = true;
    }


    public static Vector<String> getPredecessorIDsFromVector(List<WcTaskRelation> relations) {
        // Keeps the list's order and duplicates; a null list gives an empty Vector.
        Vector<String> ids = new Vector<String>();
        if (relations != null) {
            for (WcTaskRelation relation : relations) {
                ids.add(relation.getPredecessorID());
            }
        }
        return ids;
    }
}
