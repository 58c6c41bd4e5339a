/*
 * Defines a view that lists the users belonging to each project by combining direct memberships
 * with memberships granted through a group. getQuery builds both selects against the generated
 * view type returned by getTable, mapping each source column onto a view column. The dependency
 * methods name the tables and views the query reads. Both selections must list the same view
 * columns in the same order, because the union pairs columns by position; invitedDirectly tells
 * the two sources apart.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectAllUserMembersQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectGroupMembersQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsrMembersLocationQView;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectAllUserMembersQView extends QView {

	@Override
	public QProjectAllUserMembersQView getTable() {
		return QProjectAllUserMembersQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QProjectAllUserMembersQView q = getTable();
		QProjectUsrMembersLocationQView vProjectUsrMembersLocationQ = new QProjectUsrMembersLocationQView();
		// Direct members come from the member location view, and each add maps a source column
		// onto the view column of the same meaning; selection_2 mirrors this order exactly.
		QList selection_1 =
			list().
				add(vProjectUsrMembersLocationQ.mProjectID, q.pID).
				add(vProjectUsrMembersLocationQ.uID, q.uID).
				add(vProjectUsrMembersLocationQ.uDeleted, q.uDeleted).
				add(vProjectUsrMembersLocationQ.uLastModified, q.uLastModified).
				add(vProjectUsrMembersLocationQ.uUserName, q.uUserName).
				add(vProjectUsrMembersLocationQ.uPwrd, q.uPwrd).
				add(vProjectUsrMembersLocationQ.uLocationID, q.uLocationID).
				add(vProjectUsrMembersLocationQ.uLastName, q.uLastName).
				add(vProjectUsrMembersLocationQ.uFirstName, q.uFirstName).
				add(vProjectUsrMembersLocationQ.uEmail, q.uEmail).
				add(vProjectUsrMembersLocationQ.uGuaranteedAccess, q.uGuaranteedAccess).
				add(vProjectUsrMembersLocationQ.uPhoneNumber, q.uPhoneNumber).
				add(vProjectUsrMembersLocationQ.uMobileNumber, q.uMobileNumber).
				add(vProjectUsrMembersLocationQ.uFunction, q.uFunction).
				add(vProjectUsrMembersLocationQ.uActiveUntil, q.uActiveUntil).
				add(vProjectUsrMembersLocationQ.uRegisteredUser, q.uRegisteredUser).
				add(vProjectUsrMembersLocationQ.uAvatarFilename, q.uAvatarFilename).
				add(vProjectUsrMembersLocationQ.uAvatarID, q.uAvatarID).
				add(vProjectUsrMembersLocationQ.uTimezoneID, q.uTimezoneID).
				add(vProjectUsrMembersLocationQ.uCreationDate, q.uCreationDate).
				addString("U", q.invitedDirectly).
				add(vProjectUsrMembersLocationQ.mDeleted, q.mDeleted).
				build();
		// Only memberships whose mDeleted is false pass, so the mDeleted column copied above is
		// always false in this branch, matching the constant false the group branch writes.
		final WCRQuery<?> select_1 = query().
			select(selection_1).
			from(vProjectUsrMembersLocationQ).
			where(vProjectUsrMembersLocationQ.mDeleted.isFalse());

		QProjectGroupMembersQView vProjectGroupMembersQ = new QProjectGroupMembersQView();
		QUsersTable users = new QUsersTable();
		// Group members take their project id from the group membership view but every user column
		// from the users table, and the literal G in invitedDirectly marks these rows.
		QList selection_2 =
			list().
				add(vProjectGroupMembersQ.mProjectID, q.pID).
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
				addString("G", q.invitedDirectly).
				addBool(false, q.mDeleted).
				build();

		QUsersInGroupTable usersInGroup = new QUsersInGroupTable();

		// Each project group expands to its users by joining group id to users-in-group and then
		// user id to users. Both the group membership and the users-in-group link must be
		// undeleted; the user's own deleted flag is not filtered and reaches the view as uDeleted.
		final WCRQuery<?> select_2 = query().
			select(selection_2).
			from(vProjectGroupMembersQ).
			join(usersInGroup).on(vProjectGroupMembersQ.mGroupID.eq(usersInGroup.groupId)).
			join(users).on(users.id.eq(usersInGroup.userId)).
			where(vProjectGroupMembersQ.mDeleted.isFalse().and(usersInGroup.deleted.isFalse()));

		// A user who is both a direct member and a group member of the same project yields a row
		// from each branch, told apart by invitedDirectly U or G.
		return select_1.union(select_2);
	}

	/**
	 * Names the tables the group branch joins directly; the two member views are declared in
	 * viewDependencies.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(TableSpecification.USERS_IN_GROUP, TableSpecification.USERS);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		return List.of(ViewSpecification.PROJECT_USR_MEMBERS_LOCATION_Q, ViewSpecification.PROJECT_GROUP_MEMBERS_Q);
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
