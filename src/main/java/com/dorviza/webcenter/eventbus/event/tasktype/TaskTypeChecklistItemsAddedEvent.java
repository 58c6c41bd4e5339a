/*
 * Event for checklist items added to a task type. It keeps the task type in TaskTypeEvent and the
 * added items in its own list, exposed by getNewChecklistItems. Dispatch calls the watcher's
 * onTaskTypeChecklistItemsAddedEvent, and the event-type code matches the other checklist events
 * in this package.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class TaskTypeChecklistItemsAddedEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final List<WcTaskTypeChecklistItem> checklist;

	public TaskTypeChecklistItemsAddedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment,
			WcTaskType taskType, List<WcTaskTypeChecklistItem> checklist) {
		super(ctx, taskAction, "00001_0000000080", versionComment, taskType);
		// Stores the caller's list reference without copying, so later changes to that list show
		// through the getter.
		this.checklist = checklist;
	}
	
	public List<WcTaskTypeChecklistItem> getNewChecklistItems(){
		return checklist;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeChecklistItemsAddedEvent(this);
	}

}
