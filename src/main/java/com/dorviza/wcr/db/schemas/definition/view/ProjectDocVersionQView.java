/*
 * Defines a view that lists each project with every document entry it holds, that entry's
 * document, and the version the entry points at, all in one flat row. getQuery maps source
 * expressions onto the generated view object from getTable, using the prefix p for the project, d
 * for the document, v for the version and pfdv for the entry. The dependency methods report four
 * tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectDocVersionQView extends QView {

	@Override
	public QProjectDocVersionQView getTable () {
		return QProjectDocVersionQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery () {
		QProjectDocVersionQView q = getTable();

		QProjectsTable projects = new QProjectsTable();
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		QProjectDocsTable projectDocs = new QProjectDocsTable();

		// In this view the document-entry columns use the pfdv prefix and include templateLink as
		// pfdvTemplateLink. The project id comes back both as pID and as pfdvProjectID, which the
		// first join makes equal.
		QList selection_1 = list()
			.add(projects.id, q.pID)
			.add(projects.deleted, q.pDeleted)
			.add(projects.lastModified, q.pLastModified)
			.add(projects.projectName, q.pProjectName)
			.add(projects.managerId, q.pManagerID)
			.add(projects.description, q.pDescription)
			.add(projects.thumbnailUrl, q.pThumbnailUrl)
			.add(projects.thumbnailFPID, q.pThumbnailFPID)
			.add(projects.isTemplate, q.pIsTemplate)
			.add(projects.customerId, q.pCustomerID)
			.add(projects.locationId, q.pLocationID)
			.add(projects.salespersonId, q.pSalespersonID)
			.add(projects.modifiedDate, q.pModifiedDate)
			.add(projects.categoryId, q.pCategoryID)
			.add(projects.createdDate, q.pCreatedDate)
			.add(projects.creatorId, q.pCreatorID)
			.add(projects.creatorDelegateId, q.pCreatorDelegateID)
			.add(projects.statusId, q.pStatusID)
			.add(projects.dueDate, q.pDueDate)
			.add(projects.dueDateAttributeID, q.pDueDateAttributeID)
			.add(projects.dueDateOffset, q.pDueDateOffset)
			.add(projects.groupPM, q.pGroupPM)
			.add(projects.projectPriority, q.pProjectPriority)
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
			.add(projectDocs.id, q.pfdvID)
			.add(projectDocs.deleted, q.pfdvDeleted)
			.add(projectDocs.lastModified, q.pfdvLastModified)
			.add(projectDocs.projectId, q.pfdvProjectID)
			.add(projectDocs.folderId, q.pfdvFolderID)
			.add(projectDocs.docId, q.pfdvDocID)
			.add(projectDocs.versionId, q.pfdvVersionID)
			.add(projectDocs.templateLink, q.pfdvTemplateLink)
			.build();

		// The query starts from projects, and all three joins are inner. A project with no
		// document entries is absent, and so is an entry whose document row or version row is
		// missing. The version join requires the version's docId to equal both the document id and
		// the entry's docId, and its id to equal the entry's versionId, so an entry matches only
		// version rows carrying the id it names. There is no where clause, so deleted rows are
		// kept, and their flags are returned as pDeleted, dDeleted, vDeleted and pfdvDeleted.
		return query().select(selection_1)
			.from(projects)
			.join(projectDocs)
			.on(projects.id.eq(projectDocs.projectId))
			.join(documents)
			.on(projectDocs.docId.eq(documents.id))
			.join(docVersion)
			.on(documents.id.eq(docVersion.docId).and(projectDocs.docId.eq(docVersion.docId)).and(projectDocs.versionId.eq(docVersion.id)));
	}

	@Override
	public List<TableSpecification> tableDependencies () {
		// Lists the four tables read by the joins; keep this list and the joins in step.
		return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.PROJECT_DOCS, TableSpecification.DOCUMENTS, TableSpecification.PROJECTS);
	}

	@Override
	public List<ViewSpecification> viewDependencies () {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies () {
		return Collections.emptyList();
	}

}
