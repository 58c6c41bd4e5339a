/*
 * Before-and-after task event that also carries a string-to-string map of changed attributes,
 * routed to onTaskSpecificationChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class TaskSpecificationChangedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Map<String, String> changedAttributes;

	public TaskSpecificationChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask, final Map<String, String> changedAttributes) {
		super(ctx, operator, projectID, "00001_0000000031", oldTask, newTask);
		// The map is kept as the caller passed it, so its entries and mutability are whatever the
		// caller supplied; the old and new tasks are held by DuoTaskEvent.
		this.changedAttributes = changedAttributes;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskSpecificationChangedEvent(this);

	}

	/**
	 * Handlers get the same map instance the constructor received.
	 */
	public Map<String, String> getChangedAttributes() {
		return this.changedAttributes;
	}
}
