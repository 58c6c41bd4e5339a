/*
 * Defines a database view that lists each live link between a project and a characteristic, with
 * the project's and the characteristic's columns flattened into one row. getQuery builds the
 * select against fresh table paths and maps every source expression onto a column of the generated
 * view object that getTable returns, so both must agree on column names. The three dependency
 * methods report what the view is built from: three tables and no other views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectCharacteristicQView;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectCharacteristicQView extends QView {

	@Override
	public QProjectCharacteristicQView getTable () {
		return QProjectCharacteristicQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery () {
		// The target columns come from the same shared TABLE instance that getTable exposes, so
		// each add below pairs a source expression with the view column it fills.
		QProjectCharacteristicQView q = getTable();

		QProjectCharacteristicsTable projectCharacteristics = new QProjectCharacteristicsTable();
		QProjectsTable projects = new QProjectsTable();
		QCharacteristicsTable characteristics = new QCharacteristicsTable();

		// Each add takes the source expression first and the view column second. The link's own
		// id, deleted flag, lastModified and foreign keys keep plain names or pID/chID, project
		// columns take a p prefix, and characteristic columns take a ch prefix; chFullPathExt is
		// the one column computed from two sources, charId.add(fullPath).
		QList selection_1 = list()
			.add(projectCharacteristics.id, q.id)
			.add(projectCharacteristics.deleted, q.deleted)
			.add(projectCharacteristics.lastModified, q.lastModified)
			.add(projectCharacteristics.projectId, q.pID)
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
			.add(projectCharacteristics.charId, q.chID)
			.add(characteristics.deleted, q.chDeleted)
			.add(characteristics.lastModified, q.chLastModified)
			.add(characteristics.charName, q.chName)
			.add(characteristics.fullPath, q.chFullPath)
			.add(projectCharacteristics.charId.add(characteristics.fullPath), q.chFullPathExt)
			.build();

		// Both joins are inner, so a link whose characteristic or project row is missing yields no
		// row. The where clause also hides the row when any of the three records is flagged
		// deleted; for example, a live link to a deleted project does not appear.
		return query().select(selection_1)
			.from(projectCharacteristics)
			.join(characteristics)
			.on(projectCharacteristics.charId.eq(characteristics.id))
			.join(projects)
			.on(projectCharacteristics.projectId.eq(projects.id))
			.where(projectCharacteristics.deleted.isFalse().and(characteristics.deleted.isFalse()).and(projects.deleted.isFalse()));
	}

	@Override
	public List<TableSpecification> tableDependencies () {
		// Names the same three tables the query reads; keep it in step with the joins when one is
		// added or removed.
		return List.of(TableSpecification.CHARACTERISTICS, TableSpecification.PROJECTS, TableSpecification.PROJECT_CHARACTERISTICS);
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
