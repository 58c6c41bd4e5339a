/*
 * Import variant of the document-linked task event. The parent constructor loads the document
 * views by ID, so creating this event queries the database and may throw.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class TaskDocumentLinkedByImportEvent extends DuoTaskDocumentLinkedEvent
{

	private static final long serialVersionUID = 1L;

	public TaskDocumentLinkedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, Collection<String> docVersionIDs)
	{
		super(context, operator, projectId, task, docVersionIDs);
	}

	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		// Routes to the watcher's linked-by-import handler, with the loaded documents available
		// via getDocuments.
		watcher.onTaskDocumentLinkedByImportEvent(this);
	}

}
