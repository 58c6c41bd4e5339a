/*
 * Discussion change on a task type: the old task type is held by DuoTaskTypeEvent and the new one
 * becomes the base task type, so getNewTaskType and getTaskType agree. Dispatch calls the
 * watcher's onTaskTypeDiscussionChangedEvent with this event.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeDiscussionChangedEvent extends DuoTaskTypeEvent {

	private static final long serialVersionUID = 1L;
	

	public TaskTypeDiscussionChangedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment, WcTaskType oldTaskType,
			WcTaskType newTaskType) {
		super(ctx, taskAction, "00001_0000000085", versionComment, oldTaskType, newTaskType);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeDiscussionChangedEvent(this);
	}

}
