/*
 * Defines a view of live users. Each row carries the user's own columns, the location in its
 * locationId, that location's company and the user named by its ownerID. getQuery starts from
 * users and left-joins the rest, pairing each source column with a field of the generated view
 * type from getTable. The dependency methods report the three tables read and no views or
 * procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCompanyUserQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class CompanyUserQView extends QView {

    @Override
    public QCompanyUserQView getTable() {
        return QCompanyUserQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QCompanyUserQView q = getTable();
        QCompaniesTable companies = new QCompaniesTable();
        QLocationsTable locations = new QLocationsTable();
        QUsersTable users = new QUsersTable();
        // A second, separately named instance of the users table for the owner self-join, so its
        // columns stay apart from the main users columns.
        QUsersTable owner = new QUsersTable("owner");

        // Far more columns are selected for the user than for the owner, whose part carries only
        // identity, deleted and activity fields. The deleted flags of company, location and owner
        // are among the selected columns, and the query does not filter on them.
        QList selection = list()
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
                .add(locations.addr1, q.lAddr1)
                .add(locations.addr2, q.lAddr2)
                .add(locations.city, q.lCity)
                .add(locations.locationState, q.lLocationState)
                .add(locations.zip, q.lZip)
                .add(locations.country, q.lCountry)
                .add(locations.phone, q.lPhone)
                .add(locations.fax, q.lFax)
                .add(locations.companyID, q.lCompanyID)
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
                .add(users.phoneNumber,q.uPhoneNumber)
                .add(users.mobileNumber, q.uMobileNumber)
                .add(users.lDAPUser, q.uLDAPUser)
                .add(users.taskTypeCreator, q.uTaskTypeCreator)
                .add(users.userFunction, q.uFunction)
                .add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID)
                .add(users.userCreator, q.uUserCreator)
                .add(users.ownerID, q.uOwnerID)
                .add(users.nConsecutiveFailedLogins, q.uNConsecutiveFailedLogins)
                .add(users.consFailLoginsBlockedDate, q.uConsFailLoginsBlockDate)
                .add(users.maxSessions, q.uMaxSessions)
                .add(users.supportUser, q.uSupportUser)
                .add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate)
                .add(owner.id, q.oID)
                .add(owner.deleted,q.oDeleted)
                .add(owner.userName, q.oUserName)
                .add(owner.lastName, q.oLastName)
                .add(owner.firstName, q.oFirstName)
                .add(owner.activeUntil, q.oActiveUntil)
                .add(owner.registeredUser, q.oRegisteredUser)
                .build();

        // Every join is a left join, so no user is lost to a missing link. A user with a null
        // locationId keeps its row with null location and company columns, because the company
        // join hangs off locations. A user with no ownerID gets null owner columns. Only
        // users.deleted is tested, so a live user attached to a deleted location or company still
        // appears, with lDeleted or cDeleted true.
        return query()
                .select(selection)
                .from(users)
                .leftJoin(locations).on(users.locationId.eq(locations.id))
                .leftJoin(companies).on(companies.id.eq(locations.companyID))
                .leftJoin(owner).on(users.ownerID.eq(owner.id))
                .where(users.deleted.isFalse());
    }

    /**
     * USERS stands for both the users and the owner aliases, so it appears once.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.LOCATIONS, TableSpecification.COMPANIES, TableSpecification.USERS);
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
