/*
 * Declares thirty callbacks covering the life of a task type: creation, edits to its general info,
 * specification, dashboards, checklist, statuses, document settings and setups, discussion and
 * workflow, then copying and deletion. Most edit callbacks come in pairs, a direct form and a
 * by-import form with its own event type. Every method takes exactly one event and returns
 * nothing, and with no default bodies an implementer must write all thirty.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsAddedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsRemovedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistPropertiesChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCopiedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDashboardsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDashboardsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusAddedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusRemovedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowClearedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowImportedEvent;

public interface EBAllTaskTypeEvents {
    /**
     * Creation has a direct and an import form; copying, further down, has its own separate
     * callback.
     */
    void onTaskTypeCreatedEvent(TaskTypeCreatedEvent event);

    void onTaskTypeCreatedByImportEvent(TaskTypeCreatedByImportEvent event);

    /**
     * General info, specification and dashboards each follow the same pattern: a direct change
     * callback followed by its import twin.
     */
    void onTaskTypeGeneralInfoChangedEvent(TaskTypeGeneralInfoChangedEvent event);

    void onTaskTypeGeneralInfoChangedByImportEvent(TaskTypeGeneralInfoChangedByImportEvent event);

    void onTaskTypeSpecificationChangedEvent(TaskTypeSpecificationChangedEvent event);

    void onTaskTypeSpecificationChangedByImportEvent(TaskTypeSpecificationChangedByImportEvent event);

    void onTaskTypeDashboardsChangedEvent(TaskTypeDashboardsChangedEvent event);

    void onTaskTypeDashboardsChangedByImportEvent(TaskTypeDashboardsChangedByImportEvent event);

    /**
     * Checklist changes are split finer than other areas: items added, items removed, item changes
     * and checklist properties each get a callback.
     */
    void onTaskTypeChecklistItemsAddedEvent(TaskTypeChecklistItemsAddedEvent event);

    void onTaskTypeChecklistPropertiesChangedEvent(TaskTypeChecklistPropertiesChangedEvent event);

    void onTaskTypeChecklistItemsRemovedEvent(TaskTypeChecklistItemsRemovedEvent event);

    void onTaskTypeChecklistItemsChangedEvent(TaskTypeChecklistItemsChangedEvent event);

    /**
     * Only checklist item changes have an import form; additions, removals and property changes do
     * not.
     */
    void onTaskTypeChecklistItemsChangedByImportEvent(TaskTypeChecklistItemsChangedByImportEvent event);

    /**
     * Status edits split into added and removed callbacks for direct edits, but the import side
     * has only one changed callback.
     */
    void onTaskTypeStatusAddedEvent(TaskTypeStatusAddedEvent event);

    void onTaskTypeStatusRemovedEvent(TaskTypeStatusRemovedEvent event);

    void onTaskTypeStatusChangedByImportEvent(TaskTypeStatusChangedByImportEvent event);

    /**
     * Documents settings, creation setup and rendering setup are three separate areas, each with a
     * direct and an import callback.
     */
    void onTaskTypeDocumentsSettingsChangedEvent(TaskTypeDocumentsSettingsChangedEvent event);

    void onTaskTypeDocumentsSettingsChangedByImportEvent(TaskTypeDocumentsSettingsChangedByImportEvent event);

    void onTaskTypeDocumentCreationSetupChangedEvent(TaskTypeDocumentCreationSetupChangedEvent event);

    void onTaskTypeDocumentCreationSetupChangedByImportEvent(TaskTypeDocumentCreationSetupChangedByImportEvent event);

    void onTaskTypeDocumentRenderingSetupChangedEvent(TaskTypeDocumentRenderingSetupChangedEvent event);

    void onTaskTypeDocumentRenderingSetupChangedByImportEvent(TaskTypeDocumentRenderingSetupChangedByImportEvent event);

    /**
     * Discussion changes follow the direct-then-import pairing too.
     */
    void onTaskTypeDiscussionChangedEvent(TaskTypeDiscussionChangedEvent event);

    void onTaskTypeDiscussionChangedByImportEvent(TaskTypeDiscussionChangedByImportEvent event);

    /**
     * Workflow has four callbacks: direct change, change by import, cleared and imported. The
     * imported one takes a type distinct from the by-import change type, so the two need separate
     * bodies.
     */
    void onTaskTypeWorkflowChangedEvent(TaskTypeWorkflowChangedEvent event);

    void onTaskTypeWorkflowChangedByImportEvent(TaskTypeWorkflowChangedByImportEvent event);

    void onTaskTypeWorkflowClearedEvent(TaskTypeWorkflowClearedEvent event);

    void onTaskTypeWorkflowImportedEvent(TaskTypeWorkflowImportedEvent event);

    /**
     * Copying gets its own event type and callback, apart from the creation callbacks at the top.
     */
    void onTaskTypeCopiedEvent(TaskTypeCopiedEvent event);

    /**
     * Deletion has only a direct form in this contract.
     */
    void onTaskTypeDeletedEvent(TaskTypeDeletedEvent event);
}
