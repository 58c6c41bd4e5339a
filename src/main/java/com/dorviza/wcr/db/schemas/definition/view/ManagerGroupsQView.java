/*
 * Builds the SQL for a view that lists the id and name of groups with at least one qualifying
 * member. getQuery starts from groups, inner-joins non-deleted memberships, then joins users who
 * are not deleted and whose activeUntil is null or later than getDate(). It then left-joins the
 * two extra membership and role tests, and the where clause keeps a row when either left join
 * found a match.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QManagerGroupsQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ManagerGroupsQView extends QView {

    @Override
    public QManagerGroupsQView getTable() {
        return QManagerGroupsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QManagerGroupsQView qManagerGroups = getTable();

        final QGroupsTable qGroups = new QGroupsTable();

        // Each pair maps a groups column onto the matching column of the view table from getTable,
        // so the view exposes only id and groupName.
        final QList qManagerGroupsListSelection = list().
            add(qGroups.id, qManagerGroups.id).
            add(qGroups.groupName, qManagerGroups.groupName).build();

        // The explicit alias keeps this join apart from the second join on the same membership
        // table below, which gets its own alias, as SQL requires when one table is joined twice.
        final QUsersInGroupTable qUsersInGroup = new QUsersInGroupTable("Users_In_Group");

        final QUsersTable qUsers = new QUsersTable("Users");

        // This second instance is used only to test membership in group "00001_0000000001". It
        // ignores deleted memberships.
        final QUsersInGroupTable qHasAdminGroupMembers = new QUsersInGroupTable("hasAdminGroupMembers");

        // The left joins can yield several rows per group, one per member and per matching role
        // row, and the final groupBy on id and name folds them into one row per group. Example: a
        // group whose only qualifying member holds both listed roles, and who is not in the admin
        // group, gives two joined rows that pass the filter and one output row.
        final QUserRolesTable qUserRoles = new QUserRolesTable();

        // groups with at least one active member who is in the admin group or holds one of the given roles
        return query().
            select(qManagerGroupsListSelection).
            from(qGroups).
            join(qUsersInGroup).on(
                qGroups.id.eq(qUsersInGroup.groupId)
                    .and(qUsersInGroup.deleted.isFalse())).
            join(qUsers).on(qUsers.id.eq(qUsersInGroup.userId)
                .and(qUsers.deleted.isFalse())
                .and(qUsers.activeUntil.isNull()
                    .or(getDate().lt(qUsers.activeUntil)))).
            leftJoin(qHasAdminGroupMembers).on(
                qHasAdminGroupMembers.userId.eq(qUsers.id)
                    .and(qHasAdminGroupMembers.groupId.eq("00001_0000000001"))
                    .and(qHasAdminGroupMembers.deleted.isFalse())).
            leftJoin(qUserRoles).on(
                qUsers.id.eq(qUserRoles.userId)
                .and(qUserRoles.roleId.eq("00001_0000000002")
                    .or(qUserRoles.roleId.eq("00001_0000000001")))
                .and(qUserRoles.deleted.isFalse())).
            where(qHasAdminGroupMembers.userId
                .isNull().not()
                .or(qUserRoles.userId.isNull().not())).
            groupBy(qGroups.id, qGroups.groupName);
    }

    /**
     * One entry per table the query reads: memberships, users, groups and user roles. No views or
     * procedures are used, so the two lists below are empty.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.USERS_IN_GROUP,
            TableSpecification.USERS,
            TableSpecification.GROUPS,
            TableSpecification.USER_ROLES);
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
