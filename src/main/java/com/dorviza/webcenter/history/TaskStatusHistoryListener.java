/*
 * Writes history entries for global task status events. Creation, creation by import and deletion
 * record only the status name through generic writer texts. Changes, direct or by import, compare
 * old and new WcStatus values with TaskStatusHistoryComparison. Both helpers come from
 * GenericHistoryListener, which this bean implements, and each write runs in a transaction the
 * bean manages itself.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusDeletedEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllTaskStatusEvents;
import com.dorviza.webcenter.history.compare.TaskStatusHistoryComparison;
import com.dorviza.webcenter.src.root.WcStatus;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class TaskStatusHistoryListener extends EventBusWatcherAllTaskStatusEvents implements GenericHistoryListener<GlobalTaskStatusEvent, WcStatus> {

    /**
     * Label attached to every entry this listener writes, for all global task status event types.
     */
    @Override public String getHistoryTypeLabel(final GlobalTaskStatusEvent event) {
        return "Task Status";
    }

    @Override public void onGlobalTaskStatusChangedEvent(final GlobalTaskStatusChangedEvent event) {
        WcStatus newStatus = event.getNewStatus();
        WcStatus oldStatus = event.getOldStatus();
        // Unlike the specification comparison, this one takes no request context; old and new
        // status are passed in that order with the flag false.
        compareWithinTransaction(event, requestContext -> new TaskStatusHistoryComparison(oldStatus, newStatus, false));
    }

    @Override public void onGlobalTaskStatusChangedByImportEvent(final GlobalTaskStatusChangedByImportEvent event) {
        WcStatus newStatus = event.getNewStatus();
        WcStatus oldStatus = event.getOldStatus();
        // Same comparison as a direct change, with true marking it as coming from an import.
        compareWithinTransaction(event, requestContext -> new TaskStatusHistoryComparison(oldStatus, newStatus, true));
    }

    @Override public void onGlobalTaskStatusCreatedEvent(final GlobalTaskStatusCreatedEvent event) {
        // Only the status name goes into the entry; unlike the restricted set and specification
        // listeners, no further details are appended.
        executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericCreatedString(event.getStatus().getStatusName()));
    }

    @Override public void onGlobalTaskStatusCreatedByImportEvent(final GlobalTaskStatusCreatedByImportEvent event) {
        // The by-import variant of the created text, again with the status name only.
        executewithinTransaction(event,
                (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericCreatedByImportString(event.getStatus().getStatusName()));
    }

    @Override public void onGlobalTaskStatusDeletedEvent(final GlobalTaskStatusDeletedEvent event) {
        // Deletion records the name of the status carried by the event and nothing else.
        executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericDeletedString(event.getStatus().getStatusName()));
    }

}
