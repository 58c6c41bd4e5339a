/*
 * For each TaskSpecificationChanges record stored for the imported task, derives a map of changed
 * specification values from the record's old and new values. It then submits one
 * TaskSpecificationChangedByImportEvent with the project ID, the existing task, the imported task
 * and that map.
 */
package com.dorviza.webcenter.graph.saver.db.audit;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedByImportEvent;
import com.dorviza.webcenter.graph.saver.diff.result.TaskSpecificationChanges;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

public class TaskSpecificationAuditTrailHandler {
    @Inject
    private Provider<ImportAuditStore> auditStore;
    @Inject
    private EventBusBean eventBus;
    @Inject
    private AppContext ctx;
    @Inject
    private Operator operator;

    public <T extends Project> void handleEvents(String projectId, ProjectWcTask existingTask, ProjectWcTask task) {
        auditStore.get().getEvents(task, TaskSpecificationChanges.class)
                .forEach(event -> {
                    // The event receives this derived map, keyed by String with an
                    // OldNewValueContainer per entry, instead of the raw old and new values held
                    // in the record.
                    final Map<String, OldNewValueContainer> changedSpecs = BackEndAttributeUtil.getChangedAttributeValues(event.getOldValues(), event.getNewValues());
                   // An event is submitted for every record. Nothing checks whether the derived
                   // map is empty.
                   eventBus.submitEvent(
                           new TaskSpecificationChangedByImportEvent(
                                   ctx, operator, projectId, existingTask, task,
                                   changedSpecs
                           )
                   );
                });
    }
}
