/*
 * Applies changes to a project's document list during import and triggers the side effects of each
 * new or changed document. saveProjectDocuments runs the inherited diff with a NestedListener
 * bound to the incoming project. For inserts and updates, the listener resolves the mapped target
 * document, version and optional folder, and writes the row. It then submits an upload event, runs
 * the characteristic and attribute audit handlers, copies the file to a LAN destination when the
 * folder has one, and refreshes the search index. Removed documents are not deleted; they are
 * collected and added back to the project's list.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.db.ProjectMgrMigrationDB;
import com.dorviza.webcenter.document.DocumentWorkerUtilities;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.audit.DocumentAttibuteAuditTrailHandler;
import com.dorviza.webcenter.graph.saver.db.audit.DocumentCharacteristicAuditTrailhandler;
import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.impl.ProjectDocumentSaver;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ProjectDocumentDBSaver extends ProjectDocumentSaver {

	private final static Logger _logger = LogMgr.getLogger(ProjectDocumentDBSaver.class);

	@Inject
	private ProjectDocDB projectDocDB;
	@Inject
	private DependencyImporter importer;
	@Inject
	private AppContext ctx;
	@Inject
	private Operator operator;
	@Inject
	private EventBusBean eventBus;
	@Inject
	private ProjectMgrMigrationDB projectMgrDB;
	@Inject
	private DocumentCharacteristicAuditTrailhandler characteristicAuditTrailHandler;
	@Inject
	private DocumentAttibuteAuditTrailHandler attributeAuditTrailHandler;
	@Inject
	private Provider<IndexModifierBean> indexModifier;
	@Inject
	ComplexApprovalRuleDBSaver approvalRuleSaver;

	@Override
	public void onInsert(ProjectDoc doc) throws Exception {
		// The new row gets an ID generated for the current site.
		projectDocDB.insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), doc);
	}

	@Override
	public void onRemove(ProjectDoc existing) throws Exception {
		// nothing to do
	}

	@Override
	public void onUpdate(ProjectDoc doc, ProjectDoc existing) throws Exception {
		super.onUpdate(doc, existing);

		projectDocDB.update(ctx, doc);
		// Approval rules are saved after the row update and are given both the new and existing
		// document for comparison.
		approvalRuleSaver.saveDocumentRules(doc, existing);
	}

	public <T extends Project> boolean saveProjectDocuments(T project, T existing) {
		NestedListener<T> listener = new NestedListener<>(project);
		boolean changed = super.saveProjectDocuments(project, existing, listener);

		// The list stays null when the diff removed nothing, so it is checked before use.
		if (listener.preservedExistingDocs != null) {
			for (ProjectDoc existingDoc : listener.preservedExistingDocs) {
				// The documents are appended only after the diff has returned, so they end up in
				// the project's list without being compared.
				project.getDocumentList().add(existingDoc);
			}
		}

		return changed;
	}

	/**
	 * Holds the project being saved, which supplies the project ID for events, audit trails, task
	 * updates and pushthrough. It also holds a lazily created list of documents the diff wanted to
	 * remove.
	 */
	private class NestedListener<T extends Project> implements DiffListener<ProjectDoc> {
		private final T data;
		private List<ProjectDoc> preservedExistingDocs;

		public NestedListener(T data) {
			this.data = data;
		}

		@Override
		public void onInsert(ProjectDoc doc) throws Exception {
			// If the document or version has no mapped target, the lookup throws before the row is
			// written, so nothing is stored for that entry.
			Document document = importer.tryGetTargetObject(EntityTypes.document, doc.getDocumentID())
					.map(ImportData::getData)
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Unable to find the mapped target document"));
			DocVersion version = importer.tryGetTargetObject(EntityTypes.documentVersion, doc.getVersionID())
					.map(ImportData::getData)
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Unable to find the mapped target document version"));

			// The folder is looked up only when its ID is in ID format. Otherwise, or when no
			// mapping exists, folder and folderID are null and pushthrough is skipped.
			Folder folder = IdGenerator.isIDFormat(doc.getFolderID())
					? importer.tryGetTargetObject(EntityTypes.folder, doc.getFolderID()).map(ImportData::getData)
							.orElse(null)
					: null;
			String folderID = folder == null ? null : folder.getObjectID();

			// The row is written first; approval rules, the event and the audits follow only after
			// it succeeds.
			ProjectDocumentDBSaver.this.onInsert(doc);

			approvalRuleSaver.saveDocumentRules(doc, null);

			// The upload event identifies the new content by the target document and version IDs.
			DocVersionPair dvp = new DocVersionPair();
			dvp.setDocID(document.getObjectID());
			dvp.setVersionID(version.getObjectID());

			eventBus.submitEvent(new DocumentUploadEvent(ctx, operator, data.getObjectID(), folderID, document, dvp));
			characteristicAuditTrailHandler.handleEvents(version, document);

			/* Audit trail for attributes */
			attributeAuditTrailHandler.handleEvents(data, version, document);

			handlePushthrough(folder, version, document);

			updateSearchIndex(doc, null, document, version, null);
		}

		@Override
		public void onRemove(ProjectDoc existing) throws Exception {
			ProjectDocumentDBSaver.this.onRemove(existing);

			if (preservedExistingDocs == null) {
				preservedExistingDocs = new ArrayList<>();
			}
			preservedExistingDocs.add(existing);
		}

		@Override
		public void onUpdate(ProjectDoc doc, ProjectDoc existing) throws Exception {
			Document document = importer.tryGetTargetObject(EntityTypes.document, doc.getDocumentID())
					.map(ImportData::getData)
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Unable to find the mapped target document"));
			DocVersion version = importer.tryGetTargetObject(EntityTypes.documentVersion, doc.getVersionID())
					.map(ImportData::getData)
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Unable to find the mapped target document version"));
			Folder folder = IdGenerator.isIDFormat(doc.getFolderID())
					? importer.tryGetTargetObject(EntityTypes.folder, doc.getFolderID()).map(ImportData::getData).orElse(null)
					: null;
			String folderID = folder == null ? null : folder.getObjectID();

			ProjectDocumentDBSaver.this.onUpdate(doc, existing);

			// The stored version ID is compared with the mapped target version. Only when they
			// differ are the project's tasks moved from the old version to the new one.
			boolean versionChanged = !existing.getVersionID().equals(version.getObjectID());

			if (versionChanged) {
				projectMgrDB.updateProjectWcTaskToVersion(data.getObjectID(), document.getObjectID(),
						existing.getVersionID(), version.getObjectID());
			}

			// The placeholder carries only the previous version ID, and stands for the old version
			// in the event and the index update.
			DocVersion orgDocVersion = new DocVersion();
			orgDocVersion.setObjectID(existing.getVersionID());

			eventBus.submitEvent(new DocVersionUploadEvent(ctx, operator, data.getObjectID(), folderID, version,
					orgDocVersion, false));
			characteristicAuditTrailHandler.handleEvents(version, document);

			/* Audit trail for attributes */
			attributeAuditTrailHandler.handleEvents(data, version, document);

			handlePushthrough(folder, version, document);

			updateSearchIndex(doc, existing, document, version, orgDocVersion);
		}

		/**
		 * Maps the document's project ID to the new version and, on updates, the existing entry's
		 * project ID to the previous version. Any exception is logged at severe level and
		 * swallowed, so an indexing failure never aborts the save.
		 */
		public void updateSearchIndex(ProjectDoc doc, ProjectDoc existing, Document document, DocVersion version,
				DocVersion orgDocVersion) {
			try {
				Map<String, DocVersion> updatedProjectIDsWithDocVersions = new HashMap<>();
				updatedProjectIDsWithDocVersions.put(doc.getProjectID(), version);
				if (existing != null && orgDocVersion != null) {
					updatedProjectIDsWithDocVersions.put(existing.getProjectID(), orgDocVersion);
				}

				DocumentWorkerUtilities.updateSearchIndexForDocumentAndProject(indexModifier.get(), ctx, document.getObjectID(),
						version.getObjectID(), updatedProjectIDsWithDocVersions);
			} catch (Exception e) {
				_logger.severe(e.getMessage());
			}
		}

		private void handlePushthrough(Folder folder, DocVersion version, Document document) throws Exception {
			// Copies the version only when a folder was resolved and its LAN configuration has a
			// value.
			if (folder != null && StringUtils.checkForValue(folder.getLanConfig())) {
				projectMgrDB.copyDocumentToDestinationUNC(ctx, folder.getObjectID(), data.getObjectID(), version,
						document.getName());
			}
		}

	}
}
