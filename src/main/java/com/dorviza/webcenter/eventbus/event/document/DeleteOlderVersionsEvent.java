/*
 * Carries the result of deleting older versions of a document: the document before and after the
 * change, the versions that were deleted, the versions that were changed, and the project-document
 * links. A watcher receives the event through invokeMatchingEventWatcherMethod, which calls back
 * into onDeleteOlderVersionsEvent. getCtxDocVersionToProjectsMap joins the stored lists into a map
 * from version object ID to project IDs.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.utils.DocVersionMapper;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteOlderVersionsEvent extends MultiProjectContextEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<DocVersionMapper> changedDocVersions;

	@Mandatory
	private List<DocVersion> deletedDocVersions;

	@Mandatory
	private Document afterChange;

	@Mandatory
	private Document beforeChange;

	@Mandatory
	private List<ProjectDoc> projectDocs;

	public DeleteOlderVersionsEvent(AppContext appCtx, Operator operator, List<ProjectDoc> projectDocs, List<DocVersionMapper> changedDocVersions, List<DocVersion> deletedDocVersions, Document afterChange,
			Document beforeChange) {
		super(appCtx, operator, "00001_0000000025");
		this.changedDocVersions = changedDocVersions;
		this.deletedDocVersions = deletedDocVersions;
		this.afterChange = afterChange;
		this.beforeChange = beforeChange;
		this.projectDocs = projectDocs;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDeleteOlderVersionsEvent(this);
	}

	public List<DocVersionMapper> getChangedDocVersions() {
		return changedDocVersions;
	}

	public List<DocVersion> getDeletedDocVersions() {
		return deletedDocVersions;
	}

	public Document getAfterChange() {
		return afterChange;
	}

	public Document getBeforeChange() {
		return beforeChange;
	}

	public List<ProjectDoc> getProjectDocs() {
		return projectDocs;
	}

	@Override
	public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
		// The first pass groups project IDs by document ID. For example, document D listed by two
		// ProjectDoc entries for P1 and P2 gives D -> {P1, P2}, and repeated pairs collapse in the
		// set.
		Map<String, Set<String>> docProjMap = new HashMap<>();
		for (ProjectDoc projDoc : projectDocs) {
			docProjMap.computeIfAbsent(projDoc.getDocumentID(), documentId -> new HashSet<String>()).add(projDoc.getProjectID());
		}
		Map<String, Set<String>> docVersionProjMap = new HashMap<>();
		// Each deleted version is keyed by its own object ID and gets its document's project set.
		// A version whose document has no ProjectDoc entry maps to null. Versions of the same
		// document share one HashSet instance, so changing one entry's set changes the others too.
		for (DocVersion dv : deletedDocVersions) {
			docVersionProjMap.put(dv.getObjectID(), docProjMap.get(dv.getDocumentID()));
		}
		// Changed versions are keyed by their state before the change. If an ID was already put by
		// the deleted-versions loop, this put replaces it.
		for (DocVersionMapper dvm : changedDocVersions) {
			DocVersion dv = dvm.getDocVersionBeforeChanges();
			docVersionProjMap.put(dv.getObjectID(), docProjMap.get(dv.getDocumentID()));
		}
		return docVersionProjMap;
	}
}
