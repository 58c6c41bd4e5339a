/*
 * Defines a view that pairs each project approver entry with the user or group it refers to,
 * keeping only live entries of live projects. getQuery selects approver, user and group columns
 * into the generated view type from getTable, and tableDependencies names the four tables the
 * query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectApproversQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectApproverListTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectApproversQView extends QView {

	@Override
	public QProjectApproversQView getTable() {
		return QProjectApproversQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QProjectApproversQView q = getTable();
		QProjectApproverListTable projectApproverList = new QProjectApproverListTable();
		QUsersTable users = new QUsersTable();
		QGroupsTable groups = new QGroupsTable();
		// Columns follow the order approver list, then users, then groups; projects contributes no
		// columns and is joined only for filtering.
		QList selection_1 =
			list().
				add(projectApproverList.id, q.paID).
				add(projectApproverList.deleted, q.paDeleted).
				add(projectApproverList.lastModified, q.paLastModified).
				add(projectApproverList.projectID, q.paProjectID).
				add(projectApproverList.userID, q.paUserID).
				add(projectApproverList.groupID, q.paGroupID).
				add(projectApproverList.groupUserFlag, q.paGroupUserFlag).
				add(users.id, q.uID).
				add(users.deleted, q.uDeleted).
				add(users.lastModified, q.uLastModified).
				add(users.userName, q.uUserName).
				add(users.pwrd, q.uPwrd).
				add(users.locationId, q.uLocationID).
				add(users.lastName, q.uLastName).
				add(users.firstName, q.uFirstName).
				add(users.email, q.uEmail).
				add(users.guaranteedAccess, q.uGuaranteedAccess).
				add(users.phoneNumber, q.uPhoneNumber).
				add(users.mobileNumber, q.uMobileNumber).
				add(users.userFunction, q.uFunction).
				add(users.activeUntil, q.uActiveUntil).
				add(users.registeredUser, q.uRegisteredUser).
				add(users.avatarFilename, q.uAvatarFilename).
				add(users.avatarID, q.uAvatarID).
				add(users.timezoneId, q.uTimezoneID).
				add(users.creationDate, q.uCreationDate).
				add(groups.id, q.gID).
				add(groups.deleted, q.gDeleted).
				add(groups.lastModified, q.gLastModified).
				add(groups.groupName, q.gGroupName).
				add(groups.visType, q.gVisType).
				build();

		QProjectsTable projects = new QProjectsTable();
		// Users and groups are left joined, so an entry that references only one of them survives
		// with nulls on the other side. That is why each deleted test is paired with an id null
		// test: with no match, deleted is null, isFalse would reject it, and the isNull branch
		// keeps the row. For example, an entry with groupID 7 and no userID passes while group 7
		// is undeleted and is dropped once it is deleted. The inner join on projects drops entries
		// whose project is missing or deleted.
		return query().
			select(selection_1).
			from(projectApproverList).
			leftJoin(users).on(users.id.eq(projectApproverList.userID)).
			leftJoin(groups).on(groups.id.eq(projectApproverList.groupID)).
			join(projects).on(projectApproverList.projectID.eq(projects.id)).
			where(
				users.deleted.isFalse().or(users.id.isNull()).
					and(groups.deleted.isFalse().or(groups.id.isNull())).
					and(projects.deleted.isFalse()).
					and(projectApproverList.deleted.isFalse()));
	}

	/**
	 * Keep this list in step with the joins in getQuery.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(TableSpecification.PROJECT_APPROVER_LIST, TableSpecification.USERS, TableSpecification.GROUPS, TableSpecification.PROJECTS);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
