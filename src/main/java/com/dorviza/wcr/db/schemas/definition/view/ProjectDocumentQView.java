/*
 * Defines a view that lists every project document entry with its document's details and the
 * upload document type of the version the entry points at. getQuery maps source expressions onto
 * the generated view object from getTable. The dependency methods report three tables and no views
 * or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectDocumentQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectDocumentQView extends QView {

	@Override
	public QProjectDocumentQView getTable () {
		return QProjectDocumentQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery () {
		QProjectDocumentQView q = getTable();

		QProjectDocsTable projectDocs = new QProjectDocsTable();
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();


		// Only one version column, uploadDocTypeId as vDocTypeID, is taken from the version table;
		// the rest come from the entry (pd) and the document (d).
		QList selection_1 = list()
			.add(projectDocs.id, q.pdID)
			.add(projectDocs.deleted, q.pdDeleted)
			.add(projectDocs.lastModified, q.pdLastModified)
			.add(projectDocs.projectId, q.pdProjectID)
			.add(projectDocs.folderId, q.pdFolderID)
			.add(projectDocs.docId, q.pdDocID)
			.add(projectDocs.versionId, q.pdVersionID)
			.add(documents.id, q.dID)
			.add(documents.deleted, q.dDeleted)
			.add(documents.lastModified, q.dLastModified)
			.add(documents.docName, q.dDocName)
			.add(documents.description, q.dDescription)
			.add(documents.checkedOwnerId, q.dCheckedOwnerID)
			.add(documents.checkedTS, q.dCheckedTS)
			.add(documents.thumbnailUrl, q.dThumbnailUrl)
			.add(documents.thumbnailFPID, q.dThumbnailFPID)
			.add(docVersion.uploadDocTypeId, q.vDocTypeID)
			.add(documents.lastVersionIndex, q.dLastVersionIndex)
			.add(documents.isUrl, q.dIsUrl)
			.add(documents.uRLName, q.dURLName)
			.build();

		// Both joins are left joins and there is no where clause, so every entry row appears,
		// including deleted ones. When an entry's document or version is missing, those columns
		// come back null; for example, an entry whose versionId has no version row gets a null
		// vDocTypeID.
		return query().select(selection_1)
			.from(projectDocs)
			.leftJoin(documents)
			.on(projectDocs.docId.eq(documents.id))
			.leftJoin(docVersion)
			.on(projectDocs.docId.eq(docVersion.docId).and(projectDocs.versionId.eq(docVersion.id)));
	}

	@Override
	public List<TableSpecification> tableDependencies () {
		// Includes the version table because vDocTypeID is read from it, even though only that one
		// column is used.
		return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.PROJECT_DOCS, TableSpecification.DOCUMENTS);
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
