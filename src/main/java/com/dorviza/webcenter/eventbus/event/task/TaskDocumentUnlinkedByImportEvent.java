/*
 * Import variant of the document-unlinked task event that takes already loaded DocVersionView
 * objects and dispatches to the watcher's unlinked-by-import callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class TaskDocumentUnlinkedByImportEvent extends DuoTaskDocumentUnlinkedEvent
{
	private static final long serialVersionUID = 1L;

	public TaskDocumentUnlinkedByImportEvent(AppContext context, Operator operator, String projectId, ProjectWcTask task, List<DocVersionView> documents)
	{
		// The document list is forwarded unchanged, and unlike the linked variant no database
		// access happens here.
		super(context, operator, projectId, task, documents);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onTaskDocumentUnlinkedByImportEvent(this);
	}

}
