package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;

/**
 * Saves the checklist of an imported task type, items paired by their name.
 */
public class TaskTypeCheckListSaver extends NestedRowSaver<WcTaskType, WcTaskTypeChecklistItem> {

    public TaskTypeCheckListSaver() {
        super(WcTaskType::getChecklist, (item, taskType) -> item.setTaskTypeID(taskType.getObjectID()),
                WcTaskTypeChecklistItem::getItemName);
    }

    public boolean saveCheckLists(WcTaskType taskType, WcTaskType existing) throws Exception {
        return saveRows(taskType, existing, this);
    }
}
