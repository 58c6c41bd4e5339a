/*
 * Maintains content-hash records for document versions of one fixed document type, the only type
 * these handlers act on. After a document or new version is uploaded and its transaction finishes,
 * the version's content is fetched from the content manager. When that content is text content,
 * one hash record is inserted per language. Removing a document or a version marks its existing
 * records deleted after the removal transaction, while deleting a project marks all of its records
 * deleted right away. A project created as a copy with documents gets hash records for the latest
 * version of each copied document of that type.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionContentHashDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.Timestamp;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Keeps the content hash records of text content documents up-to-date
 *
 */
@Stateless(name = "ContentListener")
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ContentListener extends EventBusWatcherSpecificEvents
{
	private static final Logger _logger = LogMgr.getLogger(ContentListener.class);

	public final static String JNDI_NAME = "ContentListener";

	@EJB
	ContentMgrTMBean contentMgrTMBean;

	@EJB
	DocumentMgrTMBean documentMgrTMBean;

	@Override
	public void onDocumentRemovedEvent(DocumentRemovedEvent event) {
		// The version is looked up by ID. When it is missing or of another document type, the
		// method returns before anything is registered.
		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());
		if (docVersion!=null) {
			// text content check.
			boolean isTextContent = "00001_0000000019".equals(docVersion.getDocTypeID());
			if (!isTextContent)
				return; //not text content than do nothing
		} else {
			return;
		}
		// Deferred until the removal commits, then run in a new context and transaction. Each hash
		// record found for the document is marked deleted through markOldRecordsDeletedForDoc.
		event.afterTransaction(() -> {
			EjbSetup.withContextNoReturn(ctx ->
					TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
						DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
						try {
							Vector<DocVersionContentHash> docVersionContentHashVector = docVersionContentHashDB.loadContentHashByDocId(ctx, event.getDocument().getObjectID(), false);
							for (DocVersionContentHash docVersionContentHash : docVersionContentHashVector) {
								markOldRecordsDeletedForDoc(ctx, docVersionContentHash);
							}
							return null;
						} catch (Exception e) {
							// Any failure is rethrown as an unknown error that carries only the
							// original message.
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
						}
					})
			);
		});
	}

	@Override
	public void onDocVersionRemovedEvent(DocVersionRemovedEvent event) {
		// Unlike document removal, the version comes straight from the event, so the type check
		// needs no lookup.
		if (event.getDocVersion()!=null) {
			// text content check.
			boolean isTextContent = "00001_0000000019".equals(event.getDocVersion().getDocTypeID());
			if (!isTextContent)
				return; //not text content than do nothing
		} else {
			return;
		}
		// Every record returned for the version is marked deleted, and an empty result
		// does nothing. This runs without a TransactionUtil wrapper, unlike document removal.
		event.afterTransaction(() -> {
			EjbSetup.withContextNoReturn(ctx -> {
				DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
				try {
					Vector<DocVersionContentHash> docVersionContentHashVector = docVersionContentHashDB.loadContentHashByDocVerId(ctx, event.getDocVersion().getObjectID());
					for (DocVersionContentHash docVersionContentHash : docVersionContentHashVector) {
						markOldRecordsDeletedForDoc(ctx, docVersionContentHash);
					}
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
				}
			});
		});
	}

	@Override
	public void onDocumentUploadEvent(DocumentUploadEvent event)
	{
		// Same type check as removal: versions that cannot be found, or that are of another type,
		// get no hash records.
		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());
		if (docVersion!=null) {
			// text content check.
			boolean isTextContent = "00001_0000000019".equals(docVersion.getDocTypeID());
			if (!isTextContent)
				return; //not text content than do nothing
		} else {
			return;
		}
		// Content is fetched only after the upload commits. Null and non-text results are skipped.
		event.afterTransaction(() -> {
			ContentRequest contentRequest = new ContentRequest(event.getDocVersionId());
			Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
			if (content!=null && content instanceof TextContent) {
				insertIntoDocVersionContentHash((TextContent)content);
			}
		});
	}

	@Override
	public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
		// The event's version object decides the type check, while the content request uses the
		// event's version ID.
		if (event.getDocVersion()!=null) {
			// text content check.
			boolean isTextContent = "00001_0000000019".equals(event.getDocVersion().getDocTypeID());
			if (!isTextContent)
				return; //not text content than do nothing
		} else {
			return;
		}
		event.afterTransaction(() -> {
			ContentRequest contentRequest = new ContentRequest(event.getDocVersionId());
			Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
			if (content!=null && content instanceof TextContent) {
				insertIntoDocVersionContentHash((TextContent)content);
			}
		});
	}

	/**
	 * Inserts all language hashes of one content in a single transaction. TreeMap keys are visited
	 * in sorted order, so a map with "de" and "en" yields rows typed "textcontent_de" and then
	 * "textcontent_en". Each row has deleted set to false, the current time, and a fresh ID
	 * generated for the context's site.
	 */
	@Lock(LockType.WRITE)
	private void insertIntoDocVersionContentHash(TextContent content) {
		EjbSetup.withContextNoReturn(ctx ->
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
					TreeMap<String,Integer> hashCodeMap = content.getCustomhashCode();
					for (String lang : hashCodeMap.keySet()) {
						Integer hashCode = hashCodeMap.get(lang);
						// Each language gets its own ID and insert. Any failure stops the
						// remaining languages and is rethrown as an unknown error with its cause.
						try {
							DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
							DocVersionContentHash docVersionContentHash = new DocVersionContentHash();
							docVersionContentHash.setDeleted(false);
							docVersionContentHash.setDocVersionId(content.getDocVersionId());
							docVersionContentHash.setContentType("textcontent_"+lang);
							docVersionContentHash.setHashCode(hashCode);
							docVersionContentHash.setCreated(new Timestamp(System.currentTimeMillis()));
							String id =  ctx.getIdGenerator().getNextDocVersionContentHashID(ctx.getSiteID());
							docVersionContentHashDB.insert(ctx, id, docVersionContentHash);
							if (id == null)
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.");
						} catch (Exception ex) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
						}
					}
					return null;
				})
		);
	}

	/**
	 * Soft-deletes one record by object ID on the caller's context rather than opening a new one,
	 * so it runs inside whatever transaction the caller has, if any.
	 */
	@Lock(LockType.WRITE)
	private void markOldRecordsDeletedForDoc(AppContext ctx, DocVersionContentHash docVersionContentHash){
		DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
		try {
			docVersionContentHashDB.markAsDeleted(ctx, docVersionContentHash.getObjectID());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}

	}

	@Override
	public void onProjectCreatedEvent(ProjectCreatedEvent event) {
		// Deferred until project creation commits, so the copied document links can be loaded.
		event.afterTransaction(() -> {
			//if project copy and doc copy is checked.
			if (event.getSourceProject()!=null && event.getCopyDefinition()!=null && event.getCopyDefinition().isCopyDocs()) {
				EjbSetup.withContextNoReturn(ctx -> {
					ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
					Vector<ProjectDoc> projDocList = new Vector<ProjectDoc>();
					projDocMgrDB.loadByProjectId(ctx, event.getProjectId(), projDocList);
					projDocList.forEach(projectDoc -> {
						// Only the latest version of each linked document is considered, and it
						// must be loaded and of the fixed type.
						DocVersion docVersion = documentMgrTMBean.loadLatestVersionLocal(projectDoc.getDocumentID());
						// loop through all docs text content and call insertIntoDocVersionContentHash
						if (docVersion!=null && docVersion.isLoaded() && "00001_0000000019".equals(docVersion.getDocTypeID())) {
							ContentRequest contentRequest = new ContentRequest(docVersion.getObjectID());
							Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
							if (content != null && content instanceof TextContent) {
								// Each document's hashes are inserted through their own context
								// and transaction, separate from the outer context used to list
								// the documents.
								insertIntoDocVersionContentHash((TextContent) content);
							}
						}
					});
				});
			}
		});
	}

	@Override
	public void onProjectDeletedEvent(ProjectDeletedEvent event) {
		// Runs immediately rather than after the deletion transaction, in its own context and
		// transaction.
		EjbSetup.withContextNoReturn(ctx ->
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
					try {
						DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
						// The project's records are loaded, flagged deleted in memory and written
						// back in one batch. When the list fails the checkForValue check, nothing
						// is written.
						Vector<DocVersionContentHash> docVersionContentHashVector = docVersionContentHashDB.findByProjectID(ctx, event.getProjectId(),true);
						if (CollectionUtils.checkForValue(docVersionContentHashVector)) {
							for (DocVersionContentHash docVersionContentHash : docVersionContentHashVector) {
								docVersionContentHash.setDeleted(true);
							}
							docVersionContentHashDB.updateMultipleRecords(ctx, docVersionContentHashVector);
						}
						return null;
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
					}
				})
		);
	}

}
