/*
 * Describes a document moved between projects, holding the source and target document and project.
 * The source document is handed to MultiProjectDocumentEvent and read back through getDocument, so
 * getFromDocument returns that same object. The source and target folders are not set by the
 * constructor; they stay null until setFromFolder and setToFolder are called.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentMovedEvent extends MultiProjectDocumentEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private Document toDocument;

	@Mandatory
	private Project fromProject;
	@Mandatory
	private Project toProject;
	@Optional
	private Folder fromFolder;
	@Optional
	private Folder toFolder;

	public DocumentMovedEvent(AppContext appCtx, Operator operator, Project fromProject, Document fromDocument, Project toProject, Document toDocument,
			String toDocVersionID) {
		super(appCtx, operator, "", fromDocument, toDocVersionID);
		this.fromProject = fromProject;
		this.toProject = toProject;
		this.toDocument = toDocument;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentMovedEvent(this);
	}

	public Project getFromProject() {
		return fromProject;
	}

	public Project getToProject() {
		return toProject;
	}

	public Folder getFromFolder() {
		return fromFolder;
	}

	public Folder getToFolder() {
		return toFolder;
	}

	public void setToFolder(Folder toFolder) {
		this.toFolder = toFolder;
	}

	public Document getFromDocument() {
		return getDocument();
	}

	public void setFromFolder(Folder fromFolder) {
		this.fromFolder = fromFolder;
	}

	public Document getToDocument() {
		return toDocument;
	}
}
