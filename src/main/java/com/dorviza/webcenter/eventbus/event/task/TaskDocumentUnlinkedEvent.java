/*
 * Single-task event carrying a list of DocVersionView objects that the caller supplies ready-made,
 * with no database access, and routing itself to onTaskDocumentUnlinkedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class TaskDocumentUnlinkedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<DocVersionView> documents;

	public TaskDocumentUnlinkedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask task, final List<DocVersionView> documents) {

		super(ctx, operator, projectID, "00001_0000000066", task);
		// Keeps the caller's list reference rather than loading views from IDs as the linked
		// variant does, so the caller decides the contents.
		this.documents = documents;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskDocumentUnlinkedEvent(this);
	}

	public List<DocVersionView> getDocuments() {
		return this.documents;
	}
}
