/*
 * Event for checklist items removed from a task type, keeping the task type in TaskTypeEvent and
 * the removed items in a mandatory list returned by getRemovedChecklistItems. It reuses the
 * checklist event-type code, so the watcher method reached through
 * invokeMatchingEventWatcherMethod, onTaskTypeChecklistItemsRemovedEvent, is what marks it as a
 * removal.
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

public class TaskTypeChecklistItemsRemovedEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final List<WcTaskTypeChecklistItem> checklistItems;

	public TaskTypeChecklistItemsRemovedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment,
			WcTaskType taskType, List<WcTaskTypeChecklistItem> checklistItems) {
		super(ctx, taskAction, "00001_0000000080", versionComment, taskType);
		// The list reference is kept as passed, so the getter returns the caller's own list, not a
		// snapshot.
		this.checklistItems = checklistItems;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeChecklistItemsRemovedEvent(this);
	}
	
	public List<WcTaskTypeChecklistItem> getRemovedChecklistItems(){
		return checklistItems;
	}

}
