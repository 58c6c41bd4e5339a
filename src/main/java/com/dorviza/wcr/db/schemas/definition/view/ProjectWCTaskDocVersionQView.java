/*
 * Builds a database view that joins each project document entry to its document, to the document
 * version the entry names, and to the project task-document links that reference that version in
 * the same project. getQuery writes columns into the generated view from getTable and computes a
 * task name through the GET_PROJECT_WCTASK_NAME procedure. It keeps only rows whose four deleted
 * flags are false. The dependency methods list the four tables read and that one procedure.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCTaskDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectWCTaskDocVersionQView extends QView {


	@Override
	public QProjectWCTaskDocVersionQView getTable() {
		return QProjectWCTaskDocVersionQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		var q = getTable();
		var documents = new QDocumentsTable();
		var docVersion = new QDocVersionTable();
		var projectDocs = new QProjectDocsTable();
		var projectWCTaskDocuments = new QProjectWCTaskDocumentsTable();

		// docVersion.appStatusID is selected twice, filling both vAppStatusID and
		// dvaiApprovalState, so the two view columns hold the same value in every row. The last
		// entry computes the task name per row by passing the link's taskId to the procedure, so
		// no task table is joined or listed among the dependencies.
		var properties = list()
				.add(documents.id, q.dID)
				.add(documents.deleted, q.dDeleted)
				.add(documents.lastModified, q.dLastModified)
				.add(documents.docName, q.dDocName)
				.add(documents.description, q.dDescription)
				.add(documents.checkedOwnerId, q.dCheckedOwnerID)
				.add(documents.checkedTS, q.dCheckedTS)
				.add(documents.thumbnailUrl, q.dThumbnailUrl)
				.add(documents.thumbnailFPID, q.dThumbnailFPID)
				.add(documents.lastVersionIndex, q.dLastVersionIndex)
				.add(documents.isUrl, q.dIsUrl)
				.add(documents.uRLName, q.dURLName)
				.add(documents.lastRevision, q.dLastRevision)
				.add(docVersion.id, q.vID)
				.add(docVersion.deleted, q.vDeleted)
				.add(docVersion.lastModified, q.vLastModified)
				.add(docVersion.docId, q.vDocID)
				.add(docVersion.encodedName, q.vEncodedName)
				.add(docVersion.docDataFPID, q.vDocDataFPID)
				.add(docVersion.comments, q.vComments)
				.add(docVersion.categoryId, q.vCategoryID)
				.add(docVersion.authorId, q.vAuthorID)
				.add(docVersion.createdDate, q.vCreatedDate)
				.add(docVersion.romd, q.vRomd)
				.add(docVersion.rOMDDataFPID, q.vRomdDataFPID)
				.add(docVersion.versionCounter, q.vVersionCounter)
				.add(docVersion.uploadDocTypeId, q.vDocTypeID)
				.add(docVersion.origFileName, q.vOrigFileName)
				.add(docVersion.pDFProofing, q.vPDFProofing)
				.add(docVersion.fileSize, q.vFileSize)
				.add(docVersion.appStatusID, q.vAppStatusID)
				.add(docVersion.appCycle, q.vAppCycle)
				.add(docVersion.revision, q.vRevision)
				.add(docVersion.view3D, q.vView3D)
				.add(projectDocs.id, q.pfdvID)
				.add(projectDocs.deleted, q.pfdvDeleted)
				.add(projectDocs.lastModified, q.pfdvLastModified)
				.add(projectDocs.projectId, q.pfdvProjectID)
				.add(projectDocs.folderId, q.pfdvFolderID)
				.add(projectDocs.docId, q.pfdvDocID)
				.add(projectDocs.versionId, q.pfdvVersionID)
				.add(projectDocs.templateLink, q.pfdvTemplateLink)
				.add(docVersion.appStatusID, q.dvaiApprovalState)
				.add(projectWCTaskDocuments.id, q.ptdvID)
				.add(projectWCTaskDocuments.deleted, q.ptdvDeleted)
				.add(projectWCTaskDocuments.lastModified, q.ptdvLastModified)
				.add(projectWCTaskDocuments.projectId, q.ptdvProjectID)
				.add(projectWCTaskDocuments.taskId, q.ptdvTaskID)
				.add(projectWCTaskDocuments.docVersionID, q.ptdvDocVersionID)
				.add(stringFunction(ProcedureSpecification.GET_PROJECT_WCTASK_NAME, projectWCTaskDocuments.taskId), q.ptdvTaskName)
				.build();

		// The docVersion join requires the version to belong to the joined document and to have
		// the id that projectDocs.versionId names. This selects the referenced version rather than
		// every version of the document. The link join matches on projectId and on docVersionID
		// against that same versionId, so a version linked to three tasks yields three rows and an
		// unlinked one yields none. The where clause drops any row where one of the four deleted
		// flags is not false.
		return query()
				.select(properties)
				.from(projectDocs)
				.join(documents).on(projectDocs.docId.eq(documents.id))
				.join(docVersion).on(
						documents.id.eq(docVersion.docId)
						.and(projectDocs.docId.eq(docVersion.docId))
						.and(projectDocs.versionId.eq(docVersion.id))
				)
				.join(projectWCTaskDocuments).on(
						projectWCTaskDocuments.projectId.eq(projectDocs.projectId)
						.and(projectWCTaskDocuments.docVersionID.eq(projectDocs.versionId))
				)
				.where(
						projectDocs.deleted.isFalse()
						.and(documents.deleted.isFalse())
						.and(docVersion.deleted.isFalse())
						.and(projectWCTaskDocuments.deleted.isFalse())
				);
	}

	/**
	 * Names the four tables that getQuery joins, so it must change whenever a join is added or
	 * removed.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(
				TableSpecification.PROJECT_WCTASK_DOCUMENTS,
				TableSpecification.DOCUMENT_VERSION,
				TableSpecification.PROJECT_DOCS,
				TableSpecification.DOCUMENTS);
	}

	/**
	 * Only plain tables are read, so no view dependency is reported.
	 */
	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	/**
	 * Reported because the select list calls this procedure for ptdvTaskName.
	 */
	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return List.of(ProcedureSpecification.GET_PROJECT_WCTASK_NAME);
	}

}
