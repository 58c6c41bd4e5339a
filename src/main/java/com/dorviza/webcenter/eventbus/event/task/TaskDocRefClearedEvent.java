/*
 * Single-task event that also carries a Document and an Attribute, both fixed at construction, and
 * routes itself to onTaskDocRefClearedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskDocRefClearedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Document document;

	@Mandatory
	private Attribute attribute;

	public TaskDocRefClearedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask task, final Document document, final Attribute attribute) {
		// The task goes to TaskEvent, so getTask and getTaskId come from the base class. Only the
		// document and attribute are held here, stored as passed with no null checks.
		super(ctx, operator, projectID, "00001_0000000031", task);
		this.document = document;
		this.attribute = attribute;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// Handlers read the task, document and attribute from this one instance.
		watcher.onTaskDocRefClearedEvent(this);
	}

	public Document getDocument() {
		return this.document;
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

}
