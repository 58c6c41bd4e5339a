/*
 * Sets up the nested-row saver for task type statuses, read with getStatusList, bound to the task
 * type's object ID and keyed by status ID.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;

/**
 * Saves the statuses of an imported task type, paired by the status.
 */
public class TaskTypeStatusSaver extends NestedRowSaver<WcTaskType, WcTaskTypeStatus> {

    public TaskTypeStatusSaver() {
        super(WcTaskType::getStatusList, (status, taskType) -> status.setTaskTypeID(taskType.getObjectID()), WcTaskTypeStatus::getStatusID);
    }

    public boolean saveTaskTypeStatuses(WcTaskType taskType, WcTaskType existing, DiffListener<WcTaskTypeStatus> listener) throws Exception {
        // The caller's listener, not this saver, receives the row changes.
        return saveRows(taskType, existing, listener);
    }
}
