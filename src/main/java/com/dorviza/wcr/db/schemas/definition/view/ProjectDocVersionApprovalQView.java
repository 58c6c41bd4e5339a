/*
 * Defines a view that lists each project document entry together with its document, the exact
 * version the entry points at, and, where one exists, the approval record for that version in that
 * project and the approval type it refers to. getQuery maps source expressions onto the generated
 * view object from getTable, using the column prefixes d, pd, dvai, v and at. The dependency
 * methods report five tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectDocVersionApprovalQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalTypeTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectDocVersionApprovalQView extends QView {

	@Override
	public QProjectDocVersionApprovalQView getTable () {
		return QProjectDocVersionApprovalQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery () {
		QProjectDocVersionApprovalQView q = getTable();

		QApprovalTypeTable approvalType = new QApprovalTypeTable();
		QDocumentsTable documents = new QDocumentsTable();
		QProjectDocsTable projectDocs = new QProjectDocsTable();
		QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();
		QDocVersionTable docVersion = new QDocVersionTable();

		// The display order is the only derived column. coalesce returns the approval type's
		// displayOrder, or the constant 999 when that value is null. This happens whenever the
		// left joins find no approval record or no matching approval type, so such rows get an
		// atDisplayOrder of 999 rather than null.
		QList selection_1 = list()
			.add(coalesce(approvalType.displayOrder, constant(999)), q.atDisplayOrder)
			.add(documents.docName, q.dDocName)
			.add(documents.id, q.dID)
			.add(documents.deleted, q.dDeleted)
			.add(documents.lastModified, q.dLastModified)
			.add(documents.description, q.dDescription)
			.add(documents.checkedOwnerId, q.dCheckedOwnerID)
			.add(documents.checkedTS, q.dCheckedTS)
			.add(documents.thumbnailUrl, q.dThumbnailUrl)
			.add(documents.thumbnailFPID, q.dThumbnailFPID)
			.add(documents.lastVersionIndex, q.dLastVersionIndex)
			.add(documents.isUrl, q.dIsUrl)
			.add(documents.uRLName, q.dURLName)
			.add(documents.lastRevision, q.dLastRevision)
			.add(projectDocs.id, q.pdID)
			.add(projectDocs.deleted, q.pdDeleted)
			.add(projectDocs.lastModified, q.pdLastModified)
			.add(projectDocs.projectId, q.pdProjectID)
			.add(projectDocs.folderId, q.pdFolderID)
			.add(projectDocs.docId, q.pdDocID)
			.add(projectDocs.versionId, q.pdVersionID)
			.add(docVersionApprovalInfo.id, q.dvaiID)
			.add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
			.add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
			.add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
			.add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
			.add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
			.add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
			.add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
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
			.build();

		// Documents and versions are inner-joined, so an entry whose document row or pointed-to
		// version row is absent produces no row; the version must match both the entry's docId and
		// its versionId. Approval info is left-joined on both the version and the project, so its
		// columns are null for an entry with no matching record, and its approvalState is matched
		// against the approval type id. There is no where clause, so rows flagged deleted in any
		// table are included, and their deleted flags are returned as columns.
		return query().select(selection_1)
			.from(projectDocs)
			.join(documents)
			.on(projectDocs.docId.eq(documents.id))
			.join(docVersion)
			.on(documents.id.eq(docVersion.docId).and(projectDocs.docId.eq(docVersion.docId)).and(projectDocs.versionId.eq(docVersion.id)))
			.leftJoin(docVersionApprovalInfo)
			.on(projectDocs.versionId.eq(docVersionApprovalInfo.docVerID).and(projectDocs.projectId.eq(docVersionApprovalInfo.projectID)))
			.leftJoin(approvalType)
			.on(docVersionApprovalInfo.approvalState.eq(approvalType.id));
	}

	@Override
	public List<TableSpecification> tableDependencies () {
		// Names the five tables that getQuery joins; change it whenever a join changes.
		return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.PROJECT_DOCS, TableSpecification.DOCVERSION_APPROVAL_INFO, TableSpecification.APPROVAL_TYPE, TableSpecification.DOCUMENTS);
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
