package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This is the base for events about a single task type, and that task type is the audit target.
 */
public abstract class TaskTypeEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;
    
    @Mandatory // This event needs a task type in every case it is fired.
    private final WcTaskType taskType;
    
    /**
     * @param operator user who triggered the action
     * @param auditId the audit trail ID for this task type event
     * @param comment version comment the user entered before saving
     * @param taskType task type related to the event
     */
    public TaskTypeEvent(AppContext ctx, Operator operator, String auditId, HistoryVersionComment comment, WcTaskType taskType) {
        // Import events pass a MigrationChangeComment here, so it must stay assignable to
        // HistoryVersionComment.
        super(ctx, operator, auditId, comment);
        // The task type is not null-checked here, and a null one makes getTargetObjectID throw a
        // NullPointerException.
        this.taskType = taskType;
    }
    
    @Override
    public String getTargetObjectID() {
        return this.taskType.getObjectID();
    }
    
    public WcTaskType getTaskType() {
        return taskType;
    }
    

}
