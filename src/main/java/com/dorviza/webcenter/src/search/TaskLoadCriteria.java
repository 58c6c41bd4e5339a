/*
 * Carries six independent boolean options for loading a task's type, status, creator, owner, owner
 * location and documents. Each starts false and changes only through its own setter, so a new
 * instance requests none of the extras and the flags can be set in any order.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;

public class TaskLoadCriteria implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private boolean loadTaskType = false;
    private boolean loadTaskStatus = false;
    private boolean loadTaskCreator = false;
    private boolean loadTaskOwner = false;
    /**
     * Separate from loadTaskOwner; nothing here links the two, so setting one leaves the other as
     * it was.
     */
    private boolean loadTaskOwnerLocation = false;
    private boolean loadTaskDocs = false;
    
    public boolean isLoadTaskType() {
        return loadTaskType;
    }
    public void setLoadTaskType(boolean loadTaskType) {
        this.loadTaskType = loadTaskType;
    }
    public boolean isLoadTaskStatus() {
        return loadTaskStatus;
    }
    public void setLoadTaskStatus(boolean loadTaskStatus) {
        this.loadTaskStatus = loadTaskStatus;
    }
    public boolean isLoadTaskCreator() {
        return loadTaskCreator;
    }
    public void setLoadTaskCreator(boolean loadTaskCreator) {
        this.loadTaskCreator = loadTaskCreator;
    }
    public boolean isLoadTaskOwner() {
        return loadTaskOwner;
    }
    public void setLoadTaskOwner(boolean loadTaskOwner) {
        this.loadTaskOwner = loadTaskOwner;
    }
    
    public boolean isLoadTaskOwnerLocation() {
        return loadTaskOwnerLocation;
    }
    public void setLoadTaskOwnerLocation(boolean loadTaskOwnerLocation) {
        this.loadTaskOwnerLocation = loadTaskOwnerLocation;
    }
    public boolean isLoadTaskDocs() {
        return loadTaskDocs;
    }
    public void setLoadTaskDocs(boolean loadTaskDocs) {
        this.loadTaskDocs = loadTaskDocs;
    } 
}
