/*
 * Single-task event that takes document version IDs and turns them into DocVersionView objects
 * during construction by querying through DocVersionMgrDB. A database failure aborts construction,
 * so any instance that exists has had its list loaded. The event routes itself to
 * onTaskDocumentLinkedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskDocumentLinkedEvent extends TaskEvent {

	private final static Logger _logger = LogMgr.getLogger(TaskDocumentLinkedEvent.class);

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<DocVersionView> documents;

	public TaskDocumentLinkedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask task, final Collection<String> docVersionIDs) {
		super(ctx, operator, projectID, "00001_0000000066", task);
		try {
			// The list is created first and handed to the loader as an output parameter, which
			// fills it in place instead of returning a new list.
			this.documents = new ArrayList<DocVersionView>();
			DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
			// Runs a database read on the constructing thread, so creating this event costs a
			// query.
			docVerMgrDB.loadDocVersionViewListByIds(ctx, docVersionIDs, this.documents);
		} catch (final SQLException e) {
			// The SQLException is logged at SEVERE with its stack trace, then rethrown wrapped in
			// WebCenterRemoteException with UNKNOWNSQLEXCEPTION_TAG, so the caller sees
			// construction fail instead of receiving an event.
			_logger.log(Level.SEVERE, "TaskDocumentLinkedEvent:Constructor", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskDocumentLinkedEvent(this);
	}

	public List<DocVersionView> getDocuments() {
		return this.documents;
	}
}
