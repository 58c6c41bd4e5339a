/*
 * Defines a view that pairs each project document entry with the columns of its project, using a
 * pd prefix for entry columns and a p prefix for project columns. getQuery maps each source
 * expression onto the generated view object from getTable. The dependency methods report two
 * tables and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectDocProjectQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectDocProjectQView extends QView {

	@Override
	public QProjectDocProjectQView getTable () {
		return QProjectDocProjectQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery () {
		QProjectDocProjectQView q = getTable();

		QProjectDocsTable projectDocs = new QProjectDocsTable();
		QProjectsTable projects = new QProjectsTable();

		// The project id is selected twice: once as pdProjectID from the document entry and once
		// as pID from the joined project row, which the join condition makes equal.
		QList selection_1 = list()
			.add(projectDocs.id, q.pdID)
			.add(projectDocs.deleted, q.pdDeleted)
			.add(projectDocs.lastModified, q.pdLastModified)
			.add(projectDocs.projectId, q.pdProjectID)
			.add(projectDocs.folderId, q.pdFolderID)
			.add(projectDocs.docId, q.pdDocID)
			.add(projectDocs.versionId, q.pdVersionID)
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
			.build();

		// Projects are left-joined on the entry's projectId. The where clause keeps a row only
		// when both the entry's deleted flag and the project's deleted flag evaluate to false.
		return query().select(selection_1)
			.from(projectDocs)
			.leftJoin(projects)
			.on(projectDocs.projectId.eq(projects.id))
			.where(projectDocs.deleted.isFalse().and(projects.deleted.isFalse()));
	}

	@Override
	public List<TableSpecification> tableDependencies () {
		// Lists exactly the two tables the query touches; update it together with the from and
		// join clauses.
		return List.of(TableSpecification.PROJECT_DOCS, TableSpecification.PROJECTS);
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
