/*
 * Builds a database view that pairs each project user membership row with the member's user
 * record, the group whose id equals the membership's role ID, the user's location and that
 * location's company. getQuery pairs source table columns with the generated view columns from
 * getTable, then chains one inner join and three left joins. The dependency methods report the
 * five tables the query reads, and that it needs no other view or stored procedure.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsrMembersLocationQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectUsrMembersLocationQView extends QView {


	@Override
	public QProjectUsrMembersLocationQView getTable() {
		return QProjectUsrMembersLocationQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		// The target columns come from getTable, and each Q-table instance below is created new
		// per call and used only in this query.
		var q = getTable();
		var projectUserMembers = new QProjectUserMembersTable();
		var users = new QUsersTable();
		var companies = new QCompaniesTable();
		var locations = new QLocationsTable();
		var groups = new QGroupsTable();

		// Each add writes a source column into a view column, and the view prefixes keep the
		// sources apart: m for the membership, u for users, c for companies, l for locations and
		// rg for groups. Without the prefixes, shared names such as id, deleted and lastModified
		// would collide. users.userFunction fills uFunction, so a rename must change both sides of
		// the pair.
		var selection = list()
				.add(projectUserMembers.id, q.mID)
				.add(projectUserMembers.deleted, q.mDeleted)
				.add(projectUserMembers.lastModified, q.mLastModified)
				.add(projectUserMembers.projectId, q.mProjectID)
				.add(projectUserMembers.userId, q.mUserID)
				.add(projectUserMembers.roleID, q.mRoleID)
				.add(users.id, q.uID)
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
				.add(companies.id, q.cID)
				.add(companies.deleted, q.cDeleted)
				.add(companies.lastModified, q.cLastModified)
				.add(companies.companyName, q.cCompanyName)
				.add(companies.legalName, q.cLegalName)
				.add(companies.menuID, q.cMenuID)
				.add(locations.id, q.lID)
				.add(locations.deleted, q.lDeleted)
				.add(locations.lastModified, q.lLastModified)
				.add(locations.locationName, q.lLocationName)
				.add(locations.locationShortName, q.lLocationShortName)
				.add(locations.companyID, q.lCompanyID)
				.add(locations.addr1, q.lAddr1)
				.add(locations.addr2, q.lAddr2)
				.add(locations.city, q.lCity)
				.add(locations.locationState, q.lLocationState)
				.add(locations.zip, q.lZip)
				.add(locations.country, q.lCountry)
				.add(locations.phone, q.lPhone)
				.add(locations.fax, q.lFax)
				.add(groups.id, q.rgID)
				.add(groups.deleted, q.rgDeleted)
				.add(groups.lastModified, q.rgLastModified)
				.add(groups.groupName, q.rgGroupName)
				.add(groups.visType, q.rgVisType)
				.add(groups.viewerWorkspace, q.rgViewerWorkspace)
				.build();

		// The inner join drops memberships with no matching user. The left joins keep the row and
		// leave group, location or company columns null when nothing matches. Companies are
		// reached only through locations.companyID, so a user without a location also gets null
		// company columns. There is no where clause, so rows flagged deleted in any table come
		// through, with each table's deleted flag exposed as a column for callers to check.
		return query()
				.select(selection)
				.from(projectUserMembers)
				.join(users).on(projectUserMembers.userId.eq(users.id))
				.leftJoin(groups).on(projectUserMembers.roleID.eq(groups.id))
				.leftJoin(locations).on(locations.id.eq(users.locationId))
				.leftJoin(companies).on(companies.id.eq(locations.companyID))
				;
	}

	/**
	 * Lists the same five tables that getQuery joins, so a table added to the joins belongs here
	 * as well.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(
				TableSpecification.LOCATIONS,
				TableSpecification.COMPANIES,
				TableSpecification.PROJECT_USER_MEMBERS,
				TableSpecification.USERS,
				TableSpecification.GROUPS);
	}

	/**
	 * The query reads only plain tables and calls no database function, so both of these lists are
	 * empty.
	 */
	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}

}
