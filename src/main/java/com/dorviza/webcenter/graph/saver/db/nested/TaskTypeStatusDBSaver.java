/*
 * Saves the statuses attached to a task type and reports the outcome as one event. Single-status
 * insert, remove and update write through the task type status DB. saveTaskTypeStatuses hands the
 * parent's diff a NestedListener that calls those same methods. The listener records added
 * statuses and removed status IDs; an added status is the importer's target object or an ID-only
 * WcStatus. Afterwards additions are sorted by display order, the removed IDs are loaded from the
 * status table, and a TaskTypeStatusChangedByImportEvent is submitted. A new listener is built per
 * call, so nothing carries over between saves.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusChangedByImportEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.impl.TaskTypeStatusSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TaskTypeStatusDBSaver extends TaskTypeStatusSaver {

    @Inject private WcTaskTypeStatusDB db;
    @Inject private WcStatusDB statusDB;
    @Inject protected AppContext ctx;
    @Inject protected EventBusBean eventBus;
    @Inject protected Operator operator;
    @Inject protected MigrationChangeComment comment;
    @Inject DependencyImporter importer;

    private Set<String> defaultStautuses = Sets.newHashSet("00001_0000000001", "00001_0000000003");

    @Override
    public void onInsert(WcTaskTypeStatus data) throws Exception {
        db.insert(ctx, ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID()), data);
    }

    @Override
    public void onRemove(WcTaskTypeStatus existing) throws Exception {
        db.markAsDeleted(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(WcTaskTypeStatus source, WcTaskTypeStatus existing) throws Exception {
        super.onUpdate(source, existing);
        db.update(ctx, source);        
    }
    
    /**
     * Returns whether the parent diff reported a change. The event is submitted in either case,
     * with empty lists when nothing was added or removed.
     */
    public boolean saveTaskTypeStatuses(WcTaskType data, WcTaskType existing) throws Exception {
        
        NestedListener listener = new NestedListener();
        boolean changed = super.saveTaskTypeStatuses(data, existing, listener);
        
        // Orders the captured additions ascending by display order, so statuses recorded with
        // orders 3, 1, 2 reach the event as 1, 2, 3.
        listener.additions.sort((a, b) -> a.getDisplayOrder() - b.getDisplayOrder());
        
        List<WcStatus> removedStatuses = new ArrayList<>();
        // The status table is queried only when IDs were recorded. Otherwise the event receives
        // the empty list created above.
        if (!listener.removals.isEmpty()) {
            removedStatuses = statusDB.loadStatusListByID(ctx, listener.removals);
        }
        
        eventBus.submitEvent(new TaskTypeStatusChangedByImportEvent(ctx, operator, comment, data, listener.additions, removedStatuses));

        return changed;
    }
    
    /**
     * Forwards every diff callback to the enclosing saver so the database writes are the same as
     * for a direct save. Meanwhile it collects the additions and removals the event needs.
     */
    private class NestedListener implements DiffListener<WcTaskTypeStatus> {
        List<WcStatus> additions = new ArrayList<>();
        List<String> removals = new ArrayList<>();

        /**
         * Builds a WcStatus that carries only the status ID. It is used when the importer has no
         * target object for that status.
         */
        private WcStatus createDummy(WcTaskTypeStatus s) {
            WcStatus c = new WcStatus();
            c.setObjectID(s.getStatusID());
            return c;
        }
        
        @Override
        public void onInsert(WcTaskTypeStatus data) throws Exception {
            // The row is written before anything is captured, so a failed insert adds nothing to
            // the event lists.
            TaskTypeStatusDBSaver.this.onInsert(data);
            
            /* Capture the objects for eventbus */
            additions.add(importer.tryGetTargetObject(EntityTypes.taskStatus, data.getStatusID())
                    .map(ImportData::getData)
                    .orElseGet(() -> createDummy(data)));
        }

        @Override
        public void onRemove(WcTaskTypeStatus existing) throws Exception {
            // Only the status ID is recorded here. The full WcStatus objects are loaded in one
            // query after the diff finishes.
            TaskTypeStatusDBSaver.this.onRemove(existing);
            
            /* Capture the objects for eventbus */
            removals.add(existing.getStatusID());
        }

        @Override
        public void onUpdate(WcTaskTypeStatus source, WcTaskTypeStatus existing) throws Exception {
            // Updates are persisted but not captured, so changed statuses do not appear in the
            // event.
            TaskTypeStatusDBSaver.this.onUpdate(source, existing);
        } 
    }
}
