/*
 * Holds three independent switches, each with its own getter and setter, that tell a task list
 * query which related objects to fetch along with each task.
 */
package com.dorviza.webcenter.src.root;

/**
 * Which related objects a task list query also loads with each task.
 */
public class TaskLoadCriteria implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All flags start false, so a new criteria object requests no related objects until a setter
     * enables one.
     */
    private boolean _LoadTaskCreator = false;
    private boolean _LoadTaskOwner = false;
    private boolean _LoadTaskOwnerLocation = false;

    public boolean isLoadTaskCreator() {
        return _LoadTaskCreator;
    }

    public void setLoadTaskCreator(boolean value) {
        _LoadTaskCreator = value;
    }

    public boolean isLoadTaskOwner() {
        return _LoadTaskOwner;
    }

    public void setLoadTaskOwner(boolean value) {
        _LoadTaskOwner = value;
    }

    public boolean isLoadTaskOwnerLocation() {
        return _LoadTaskOwnerLocation;
    }

    public void setLoadTaskOwnerLocation(boolean value) {
        _LoadTaskOwnerLocation = value;
    }
}
