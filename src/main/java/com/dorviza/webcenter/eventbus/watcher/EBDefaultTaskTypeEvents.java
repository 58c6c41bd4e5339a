/*
 * Supplies empty default bodies for the task type handlers declared by EBAllTaskTypeEvents. These
 * cover creation, copying and deletion, and changes to general info, specification, dashboards,
 * checklist, statuses, document setup, discussion and workflow. An implementing class overrides
 * only the handlers it needs, and every other handler accepts its event and returns without
 * effect. The bodies share no state, so neither call order nor a null argument matters.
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

public interface EBDefaultTaskTypeEvents extends EBAllTaskTypeEvents {

    /**
     * Plain creation and creation by import are separate handlers, as are most of the change kinds
     * below, so a listener that wants both origins must override each handler of the pair.
     */
    @Override
    default void onTaskTypeCreatedEvent(final TaskTypeCreatedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeCreatedByImportEvent(final TaskTypeCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeGeneralInfoChangedEvent(final TaskTypeGeneralInfoChangedEvent e) {
        // noop
    }

    /**
     * This body is empty like the rest even without the noop marker, and overriding
     * onTaskTypeGeneralInfoChangedEvent does not cover imports.
     */
    @Override
    default void onTaskTypeGeneralInfoChangedByImportEvent(final TaskTypeGeneralInfoChangedByImportEvent e) {

    }

    @Override
    default void onTaskTypeSpecificationChangedEvent(final TaskTypeSpecificationChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeSpecificationChangedByImportEvent(final TaskTypeSpecificationChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDashboardsChangedEvent(final TaskTypeDashboardsChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDashboardsChangedByImportEvent(final TaskTypeDashboardsChangedByImportEvent e) {
        // noop
    }

    /**
     * Checklist edits outside import are split into four handlers: items added, properties
     * changed, items removed and items changed. The import route offers only
     * onTaskTypeChecklistItemsChangedByImportEvent.
     */
    @Override
    default void onTaskTypeChecklistItemsAddedEvent(final TaskTypeChecklistItemsAddedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeChecklistPropertiesChangedEvent(final TaskTypeChecklistPropertiesChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeChecklistItemsChangedByImportEvent(final TaskTypeChecklistItemsChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeChecklistItemsRemovedEvent(final TaskTypeChecklistItemsRemovedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeChecklistItemsChangedEvent(final TaskTypeChecklistItemsChangedEvent e) {
        // noop
    }

    /**
     * Statuses are added and removed through separate handlers, and the import route reports only
     * a change, so a listener that mirrors task type statuses must override all three.
     */
    @Override
    default void onTaskTypeStatusAddedEvent(final TaskTypeStatusAddedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeStatusRemovedEvent(final TaskTypeStatusRemovedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeStatusChangedByImportEvent(final TaskTypeStatusChangedByImportEvent e) {
        // noop
    }

    /**
     * Documents settings, document creation setup and document rendering setup are three distinct
     * areas, each with a plain handler and an import handler.
     */
    @Override
    default void onTaskTypeDocumentsSettingsChangedEvent(final TaskTypeDocumentsSettingsChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDocumentsSettingsChangedByImportEvent(final TaskTypeDocumentsSettingsChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDocumentCreationSetupChangedEvent(final TaskTypeDocumentCreationSetupChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDocumentCreationSetupChangedByImportEvent(final TaskTypeDocumentCreationSetupChangedByImportEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDocumentRenderingSetupChangedEvent(final TaskTypeDocumentRenderingSetupChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDocumentRenderingSetupChangedByImportEvent(final TaskTypeDocumentRenderingSetupChangedByImportEvent e) {
        // noop
    }

    /**
     * Discussion changes follow the same pairing of plain and import handlers as the document
     * handlers above.
     */
    @Override
    default void onTaskTypeDiscussionChangedEvent(final TaskTypeDiscussionChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeDiscussionChangedByImportEvent(final TaskTypeDiscussionChangedByImportEvent e) {
        // noop
    }

    /**
     * Workflow has four handlers: changed, changed by import, cleared and imported.
     * onTaskTypeWorkflowImportedEvent and onTaskTypeWorkflowChangedByImportEvent take different
     * event types, so overriding one leaves the other empty.
     */
    @Override
    default void onTaskTypeWorkflowChangedEvent(final TaskTypeWorkflowChangedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeWorkflowChangedByImportEvent(final TaskTypeWorkflowChangedByImportEvent e) {
        // noop
    }

    /**
     * Clearing a workflow has its own event type, so overriding onTaskTypeWorkflowChangedEvent
     * alone does nothing for it.
     */
    @Override
    default void onTaskTypeWorkflowClearedEvent(final TaskTypeWorkflowClearedEvent e) {
        // noop
    }

    @Override
    default void onTaskTypeWorkflowImportedEvent(final TaskTypeWorkflowImportedEvent e) {
        // noop
    }

    /**
     * Copying has its own event type, separate from onTaskTypeCreatedEvent, so overriding only the
     * creation handlers ignores copies.
     */
    @Override
    default void onTaskTypeCopiedEvent(final TaskTypeCopiedEvent e) {
        // noop
    }

    /**
     * Deletion is dropped by default, as is every other handler in this interface.
     */
    @Override
    default void onTaskTypeDeletedEvent(final TaskTypeDeletedEvent e) {
        // noop
    }
}
