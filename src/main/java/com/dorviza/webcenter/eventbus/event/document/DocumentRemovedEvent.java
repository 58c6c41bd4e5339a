package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * Event raised when a document is removed.
 */
public class DocumentRemovedEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;

	@Optional
	private Collection<String> threadIDs;

	@Optional
	private Folder folder;

	/**
	 * 
	 * @param operator
	 *            the operator that performed the action
	 * @param removedDocument
	 *            the just removed document
	 * @param folderID
	 *            the id of the folder the document is from
	 */
	public DocumentRemovedEvent(AppContext appCtx, Operator operator, String projectID, Document removedDocument, String docVerID, String folderID) {
		// The folder is looked up during construction. It is null if folderID is malformed or not
		// found, and a database error aborts construction.
		super(appCtx, operator, projectID, "00001_0000000025", removedDocument, docVerID);
		this.folder = loadFolder(folderID, appCtx);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentRemovedEvent(this);
	}

	public Document getRemovedDocument() {
		return getDocument();
	}

	public Folder getFolder() {
		return folder;
	}

	/**
	 * @param threadIDs
	 *            the ids of all existing threads for the document that was
	 *            removed
	 */
	public void setThreadIDs(Collection<String> threadIDs) {
		this.threadIDs = threadIDs;
	}

	/**
	 * Returns null unless setThreadIDs was called after construction.
	 */
	public Collection<String> getThreadIDs() {
		return threadIDs;
	}
}
