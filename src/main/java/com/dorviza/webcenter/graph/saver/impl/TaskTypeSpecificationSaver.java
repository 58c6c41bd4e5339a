/*
 * Sets up the nested-row saver for task type specifications, read with getSpecifications, bound to
 * the task type's object ID and keyed by specification ID.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

/**
 * Saves the specifications of an imported task type, paired by the specification.
 */
public class TaskTypeSpecificationSaver extends NestedRowSaver<WcTaskType, WcTaskTypeSpecification> {

    public TaskTypeSpecificationSaver() {
        super(WcTaskType::getSpecifications, (spec, taskType) -> spec.setTaskTypeID(taskType.getObjectID()),
                WcTaskTypeSpecification::getSpecificationID);
    }

    public boolean saveTaskTypeSpecifications(WcTaskType taskType, WcTaskType existing) throws Exception {
        // This saver itself is the listener for the row changes.
        return saveRows(taskType, existing, this);
    }
}
