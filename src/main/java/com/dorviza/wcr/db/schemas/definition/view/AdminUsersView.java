/*
 * Defines a view of user IDs that hold one fixed role, either assigned to the user directly or
 * inherited through a group the user belongs to. getQuery unions a select over user roles with a
 * select joining group membership to group roles. Only the uID column is produced.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QAdminUsersView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class AdminUsersView extends QView {

    @Override
    public QAdminUsersView getTable() {
        return QAdminUsersView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QAdminUsersView q = getTable();

        final QUserRolesTable userRoles = new QUserRolesTable();
        final QList userRoleSelection = list()
                .add(userRoles.userId, q.uID)
                .build();
        // This branch covers direct assignment: user role rows with the fixed role ID that are not
        // deleted. The same literal is repeated in groupRoleQuery, and the two must stay equal for
        // both branches to select the same role.
        WCRQuery<?> userRoleQuery = query().select(userRoleSelection)
                .from(userRoles).where(
                        userRoles.roleId.eq("00001_0000000001")
                                .and(userRoles.deleted.isFalse()));

        final QUsersInGroupTable uig = new QUsersInGroupTable("uig");
        final QList groupRoleSelection = list()
                .add(uig.userId, q.uID)
                .build();
        final QGroupRolesTable gp = new QGroupRolesTable("gp");
        // This branch covers the group path: each non-deleted membership row whose group has a
        // non-deleted grant of the role yields that member's user ID. The users table is not
        // joined, so the IDs come straight from the membership rows.
        WCRQuery<?> groupRoleQuery = query().select(groupRoleSelection)
                .from(uig).join(gp).on(uig.groupId.eq(gp.groupId)).where(
                        gp.roleId.eq("00001_0000000001")
                                .and(gp.deleted.isFalse())
                                .and(uig.deleted.isFalse()));

        // UNION, unlike UNION ALL, collapses repeats. Example: a user in two groups that both hold
        // the role, who also has a direct grant, yields three source rows but one output row.
        return userRoleQuery.union(groupRoleQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.USER_ROLES,
                TableSpecification.GROUP_ROLES
        );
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
