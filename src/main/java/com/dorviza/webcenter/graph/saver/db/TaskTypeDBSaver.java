/*
 * Writes imported task types through TaskTypeMigrationDB, then hands specifications, statuses and
 * checklists to nested savers and stores the layout, document creation, document rendering and
 * workflow XML one by one. Insert and update run the same sequence, and most steps are followed by
 * an event carrying a before and an after view of the task type. When there is no real earlier
 * version, as for a new insert or a placeholder being filled, createExisting builds a minimal
 * before view and the nested savers receive null instead. Placeholders are inserted and then at
 * once marked deleted.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.TaskTypeMigrationDB;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDashboardsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.ITaskTypeSaver;
import com.dorviza.webcenter.graph.saver.db.nested.TaskTypeCheckListDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.TaskTypeSpecificationDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.TaskTypeStatusDBSaver;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.google.inject.Inject;

import java.util.Optional;

public class TaskTypeDBSaver extends AbstractDBSaver<WcTaskType> implements ITaskTypeSaver {
    
    @Inject
    private TaskTypeMigrationDB db;
    @Inject
    TaskTypeSpecificationDBSaver taskTypeSpecificationSaver;
    @Inject
    TaskTypeStatusDBSaver taskTypeStatusSaver;
    @Inject
    TaskTypeCheckListDBSaver checkListSaver;
    
    @Override
    public WcTaskType update(WcTaskType newData, ImportData<WcTaskType> existing) throws Exception {
        // A placeholder holds no meaningful earlier state, so a synthetic one carrying the new
        // name and status list stands in as the before view for the events below.
        WcTaskType existingData = existing.isPlaceHolder() ? createExisting(newData) : existing.getData();
        // The creator is set to the importing operator on every update rather than kept from the
        // stored row.
        newData.setCreatorID(operator.getUserID());
        db.update(ctx, newData);
        // Filling a placeholder is reported as a creation as well as a set of changes, since the
        // task type only now gets real content.
        if (existing.isPlaceHolder()) {
            eventBus.submitEvent(
                    new TaskTypeCreatedByImportEvent(ctx, operator, comment, newData));
        }
        eventBus.submitEvent(
                new TaskTypeGeneralInfoChangedByImportEvent(ctx, operator, comment, existingData, newData));
        // Nested savers get null as the earlier version for a placeholder, so they have nothing to
        // compare against, while the events still receive the synthetic before view.
        taskTypeSpecificationSaver
                .saveTaskTypeSpecifications(newData, existing.isPlaceHolder() ? null : existing.getData());
        eventBus.submitEvent(
                new TaskTypeSpecificationChangedByImportEvent(ctx, operator, comment, existingData, newData));
        // updateLayoutXml submits no event itself, so the dashboards event is sent here right
        // after it.
        updateLayoutXml(newData);
        eventBus.submitEvent(
                new TaskTypeDashboardsChangedByImportEvent(ctx, operator, comment, existingData, newData));
        taskTypeStatusSaver.saveTaskTypeStatuses(newData, existing.isPlaceHolder() ? null : existing.getData());
        checkListSaver.saveCheckLists(newData, existing.isPlaceHolder() ? null : existing.getData());
        eventBus.submitEvent(
                new TaskTypeChecklistItemsChangedByImportEvent(ctx, operator, comment, existingData, newData));
        eventBus.submitEvent(
                new TaskTypeDocumentsSettingsChangedByImportEvent(ctx, operator, comment, existingData, newData));
        updateDocCreationConfigXml(newData, existingData);
        updateDocRenderingConfigXml(newData, existingData);
        eventBus.submitEvent(
                new TaskTypeDiscussionChangedByImportEvent(ctx, operator, comment, existingData, newData));
        updateWorkflow(newData, existingData);
        return newData;
    }
    
    
    /**
     * Builds the before view used for events when no stored version exists: only the creator, name
     * and status list are set, so every other field keeps the WcTaskType defaults and can show up
     * as changed in the events.
     */
    private WcTaskType createExisting(WcTaskType taskType) {
        WcTaskType existingTaskType = new WcTaskType();
        existingTaskType.setCreatorID(operator.getUserID());
        existingTaskType.setTaskTypeName(taskType.getTaskTypeName());
        existingTaskType.setStatusList(taskType.getStatusList());
        return existingTaskType;
    }
    
    
    @Override
    public WcTaskType insert(WcTaskType data) throws Exception {
        // For a brand new task type the before view is synthetic and is built before the creator
        // is set on data.
        WcTaskType existing = createExisting(data);
        data.setCreatorID(operator.getUserID());
        // The row is inserted before the XML updates below, which address it by the object ID of
        // data.
        db.insert(ctx, ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID()), data);
        eventBus.submitEvent(new TaskTypeCreatedByImportEvent(ctx, operator, comment, data));
        eventBus.submitEvent(
                new TaskTypeGeneralInfoChangedByImportEvent(ctx, operator, comment, existing, data));
        // Passing null as the earlier version gives the nested savers nothing to compare with, the
        // same as for a filled placeholder.
        taskTypeSpecificationSaver.saveTaskTypeSpecifications(data, null);
        eventBus.submitEvent(
                new TaskTypeSpecificationChangedByImportEvent(ctx, operator, comment, existing, data));
        updateLayoutXml(data);
        eventBus.submitEvent(
                new TaskTypeDashboardsChangedByImportEvent(ctx, operator, comment, existing, data));
        taskTypeStatusSaver.saveTaskTypeStatuses(data, null);
        checkListSaver.saveCheckLists(data, null);
        eventBus.submitEvent(
                new TaskTypeChecklistItemsChangedByImportEvent(ctx, operator, comment, existing, data));
        eventBus.submitEvent(
                new TaskTypeDocumentsSettingsChangedByImportEvent(ctx, operator, comment, existing, data));
        updateDocCreationConfigXml(data, existing);
        updateDocRenderingConfigXml(data, existing);
        eventBus.submitEvent(
                new TaskTypeDiscussionChangedByImportEvent(ctx, operator, comment, existing, data));
        updateWorkflow(data, existing);
        return data;
    }
    
    
    @Override
    public WcTaskType insertPlaceholder(EntityReference ref, Optional<WcTaskType> sourceData) throws Exception {
        WcTaskType result = createEmpty(ref, sourceData);
        db.insert(ctx, ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID()), result);
        // The placeholder stays a deleted row until an import fills it through update.
        db.markAsDeleted(ctx, result.getObjectID());
        return result;
    }
    
    
    private void updateDocRenderingConfigXml(WcTaskType data, WcTaskType existing) throws Exception {
        // An empty array is treated like a missing one, so both reach the database as null; for
        // example, a zero-length rendering config is stored as null rather than as zero bytes.
        byte[] xml = data.getDocRenderingConfigXML() != null && data.getDocRenderingConfigXML().length != 0
                     ? data.getDocRenderingConfigXML()
                     : null;
        db.updateDocRenderingSetupXML(ctx, data.getObjectID(), xml);
        eventBus.submitEvent(
                new TaskTypeDocumentRenderingSetupChangedByImportEvent(ctx, operator, comment, existing, data));
    }
    
    
    private void updateDocCreationConfigXml(WcTaskType data, WcTaskType existing) throws Exception {
        byte[] xml = data.getDocCreationConfigXML() != null && data.getDocCreationConfigXML().length != 0
                     ? data.getDocCreationConfigXML()
                     : null;
        db.updateDocCreationSetupXML(ctx, data.getObjectID(), xml);
        eventBus.submitEvent(
                new TaskTypeDocumentCreationSetupChangedByImportEvent(ctx, operator, comment, existing, data));
    }
    
    
    private void updateLayoutXml(WcTaskType data) throws Exception {
        // Uses the same empty-to-null rule as the other XML helpers, but submits no event; callers
        // send the dashboards event themselves.
        byte[] xml = data.getLayoutXML() != null && data.getLayoutXML().length != 0 ? data.getLayoutXML() : null;
        db.updateLayout(ctx, data.getObjectID(), xml);
    }
    
    
    private void updateWorkflow(WcTaskType data, WcTaskType existing) throws Exception {
        // A null or zero-length workflow is stored as null, and the workflow event is sent only
        // after the write.
        byte[] xml = data.getWorkflowXML() != null && data.getWorkflowXML().length != 0
                     ? data.getWorkflowXML()
                     : null;
        db.updateWorkflowXML(ctx, data.getObjectID(), xml);
        eventBus.submitEvent(new TaskTypeWorkflowChangedByImportEvent(ctx, operator, comment, existing, data));
    }
    
    
}
