/*
 * Builds the SQL for the projects view as a union of two SELECTs over the projects table, split on
 * the group-PM flag. In the first branch the manager is a user, and the user columns are filled
 * while the group columns are null. In the second branch the manager is a group, and the filling
 * is reversed. Both branches fill the same project, project-status and company columns. getTable
 * supplies the target column set that both selection lists alias into. The dependency methods
 * report which base tables must exist before the view can be created.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectsQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectsQView extends QView {

	@Override
	public QProjectsQView getTable() {
		// Both selection lists and the union output are aliased to the columns of this single
		// shared instance.
		return QProjectsQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		// Each call creates new table instances, so the query is rebuilt from scratch every time
		// and no state is kept between calls.
		QProjectsQView q = getTable();
		QUsersTable users = new QUsersTable();
		QProjectsTable projects = new QProjectsTable();
		QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
		QCompaniesTable companies = new QCompaniesTable();

		// The selection lists the view columns in the order user, group, project, company. The
		// group list below must use the same order and count, because the union pairs columns by
		// position. Adding a column here without adding it at the same spot in the group list
		// misaligns every later column.
		QList userSelection = list().add(users.id, q.uID)
				.add(users.deleted, q.uDeleted)
				.add(users.lastModified, q.uLastModified)
				.add(users.userName, q.uUserName)
				.add(users.pwrd, q.uPwrd)
				.add(users.locationId, q.uLocationID)
				.add(users.lastName, q.uLastName)
				.add(users.firstName, q.uFirstName)
				.add(users.email, q.uEmail)
				.add(users.guaranteedAccess, q.uGuaranteedAccess)
				.add(users.phoneNumber, q.uPhoneNumber)
				.add(users.mobileNumber, q.uMobileNumber)
				.add(users.userFunction, q.uFunction)
				.add(users.activeUntil, q.uActiveUntil)
				.add(users.registeredUser, q.uRegisteredUser)
				.add(users.avatarFilename, q.uAvatarFilename)
				.add(users.avatarID, q.uAvatarID)
				.add(users.timezoneId, q.uTimezoneID)
				.add(users.creationDate, q.uCreationDate)
				.addNull(q.gID)
				.addNull(q.gDeleted)
				.addNull(q.gLastModified)
				.addNull(q.gGroupName)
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
				.add(projectStatuses.displayOrder, q.pSDisplayOrder)
				.add(projects.dueDate, q.pDueDate)
				.add(projects.dueDateAttributeID, q.pDueDateAttributeID)
				.add(projects.dueDateOffset, q.pDueDateOffset)
				.add(projects.groupPM, q.pGroupPM)
				.add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
				.add(projects.projectCreationForm, q.pProjectCreationForm)
				.add(projects.srcProjectID, q.pSrcProjectID)
				.add(projects.srcTemplateId, q.pSrcTemplateID)
				.add(projects.dOCLIBTEMPLATEID, q.pDocLibTemplateID)
				.add(projects.docLibTemplateType, q.pDocLibTemplateType)
				.add(projects.autoNamePrefix, q.pAutoNamePrefix)
				.add(projects.autoNameSuffix, q.pAutoNameSuffix)
				.add(projects.autoNameCounterLength, q.pAutoNameCounterLength)
				.add(projects.autoNameOption, q.pAutoNameOption)
				.add(projects.projectPriority, q.pProjectPriority)
				.add(companies.id, q.cID)
				.add(companies.deleted, q.cDeleted)
				.add(companies.lastModified, q.cLastModified)
				.add(companies.companyName, q.cCompanyName)
				.add(companies.legalName, q.cLegalName)
				.add(companies.menuID, q.cMenuID)
				.build();

		// Non-group projects: the company is left-joined, so a project with no matching customer
		// still appears with null company columns. The status and manager-user joins are inner
		// joins, so a project whose statusId or managerId matches no row is dropped. A null
		// groupPM counts as not group-managed, so such projects land here.
		WCRQuery<?> userQuery = query()
				.select(userSelection)
				.from(projects)
				.leftJoin(companies)
				.on(projects.customerId.eq(companies.id))
				.join(projectStatuses)
				.on(projects.statusId.eq(projectStatuses.id))
				.join(users)
				.on(projects.managerId.eq(users.id))
				.where(projects.groupPM.isFalse().or(projects.groupPM.isNull()));

		// The group branch creates its own status and company table instances but reuses the
		// projects instance from the user branch.
		QGroupsTable groups = new QGroupsTable();
		QProjectStatusesTable groupProjectStatuses = new QProjectStatusesTable();
		QCompaniesTable groupCompanies = new QCompaniesTable();

		// Mirror of the user selection: the user columns are nulls and the group columns are
		// filled. The project and company columns have the same order as above.
		QList groupSelection = list().addNull(q.uID)
				.addNull(q.uDeleted)
				.addNull(q.uLastModified)
				.addNull(q.uUserName)
				.addNull(q.uPwrd)
				.addNull(q.uLocationID)
				.addNull(q.uLastName)
				.addNull(q.uFirstName)
				.addNull(q.uEmail)
				.addNull(q.uGuaranteedAccess)
				.addNull(q.uPhoneNumber)
				.addNull(q.uMobileNumber)
				.addNull(q.uFunction)
				.addNull(q.uActiveUntil)
				.addNull(q.uRegisteredUser)
				.addNull(q.uAvatarFilename)
				.addNull(q.uAvatarID)
				.addNull(q.uTimezoneID)
				.addNull(q.uCreationDate)
				.add(groups.id, q.gID)
				.add(groups.deleted, q.gDeleted)
				.add(groups.lastModified, q.gLastModified)
				.add(groups.groupName, q.gGroupName)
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
				.add(groupProjectStatuses.displayOrder, q.pSDisplayOrder)
				.add(projects.dueDate, q.pDueDate)
				.add(projects.dueDateAttributeID, q.pDueDateAttributeID)
				.add(projects.dueDateOffset, q.pDueDateOffset)
				.add(projects.groupPM, q.pGroupPM)
				.add(groupProjectStatuses.isActiveFlag, q.pIsProjectStatusActive)
				.add(projects.projectCreationForm, q.pProjectCreationForm)
				.add(projects.srcProjectID, q.pSrcProjectID)
				.add(projects.srcTemplateId, q.pSrcTemplateID)
				.add(projects.dOCLIBTEMPLATEID, q.pDocLibTemplateID)
				.add(projects.docLibTemplateType, q.pDocLibTemplateType)
				.add(projects.autoNamePrefix, q.pAutoNamePrefix)
				.add(projects.autoNameSuffix, q.pAutoNameSuffix)
				.add(projects.autoNameCounterLength, q.pAutoNameCounterLength)
				.add(projects.autoNameOption, q.pAutoNameOption)
				.add(projects.projectPriority, q.pProjectPriority)
				.add(groupCompanies.id, q.cID)
				.add(groupCompanies.deleted, q.cDeleted)
				.add(groupCompanies.lastModified, q.cLastModified)
				.add(groupCompanies.companyName, q.cCompanyName)
				.add(groupCompanies.legalName, q.cLegalName)
				.add(groupCompanies.menuID, q.cMenuID)
				.build();

		// In this branch managerId is matched against groups.id instead of users.id. Only rows
		// with groupPM true qualify. The user branch takes false or null, so each project row can
		// satisfy only one branch's WHERE clause.
		WCRQuery<?> groupQuery = query()
				.select(groupSelection)
				.from(projects)
				.leftJoin(groupCompanies)
				.on(projects.customerId.eq(groupCompanies.id))
				.join(groupProjectStatuses)
				.on(projects.statusId.eq(groupProjectStatuses.id))
				.join(groups)
				.on(projects.managerId.eq(groups.id))
				.where(projects.groupPM.isTrue());

		// Joins the two branches with the union operation of WCRQuery. Its handling of duplicate
		// rows depends on that implementation.
		return userQuery.union(groupQuery);
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// Names every table joined in either branch, including groups, which only the second
		// branch reads.
		return List.of(TableSpecification.PROJECT_STATUSES, TableSpecification.COMPANIES, TableSpecification.USERS,
				TableSpecification.GROUPS, TableSpecification.PROJECTS);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		// The query reads only base tables, so there are no view or procedure dependencies.
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
