/*
 * Writes a task's document links from the import diff and reports linked and unlinked documents as
 * events. saveTaskDocuments creates a NestedListener that first collects the names of the target
 * documents the new task links to. It then receives the diff callbacks from the base save. Each
 * callback calls this saver's matching database method and records the linked version IDs, or the
 * removed versions whose document name is no longer linked. After the diff, at most one linked
 * event and one unlinked event are submitted.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedByImportEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.impl.TaskDocumentSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskDocDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class TaskDocumentDBSaver extends TaskDocumentSaver {

    /// #======================================================================
    /// # Constants
    /// #======================================================================

    private static final Logger log = LogMgr.getLogger(TaskDocumentDBSaver.class);

    /// #======================================================================
    /// # Members
    /// #======================================================================

    @Inject
    private ProjectWcTaskDocDB taskDocDB;

    @Inject
    private DocVersionMgrDB docMgrDB;

    @Inject
    private DependencyImporter importer;

    @Inject
    private AppContext ctx;

    @Inject
    private Operator operator;

    @Inject
    private EventBusBean eventBus;

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(ProjectWcTaskDoc doc) throws Exception {
	// A new task document ID is generated for each insert.
	taskDocDB.insert(ctx, ctx.getIdGenerator().getProjWcTaskDocID(ctx.getSiteID()), doc);
    }

    @Override
    public void onRemove(ProjectWcTaskDoc existing) throws Exception {
	// A link that is already deleted is skipped. The soft delete is keyed by project, task and
	// version IDs, not by object ID.
	if (!existing.isDeleted()) {
	    taskDocDB.markAsDeleted(ctx, existing.getProjectID(), existing.getTaskID(), existing.getVersionID());
	}
    }

    @Override
    public void onUpdate(ProjectWcTaskDoc doc, ProjectWcTaskDoc existing) throws Exception {
	super.onUpdate(doc, existing);

	taskDocDB.update(ctx, doc);
    }

    /// #======================================================================
    /// # Helper
    /// #======================================================================

    public boolean saveTaskDocuments(ProjectWcTask task, ProjectWcTask existing) {

	// A fresh listener per call keeps the event lists from carrying over between tasks.
	TaskDocumentDBSaver.NestedListener listener = new NestedListener();

	// This must run before the diff, because NestedListener.onRemove checks removed documents
	// against these names. It throws WebCenterRemoteException when any link cannot be mapped to a
	// target document. In that case the diff never starts and this call writes nothing.
	listener.loadDocViews(task);
	boolean changed = super.saveTaskDocuments(task, existing, listener);
	if (!listener.linkedEvents.isEmpty()) {
	    // The linked event takes the project ID from the new task, while the unlinked event below
	    // takes it from the existing task.
	    eventBus.submitEvent(new TaskDocumentLinkedByImportEvent(ctx, operator, task.getProjectID(), task, listener.linkedEvents));
	}

	if (!listener.unlinkedEvents.isEmpty()) {
	    eventBus.submitEvent(new TaskDocumentUnlinkedByImportEvent(ctx, operator, existing.getProjectID(), task, listener.unlinkedEvents));
	}

	return changed;

    }

    private class NestedListener implements DiffListener<ProjectWcTaskDoc> {
	/**
	 * Holds the names of the target documents the new task links to, filled by loadDocViews.
	 */
	private List<String> newDocNameList = new ArrayList<String>();

	/**
	 * linkedEvents holds version IDs from inserts and updates. unlinkedEvents holds the views of
	 * removed versions whose document is no longer linked.
	 */
	List<String> linkedEvents = new ArrayList<>();
	List<DocVersionView> unlinkedEvents = new ArrayList<>();

	public void loadDocViews(ProjectWcTask data) {
	    // Collect the names of the mapped target documents
	    for (ProjectWcTaskDoc taskDoc : data.getProjectWcTaskDocList()) {
		// Maps the link's version ID to the target document version, then that version's document
		// ID to the target document, and takes its name.
		String documentName = importer.tryGetTargetObject(EntityTypes.documentVersion, taskDoc.getVersionID())
		    .flatMap(docVersion -> importer.tryGetTargetObject(EntityTypes.document, docVersion.getData().getDocumentID()))
		    .map(document -> document.getData().getName())
		    .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target document version"));

		newDocNameList.add(documentName);
	    }
	}

	@Override
	public void onInsert(ProjectWcTaskDoc doc) throws Exception {
	    TaskDocumentDBSaver.this.onInsert(doc);
	    linkedEvents.add(doc.getVersionID());
	}

	@Override
	public void onRemove(ProjectWcTaskDoc existing) throws Exception {
	    TaskDocumentDBSaver.this.onRemove(existing);
	    // Removals are compared by document name, not version. Example: if v1 of "Brochure" is
	    // removed and v2 of "Brochure" is linked, v1 is not reported as unlinked, and v2 still
	    // appears as linked through onInsert.
	    DocVersionView olddocView = docMgrDB.loadDocVersionViewById(ctx, existing.getVersionID());
	    if (!newDocNameList.contains(olddocView.getDoc().getName())) {
		unlinkedEvents.add(olddocView);
	    }
	}

	@Override
	public void onUpdate(ProjectWcTaskDoc doc, ProjectWcTaskDoc existing) throws Exception {
	    TaskDocumentDBSaver.this.onUpdate(doc, existing);
	    // An updated link is reported as linked, the same as an insert.
	    linkedEvents.add(doc.getVersionID());
	}

    }
}
