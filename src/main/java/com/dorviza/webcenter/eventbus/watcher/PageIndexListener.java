/*
 * Keeps the page-content search index in step with changes to documents, versions and projects.
 * Each handler passes its work to the event's afterTransaction hook and calls the injected
 * IndexModifierBean, mostly per document-version id. Handlers that read the database wrap the work
 * in EjbSetup.withContextNoReturn to get an AppContext. Only some handlers catch exceptions, and
 * those log them at SEVERE with the affected id instead of rethrowing.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionTextScraperSucceededEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name="PageIndexListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class PageIndexListener extends EventBusWatcherSpecificEvents {
	private static final Logger logger = LogMgr.getLogger(PageIndexListener.class);
	public static final String JNDI_NAME = "PageIndexListener";
	/**
	 * Container-injected index bean used by every handler in this instance.
	 */
	@EJB private IndexModifierBean _indexModifier;
	@Override
	public void onDocVersionTextScraperSucceeded(final DocVersionTextScraperSucceededEvent event) {
		event.afterTransaction(() -> {
			if (event.triggerPageContentIndex()) {
				_indexModifier.updatePageContentByDocVersionID(event.getDocVersionId());
			}
		});
	}

	@Override
	public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {
		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
			try {
				// Covers every revision of the document, not only the given version, and unlike
				// the single-version update it needs ctx.
				_indexModifier.updatePageContentByDocVersionIDForAllRevisions(ctx, event.getDocVersionId());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "PageIndexListener::onDocumentRemovedEvent for docVersionID:" + event.getDocVersionId(), e);
			}
		}));
	}

	@Override
	public void onDocVersionRemovedEvent(final DocVersionRemovedEvent event) {
		event.afterTransaction(() -> {
			// Both the removed version and the version the event reports as the new last one are
			// reindexed, in that order.
			_indexModifier.updatePageContentByDocVersionID(event.getDocVersionId());
			_indexModifier.updatePageContentByDocVersionID(event.getNewLastDocVersion().getObjectID());
		});
	}

	@Override
	public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event) {
		event.afterTransaction(() -> {
			// The uploaded version is reindexed only for structured or text content, while the
			// original version is reindexed in every case.
			if (event.getDocVersion().isStructuredContentDocument() || event.getDocVersion().isTextContentDocument()) {
				_indexModifier.updatePageContentByDocVersionID(event.getDocVersionId());
			}
			_indexModifier.updatePageContentByDocVersionID(event.getOriginalDocVersion().getObjectID());
		});
	}

	@Override
	public void onDocumentUploadEvent(final DocumentUploadEvent event) {
		event.afterTransaction(() -> {
			// With a source document, the version is reindexed without any content check. Without
			// one, the version is loaded by id and reindexed only if it is structured or text
			// content.
			if (event.getSourceDocument() != null) {
				_indexModifier.updatePageContentByDocVersionID(event.getDocVersionId());
			} else {
				EjbSetup.withContextNoReturn(ctx -> {
					DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, event.getDocVersionId());
					if (docVersion.isStructuredContentDocument() || docVersion.isTextContentDocument()) {
						_indexModifier.updatePageContentByDocVersionID(event.getDocVersionId());
					}
				});
			}
		});
	}

	@Override
	public void onProjectCreatedEvent(final ProjectCreatedEvent event) {
		event.afterTransaction(() -> {
			// Only a project created from a source project, with a copy definition whose copy-docs
			// flag is set, gets its PAGECONTENT index rebuilt by project id. A plain new project
			// is left alone.
			if (event.getSourceProject() != null && event.getCopyDefinition() != null) {
				if (event.getCopyDefinition().isCopyDocs()) {
					EjbSetup.withContextNoReturn(ctx -> {
						try {
							_indexModifier.updateProjectDocsByProjectForASpecificIndex(ctx, event.getProjectId(), RFDataObjectTypeEnum.PAGECONTENT);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "PageIndexListener::onProjectCreatedEvent for projectID:" + event.getProjectId(), e);
						}
					});
				}
			}
		});
	}

	@Override
	public void onProjectDeletedEvent(final ProjectDeletedEvent event) {

		event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
			final FetchHandler fh = new FetchHandler();
			FetchResult<Void> returnValue = FetchResult.nop();
			DocumentDB documentDB = new DocumentDB();

			Set<String> versionIDs = new HashSet<>();
			// Queues a version-list load per document on the shared FetchHandler. Errors bubble
			// into returnValue, and the consume callback adds each version's id to the set, so a
			// version seen twice is updated once.
			for (final String documentId : event.getDocumentIDs()) {
				documentDB.loadVersionsList(fh, ctx, documentId, true)
						.errorsBubbleTo(returnValue)
						.consume(docVersions -> {
							for (DocVersion docVersion : docVersions) {
								versionIDs.add(docVersion.getObjectID());
							}
						});
			}

			try {
				// If this fails, the error is logged and the loop below still reindexes whatever
				// ids were collected. For example, two documents with three and two versions give
				// five updates.
				fh.loadAllAndGet(returnValue);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "PageIndexListener::onProjectDeletedEvent for projectID:" + event.getProjectId(), e);
			}

			for (String docVersionID : versionIDs) {
				_indexModifier.updatePageContentByDocVersionID(docVersionID);
			}
		}));
	}
}
