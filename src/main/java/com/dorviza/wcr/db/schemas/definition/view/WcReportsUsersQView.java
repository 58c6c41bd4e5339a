/*
 * Defines a reporting view with one row per non-deleted user and group membership. Each row is
 * widened with the user's location, company, company menu, personal menu and group, plus full
 * names and an active flag from database functions. getQuery starts from the users table and
 * attaches every other table with a left join, so users missing any of those links still appear,
 * with "_NULL_" or 0 standing in for absent values. The dependency methods list the tables and
 * functions the query reads and must track its joins and select list.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsUsersQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QMenusTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserProfileTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class WcReportsUsersQView extends QView {

    @Override
    public QWcReportsUsersQView getTable() {
        return QWcReportsUsersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsUsersQView q = this.getTable();

        QUsersTable users = new QUsersTable();
        // Locations link users to companies: the company join matches on locations.companyID. A
        // user without a location therefore also gets no company and no company menu, and those
        // columns fall back to "_NULL_".
        QLocationsTable locations = new QLocationsTable();
        QCompaniesTable companies = new QCompaniesTable();
        // Menus are joined twice, once for the company's menu and once for the user's own menu, so
        // each join needs its own alias. With one shared alias the two join conditions and column
        // sets would collide.
        QMenusTable menuCompany = new QMenusTable("MenuCompany");
        // Only the profile entry named WC_MENU_CONFIG is joined, and its value is matched against
        // a menu id to find the user's own menu. A user with no such entry gets "_NULL_" in the
        // user menu columns.
        QUserProfileTable userProfile = new QUserProfileTable();
        QMenusTable menuUser = new QMenusTable("MenuUser");
        QGroupsTable groups = new QGroupsTable();
        QUsersInGroupTable usersInGroup = new QUsersInGroupTable();

        // Nearly every column taken from a left-joined table is wrapped in coalesce. A user
        // without a location, company, menu or group therefore gets "_NULL_" in those text columns
        // and 0 for userGroupManager instead of null. Columns from users itself pass through
        // unchanged. IS_USER_ACTIVE receives only activeUntil, and its result fills userIsActive.
        // GET_USER_FULLNAME is applied both to the user id and to ownerID.
        QList selection = this.list()
                .add(users.id                       , q.userID                          )
                .add(users.userName                 , q.userName                        )
                .add(coalesce(locations.companyID, constant("_NULL_"))
                                                    , q.userCustomerID                  )
                .add(coalesce(users.locationId, constant("_NULL_"))
                                                    , q.userCustomerLocationID          )
                .add(coalesce(locations.locationName, constant("_NULL_"))
                                                    , q.userCustomerLocation            )
                .add(coalesce(locations.locationShortName, constant("_NULL_"))
                                                    , q.userCustomerLocationShort       )
                .add(coalesce(companies.companyName, constant("_NULL_"))
                                                    , q.userCustomer                    )
                .add(coalesce(companies.legalName, constant("_NULL_"))
                                                    , q.userCustomerLegalName           )
                .add(coalesce(companies.menuID, constant("_NULL_"))
                                                    , q.userCustomerMenuID              )
                .add(coalesce(menuCompany.menuName, constant("_NULL_"))
                                                    , q.userCustomerMenuName            )
                .add(coalesce(menuCompany.menuDescription, constant("_NULL_"))
                                                    , q.userCustomerMenuDescription     )
                .add(stringFunction(ProcedureSpecification.GET_USER_FULLNAME, users.id), 
                                        q.userFullName                      )
                .add(users.firstName                , q.userFirstName                   )
                .add(users.lastName                 , q.userLastName                    )
                .add(users.email                    , q.userEmail                       )
                .add(users.phoneNumber              , q.userPhoneNumber                 )
                .add(users.mobileNumber             , q.userMobileNumber                )
                .add(users.ownerID                  , q.userOwnerID                     )
                .add(stringFunction(ProcedureSpecification.GET_USER_FULLNAME, users.ownerID) 
                                                    , q.userOwner                       )
                .add(users.userFunction             , q.userFunction                    )
                .add(users.taskTypeCreator          , q.userCanCreateTaskType           )
                .add(users.userCreator              , q.userCanCreateUser               )
                .add(coalesce(userProfile.value, constant("_NULL_"))
                                                    , q.userUserMenuID                  )
                .add(coalesce(menuUser.menuName, constant("_NULL_"))
                                                    , q.userUserMenuName                )
                .add(coalesce(menuUser.menuDescription, constant("_NULL_"))
                                                    , q.userUserMenuDescription         )
                .add(shortFunction(ProcedureSpecification.IS_USER_ACTIVE, users.activeUntil)
                                                    , q.userIsActive                    )
                .add(users.registeredUser           , q.userIsRegistered                )
                .add(users.supportUser              , q.userIsSupport                   )
                .add(coalesce(groups.groupName, constant("_NULL_"))
                                                    , q.userGroupName                   )
                .add(coalesce(groups.id, constant("_NULL_"))
                                                    , q.userGroupID                     )
                .add(coalesce(usersInGroup.groupManager, constant(0))
                                                    , q.userGroupManager                )
                .build();


        // The deleted checks for memberships, groups, menus and the profile sit in the join
        // conditions rather than in the where clause. If they were moved to the where clause, a
        // user whose only membership is deleted would vanish instead of showing "_NULL_" group
        // columns. A user in two live groups yields two rows, one per membership.
        return this.query()
                .select(selection)
                .from(users)
                .leftJoin(usersInGroup)
                    .on(
                            users.id.eq(usersInGroup.userId)
                                .and(usersInGroup.deleted.isFalse())
                    )
                .leftJoin(groups)
                    .on(
                            groups.id.eq(usersInGroup.groupId)
                                .and(groups.deleted.isFalse())
                        )
                .leftJoin(locations)
                    .on(
                            locations.id.eq(users.locationId)
                    )
                .leftJoin(companies)
                    .on(
                            locations.companyID.eq(companies.id)
                    )
                .leftJoin(menuCompany)
                    .on(
                            companies.menuID.eq(menuCompany.id)
                            .and(menuCompany.deleted.isFalse())
                    )
                .leftJoin(userProfile)
                    .on(
                            users.id.eq(userProfile.userId)
                                .and(userProfile.profileName.eq("WC_MENU_CONFIG"))
                                .and(userProfile.deleted.isFalse())
                    )
                .leftJoin(menuUser)
                    .on(
                            userProfile.value.eq(menuUser.id)
                            .and(menuUser.deleted.isFalse())
                    )
                .where(
                        users.deleted.isFalse()
                )
            ;
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Seven tables are listed. MENUS appears once even though it is joined under two aliases.
        return List.of(
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.LOCATIONS,
                TableSpecification.USER_PROFILE,
                TableSpecification.COMPANIES,
                TableSpecification.USERS,
                TableSpecification.GROUPS,
                TableSpecification.MENUS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // No other view is read by the query.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // These are the two functions called in the select list.
        return List.of(
            ProcedureSpecification.IS_USER_ACTIVE,
            ProcedureSpecification.GET_USER_FULLNAME           
        );
    }
}
