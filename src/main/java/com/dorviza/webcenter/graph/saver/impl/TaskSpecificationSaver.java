/*
 * Saves a task's specifications by diffing the incoming list against the existing task's list and
 * auditing the outcome. The incoming specifications are rebound to the task and reset as new,
 * loaded and modified rows with doc references dropped. The diff then runs with a NestedListener.
 * That listener passes each event to the inherited saver callbacks and then to a
 * TaskSpecificationChanges record, which goes to the audit store only when the diff reports a
 * change.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.TaskSpecificationDiff;
import com.dorviza.webcenter.graph.saver.diff.result.TaskSpecificationChanges;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collections;
import java.util.List;

public class TaskSpecificationSaver extends GenericDiffSaver<ProjectWcTaskSpecification> {

    @Inject
    TaskSpecificationDiff diffHandler;

    @Inject
    Provider<ImportAuditStore> auditStore;

    public boolean saveTaskSpecifications(final ProjectWcTask task, final ProjectWcTask existing) {

        // Without an existing task the diff compares against an empty list, and the change record
        // is told so through its constructor flag.
        List<ProjectWcTaskSpecification> existingSpecifications = (existing == null) ? Collections.emptyList()
                : existing.getSpecifications();
        TaskSpecificationChanges specificationChanges = new TaskSpecificationChanges(existing == null);
        NestedListener listener = new NestedListener(specificationChanges);

        // Mutates the caller's specification objects directly, and needs task.getSpecifications()
        // to be non-null.
        for (ProjectWcTaskSpecification spec : task.getSpecifications()) {
            spec.setTaskID(task.getObjectID());
            spec.setObjectID(null);
            spec.setLoaded(true);
            spec.setModified(true);
            if (spec.hasDocReferences()) {
                spec.setDocReferences(null);
            }
        }

        boolean changed = diffHandler.diff(task.getSpecifications(), existingSpecifications, listener);
        // The event is filed against a reference to the incoming task, using the record filled by
        // the listener during the diff.
        if (changed) {
            auditStore.get().addEvent(EntityTypes.task.reference(task), listener.specificationChanges);
        }
        return changed;
    }

    /**
     * The change record is final and shared across all callbacks of one diff run, so one listener
     * instance serves exactly one save.
     */
    private class NestedListener implements DiffListener<ProjectWcTaskSpecification> {

        final TaskSpecificationChanges specificationChanges;

        public NestedListener(TaskSpecificationChanges specificationChanges) {
            this.specificationChanges = specificationChanges;
        }

        /**
         * The saver acts before the record is updated, so a failing saver callback leaves that
         * insert unrecorded.
         */
        @Override
        public void onInsert(ProjectWcTaskSpecification data) throws Exception {
            TaskSpecificationSaver.this.onInsert(data);
            specificationChanges.onInsert(data);
        }

        @Override
        public void onRemove(ProjectWcTaskSpecification existing) throws Exception {
            TaskSpecificationSaver.this.onRemove(existing);
            specificationChanges.onRemove(existing);
        }

        @Override
        public void onUpdate(ProjectWcTaskSpecification source, ProjectWcTaskSpecification existing) throws Exception {
            TaskSpecificationSaver.this.onUpdate(source, existing);
            specificationChanges.onUpdate(source, existing);
        }

    }
}
