package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

/**
 * Maps a saved task type section or workflow action to the event to fire. Callers get an empty
 * Optional when there is no matching event and must then skip firing.
 */
public class TaskTypeEventFactory {

    /**
     * Creates the event matching the saved task type section
     *
     * @param saveType the type got from the task type corresponding tab section
     * @return the event, or an empty Optional if the {@code saveType} has no matching event
     */
    public static Optional<TaskTypeEvent> createTaskTypeEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType, ProjectWcTaskMgrTM.TaskTypeSaveType saveType) {
        // A null saveType makes the switch throw a NullPointerException instead of returning an
        // empty Optional.
        switch (saveType){
            case CHECKLIST_ITEMS:
                return Optional.of(new TaskTypeChecklistItemsChangedEvent(ctx, operator, comment, oldType, newType));
            case CHECKLIST_PROPERTIES:
                return Optional.of(new TaskTypeChecklistPropertiesChangedEvent(ctx, operator, comment, oldType, newType));
            // Creation has no previous state, so oldType and comment are dropped here.
            case CREATION:
                return Optional.of(new TaskTypeCreatedEvent(ctx, operator, newType));
            case DASHBOARDS:
                return Optional.of(new TaskTypeDashboardsChangedEvent(ctx, operator, comment, oldType, newType));
            case DISCUSSIONS:
                return Optional.of(new TaskTypeDiscussionChangedEvent(ctx, operator, comment, oldType, newType));
            // DOCUMENTS yields only the documents settings event, and the document creation and
            // rendering setup events are not built here.
            case DOCUMENTS:
                return Optional.of(new TaskTypeDocumentsSettingsChangedEvent(ctx, operator, comment, oldType, newType));
            case GENERAL_INFO:
                return Optional.of(new TaskTypeGeneralInfoChangedEvent(ctx, operator, comment, oldType, newType));
            // Constants not listed above, including ones added later, fall through to an empty
            // Optional rather than failing.
            default:
                return Optional.empty();
        }
    }

    /**
     * Creates the event matching the saved workflow action
     *
     * @param workFlowSaveType the type got from the task type workflow section
     * @return the event, or an empty Optional if the {@code workFlowSaveType} has no matching event
     */
    public static Optional<TaskTypeEvent> createWorkflowEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, WcTaskType oldType, WcTaskType newType, ProjectWcTaskMgrTM.WorkflowSaveType workFlowSaveType) {
        // A null workFlowSaveType makes the switch throw a NullPointerException.
        switch (workFlowSaveType){
            // All three workflow events share one audit ID, so only the event class tells clear,
            // import and save apart.
            case CLEAR:
                return Optional.of(new TaskTypeWorkflowClearedEvent(ctx, operator, comment, oldType, newType));
            case IMPORT:
                return Optional.of(new TaskTypeWorkflowImportedEvent(ctx, operator, comment, oldType, newType));
            case SAVE:
                return Optional.of(new TaskTypeWorkflowChangedEvent(ctx, operator, comment, oldType, newType));
            default:
                return Optional.empty();
        }
    }
}
