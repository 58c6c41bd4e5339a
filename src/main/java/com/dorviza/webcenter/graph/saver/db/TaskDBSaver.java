/*
 * Persists imported workflow tasks through TaskMigrationDB, then brings the dependent records in
 * line with the new state: checklist items, task documents, specifications with their audit trail,
 * the scheduler, predecessor relations and the workflow XML. Update and insert both set creator
 * and owner before the database write and run the dependent saves after it. They pass the previous
 * task, or null or a blank task holding only the new ID where there is none. onUpdate compares old
 * and new fields to choose which change events to raise. Both hooks refresh the search index and
 * log index failures instead of propagating them.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.TaskMigrationDB;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedByImportEvent;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.saver.ITaskSaver;
import com.dorviza.webcenter.graph.saver.db.audit.TaskSpecificationAuditTrailHandler;
import com.dorviza.webcenter.graph.saver.db.nested.TaskDocumentDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.TaskSpecificationDBSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItemDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTasksRelationsDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

public class TaskDBSaver extends AbstractDBSaver<ProjectWcTask> implements ITaskSaver {

    private static final Logger _logger = LogMgr.getLogger(TaskDBSaver.class);

    @Inject
    TaskMigrationDB db;

    @Inject
    WcTasksRelationsDB predecessorDB;

    /**
     * In this class it is used only to read a task's current predecessors before they are
     * replaced.
     */
    @Inject
    ProjectWcTaskMgrDB taskMgrDb;

    @Inject
    private IndexModifierBean indexModifier;

    @Inject
    TaskDocumentDBSaver taskDocSaver;

    @Inject
    TaskSpecificationDBSaver taskSpecificationDBSaver;

    @Inject
    private ProjectWcTaskChecklistItemDB checklistItemDB;

    @Inject
    private WcTaskScheduler taskScheduler;

    @Inject
    private WcTaskTypeDB taskTypeDB;

    @Inject
    private TaskSpecificationAuditTrailHandler specificationAuditTrailHandler;

    @Override
    public ProjectWcTask update(ProjectWcTask newData, ImportData<ProjectWcTask> existing) throws Exception {
        // A placeholder counts as no previous task, so the dependent saves below treat the import
        // as a first save.
        ProjectWcTask existingData = existing.isPlaceHolder() ? null : existing.getData();

        updateCreator(newData, existingData, operator);
        updateOwner(newData, existingData, operator);

        // Only started or completed targets trigger the warning, and the import still overwrites
        // them.
        if (existingData != null && !existingData.isNotStartedTask()) {
            importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.WARNING, EntityTypes.task.reference(existing.getData()),
                    String.format("%s is already Inprogress/Completed in the target system, so this task will be overwritten on import", existingData.getName())));
        }

        // The task row is written before any of the dependent saves below.
        db.update(ctx, newData);

        saveChecklist(newData, existingData);
        taskDocSaver.saveTaskDocuments(newData, existingData);
        taskSpecificationDBSaver.saveTaskSpecifications(newData, existingData);
        specificationAuditTrailHandler.handleEvents(newData.getProjectID(), existingData, newData);
        taskScheduler.taskChanged(newData);
        savePredecessors(newData, existingData);
        updateWorkflow(newData, existingData);

        return newData;
    }

    @Override
    public ProjectWcTask insert(ProjectWcTask data) throws Exception {
        // This blank task gets only the new object ID. It serves as the previous state for the
        // audit trail handler and the workflow update, where update would pass the real previous
        // task.
        ProjectWcTask existing = new ProjectWcTask();

        updateCreator(data, null, operator);
        updateOwner(data, null, operator);

        String nextID = ctx.getIdGenerator().getProjWcTaskID(ctx.getSiteID());
        db.insert(ctx, nextID, data);
        saveChecklist(data);
        existing.setObjectID(nextID);
        // The task type is resolved through the importer's mapping to target objects. Without a
        // mapped type, the insert fails after the task row and checklist are already stored.
        WcTaskType type = importer.<WcTaskType>tryGetTargetObject(EntityTypes.taskType, data.getTaskTypeID())
                .map(ImportData::getData)
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target Task Type"));

        // The created event is submitted before the object ID and the loaded flag are set on data
        // below.
        eventBus.submitEvent(new TaskCreatedByImportEvent(ctx, operator, data.getProjectID(), data, type));
        data.setLoaded(true);
        data.setObjectID(nextID);
        taskDocSaver.saveTaskDocuments(data, null);
        taskSpecificationDBSaver.saveTaskSpecifications(data, null);
        specificationAuditTrailHandler.handleEvents(data.getProjectID(), existing, data);
        taskScheduler.newTaskCreated(data);
        savePredecessors(data, null);
        updateWorkflow(data, existing);

        return data;
    }

    private void savePredecessors(ProjectWcTask newData, ProjectWcTask existingData) throws Exception {
         // These are loaded before replaceWcTaskRelations overwrites the stored relations, so the
         // event can carry the predecessors as they were. For a new or placeholder task, the list
         // stays empty.
         Vector<ProjectWcTask> previousPredecessors = new Vector<>();
        if (existingData != null) {
            taskMgrDb.loadTaskPredecessors(ctx, existingData.getObjectID(), previousPredecessors);
        }
        if (newData.getPredecessors() != null) {
            // Each relation is pointed at this task's object ID before the relations are replaced.
            newData.getPredecessors().forEach(rel -> rel.setTaskID(newData.getObjectID()));
        }
        db.replaceWcTaskRelations(ctx, newData, newData.getPredecessors());
        eventBus.submitEvent(new TaskPredecessorsChangedByImportEvent(ctx, operator, newData.getProjectID(), newData, previousPredecessors));
    }

    /**
     * Update path. With no previous task, or an empty previous checklist, it falls back to the
     * first-save path. Otherwise each previous item's stored row, matched by project, task and
     * checklist ID, is removed and the new checklist is saved through the first-save path.
     */
    private void saveChecklist(ProjectWcTask data, ProjectWcTask existing) throws Exception {
        if (existing == null) {
            saveChecklist(data);
            return;
        }

        Vector<ProjectWcTaskChecklistItem> checkList = existing.getChecklist();
        for (ProjectWcTaskChecklistItem item : checkList) {
            ProjectWcTaskChecklistItem checkListItem = checklistItemDB.findProjWcTaskChecklistItem(ctx,
                    existing.getProjectID(), existing.getObjectID(), item.getChecklistID(), true);

            // A previous item with no stored row is skipped instead of failing the update.
            if (checkListItem != null) {
                checklistItemDB.destroy(ctx, checkListItem.getObjectID());
            }
        }
        saveChecklist(data);
    }

    /**
     * Items are matched to the task type's checklist by position: item i gets the ID of type item
     * i. If the type has more items than the task, the extra type items are not used. If the type
     * has no checklist, nothing is saved.
     */
    private void saveChecklist(ProjectWcTask data) throws Exception {
        Vector<ProjectWcTaskChecklistItem> checklist = data.getChecklist();
        // An empty checklist returns before the task type's checklist is loaded.
        if (checklist.isEmpty()) {
            return;

        }
        Vector<WcTaskTypeChecklistItem> taskTypeChecklist = new Vector<>();
        taskTypeDB.loadChecklist(ctx, data.getTaskTypeID(), taskTypeChecklist);
        if (!taskTypeChecklist.isEmpty()) {
            // Example: with 3 type items and 2 task items, the task items get the IDs of type
            // items 0 and 1. With 2 type items and 3 task items, the third keeps the checklist ID
            // it already had and is still inserted.
            for (int i = 0; i < Math.min(taskTypeChecklist.size(), checklist.size()); i++) {
                checklist.elementAt(i).setChecklistID(taskTypeChecklist.elementAt(i).getObjectID());
            }
            for (ProjectWcTaskChecklistItem item : checklist) {
                // Each item is bound to the task and project and inserted under a fresh checklist
                // ID, so every item becomes a new row.
                item.setTaskID(data.getObjectID());
                item.setProjectID(data.getProjectID());
                checklistItemDB.insert(ctx, ctx.getIdGenerator().getProjWcTaskCheckID(ctx.getSiteID()), item);
            }
        }
    }

    @Override
    public void onUpdate(ProjectWcTask data, ProjectWcTask existing) {
        updateSearchIndex(data);
        // The information event covers only the description and the linked predecessor documents
        // flag.
        if (!Objects.equals(data.getDescription(), existing.getDescription()) || data.getLinkPredecsDocs() != (existing.getLinkPredecsDocs())) {
            eventBus.submitEvent(new TaskInformationChangedByImportEvent(ctx, operator, data.getProjectID(), existing, data));
        }
        // A difference in any one of these five date-related fields raises a single date-changed
        // event.
        if (!Objects.equals(existing.getDueDate(), data.getDueDate())
                || !Objects.equals(existing.getDueDateAttributeID(), data.getDueDateAttributeID())
                || existing.getDueDateOffset() != data.getDueDateOffset()
                || !Objects.equals(existing.getEstimatedDate(), data.getEstimatedDate())
                || existing.getLeadTime() != data.getLeadTime()) {
            eventBus.submitEvent(new TaskDateChangedByImportEvent(ctx, operator, data.getProjectID(), existing, data));
        }
        if (!Objects.equals(existing.getStatusID(), data.getStatusID())) {
            // The new status must map to a target status object; otherwise this hook throws
            // instead of raising the event.
            WcStatus status = importer.tryGetTargetObject(EntityTypes.taskStatus, data.getStatusID())
                    .map(ImportData::getData)
                    .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target Task Status"));
            eventBus.submitEvent(new TaskStatusChangedByImportEvent(ctx, operator, data, status));
        }

    }

    @Override
    public void onCreate(ProjectWcTask data) {
        updateSearchIndex(data);
    }

    /**
     * Index failures are logged at severe level and swallowed here, so a failed index update does
     * not abort the task's import.
     */
    private void updateSearchIndex(ProjectWcTask data) {
        try {
            indexModifier.addTask(ctx, data.getObjectID());
        } catch (Exception e) {
            _logger.severe(e.getMessage());
        }
    }

    private void updateWorkflow(ProjectWcTask data, ProjectWcTask existing) throws Exception {
        // The workflow XML is rewritten only when the task reports it as modified, and the
        // previous task is not consulted.
        if (data.isModifiedWorkflowXML()) {
            db.updateWorkflowXML(ctx, data);
        }
    }

}
