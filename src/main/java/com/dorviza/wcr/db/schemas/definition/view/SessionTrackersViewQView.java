/*
 * Defines a database view that lists each session tracker row alongside details of its user, that
 * user's location and company, the SSO instance config it points to, and the user held in its from
 * column. getTable supplies the generated view descriptor whose columns receive the selected
 * values, and getQuery builds the select that fills them. The three dependency methods report
 * which tables, views and procedures the view is built over. The query starts from session
 * trackers and attaches every other table with a left join, so no tracker row is dropped for lack
 * of a match.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QSessionTrackersViewQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSessionTrackersTable;
import com.dorviza.wcr.db.schemas.definition.table.QSsoInstanceConfigTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class SessionTrackersViewQView extends QView {
    @Override
    public QSessionTrackersViewQView getTable() {
        // The generated descriptor returned here supplies the target columns that getQuery pairs
        // with source columns.
        return QSessionTrackersViewQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q holds the view's own columns; in each add call below, the left argument is the source
        // column and the right one is the view column it fills.
        var q = getTable();

        var sessionTrackers = new QSessionTrackersTable();
        var users     = new QUsersTable();
        // A second users instance under the alias from_user, so the join on fromId gets its own
        // columns instead of colliding with the join on userId.
        var fromUser = new QUsersTable("from_user");
        var companies = new QCompaniesTable();
        var locations = new QLocationsTable();
        var ssoInstanceconfig = new QSsoInstanceConfigTable();

        // Only some columns of each joined table are exposed, and the users and from_user groups
        // differ. Exposing a new column here needs a matching field on the generated view
        // descriptor, or this will not compile.
        var selection = list()
                .add(sessionTrackers.id,                           q.stID)
                .add(sessionTrackers.userId,                       q.stUserID)
                .add(sessionTrackers.fromId,                       q.stFromID)
                .add(sessionTrackers.loginTime,                    q.stLoginTime)
                .add(sessionTrackers.logoutTime,                   q.stLogoutTime)
                .add(sessionTrackers.loginMethod,                  q.stLoginMethod)
                .add(sessionTrackers.logoutMethod,                 q.stLogoutMethod)
                .add(sessionTrackers.sSOIId,                       q.stSSOIID)
                .add(sessionTrackers.iPAdress,                     q.stIPAdress)
                .add(sessionTrackers.lastModified,                 q.stLastModified)
                .add(sessionTrackers.deleted,                      q.stDeleted)
                .add(users.userName,                          q.uUserName)
                .add(users.firstName,                         q.uFirstName)
                .add(users.lastName,                          q.uLastName)
                .add(users.email,                             q.uEmail)
                .add(users.deleted,                           q.uDeleted)
                .add(users.activeUntil,                       q.uActiveUntil)
                .add(users.registeredUser,                    q.uRegisteredUser)
                .add(users.avatarFilename,                    q.uAvatarFilename)
                .add(users.avatarID,                          q.uAvatarID)
                .add(users.timezoneId,                        q.uTimezoneID)
                .add(users.creationDate,                      q.uCreationDate)
                .add(fromUser.userName,                  q.fromUserName)
                .add(fromUser.firstName,                 q.fromFirstName)
                .add(fromUser.lastName,                  q.fromLastName)
                .add(fromUser.email,                     q.fromEmail)
                .add(fromUser.deleted,                   q.fromDeleted)
                .add(fromUser.activeUntil,               q.fromActiveUntil)
                .add(fromUser.registeredUser,            q.fromRegisteredUser)
                .add(companies.id,                            q.cID)
                .add(companies.companyName,                   q.cCompanyName)
                .add(companies.legalName,                     q.cLegalName)
                .add(companies.deleted,                       q.cDeleted)
                .add(locations.id,                          q.lID)
                .add(locations.locationName,                q.lLocationName)
                .add(locations.locationShortName,           q.lLocationShortName)
                .add(locations.deleted,                     q.lDeleted)
                .add(ssoInstanceconfig.name,                q.ssoicName)
                .add(ssoInstanceconfig.deleted,             q.ssoicDeleted)
                    .build();

        // Left joins keep a tracker row even when its user, SSO config or from user has no match;
        // those columns then come back null. Locations hang off the user's locationId and
        // companies off the location, so a tracker with no matching user also gets null location
        // and company columns.
        return query()
                .select(selection)
                .from(sessionTrackers)
                .leftJoin(users)
                    .on(users.id.eq(sessionTrackers.userId))
                .leftJoin(ssoInstanceconfig)
                    .on(ssoInstanceconfig.id.eq(sessionTrackers.sSOIId))
                .leftJoin(locations)
                    .on(users.locationId.eq(locations.id))
                .leftJoin(companies)
                    .on(locations.companyID.eq(companies.id))
                .leftJoin(fromUser)
                    .on(fromUser.id.eq(sessionTrackers.fromId));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // USERS is listed once even though the query joins it twice, the second time as from_user.
        return List.of(
                TableSpecification.LOCATIONS,
                TableSpecification.COMPANIES,
                TableSpecification.USERS,
                TableSpecification.SSO_INSTANCE_CONFIG,
                TableSpecification.SESSION_TRACKERS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Empty because the query reads base tables only.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Empty because the query calls no procedures.
        return Collections.emptyList();
    }
}
