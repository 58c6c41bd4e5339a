/*
 * Holds a task type with the list of its specification views. The id and due-date getters read
 * straight through to the task type, which starts as a new empty object.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.WcTaskType;
import java.util.Vector;

/**
 * A task type with its specifications and their attributes.
 */
public class WcTaskTypeView implements java.io.Serializable {

    protected WcTaskType _TaskType = new WcTaskType();
    /**
     * Starts empty. getSpecList hands out this live vector, so adding to it changes the view, and
     * setSpecList replaces it with the caller's vector.
     */
    protected Vector<WcTaskTypeSpecificationView> _SpecList = new Vector<WcTaskTypeSpecificationView>();

    public WcTaskType getTaskType() {
        return _TaskType;
    }

    public void setTaskType(WcTaskType value) {
        _TaskType = value;
    }

    public Vector<WcTaskTypeSpecificationView> getSpecList() {
        return _SpecList;
    }

    public void setSpecList(Vector<WcTaskTypeSpecificationView> value) {
        _SpecList = value;
    }


    public String getObjectID() {
        return _TaskType.getObjectID();
    }

    public String getDueDateAttributeID() {
        return _TaskType.getDueDateAttributeID();
    }

    public long getDueDateOffset() {
        return _TaskType.getDueDateOffset();
    }
}
