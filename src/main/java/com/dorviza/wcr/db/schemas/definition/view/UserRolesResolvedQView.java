package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserRolesResolvedQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.QList;
import com.querydsl.sql.ColumnMetadata;

import java.util.Collections;
import java.util.List;

/**
 * This view resolves all roles from UserRoles table and GroupRoles table into one table. Resulting view are User roles specified with boolean (bit) values
 * and all users with at least one role are in the view.
 */
public class UserRolesResolvedQView extends QView {

    /**
     * Returns the generated view metadata whose columns are the targets of the selection built in
     * getQuery.
     */
    @Override
    public QUserRolesResolvedQView getTable() {
        return QUserRolesResolvedQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QUserRolesResolvedQView q = getTable();

        // definition of WITH part of statement
        final WithPrecalcCTE wPrecalcCTE = new WithPrecalcCTE();

        // selection part of outer select
        final QList selection =
                list()
                .add(wPrecalcCTE.userID, q.urrUserID)
                // resolve boolean ADMIN role (resulting value is max of 1 or 0, so it is true in case preliminary role table have at least one ADMIN record)
                .add(max(caseBuilder().when(wPrecalcCTE.roleID.eq("00001_0000000001")).then(constant(1)).otherwise(constant(0))), q.urrIsAdmin)
                // resolve boolean PROJECT_MANAGER role (resulting value is max of 1 or 0, so it is true in case preliminary role table have at least one PROJECT_MANAGER record)
                .add(max(caseBuilder().when(wPrecalcCTE.roleID.eq("00001_0000000002")).then(constant(1)).otherwise(constant(0))), q.urrIsProjectManager)
                // resolve boolean PROJECT_CREATOR role (resulting value is max of 1 or 0, so it is true in case preliminary role table have at least one PROJECT_CREATOR record)
                .add(max(caseBuilder().when(wPrecalcCTE.roleID.eq("00001_0000000003")).then(constant(1)).otherwise(constant(0))), q.urrIsProjectCreator)
                .build();

        // roles select from user-roles table
        final QUserRolesTable userRoles = new QUserRolesTable();
        // The aliases "userID" and "roleID" must match the column names declared in
        // WithPrecalcCTE, because the outer select reads the CTE through those columns. Both
        // branches of the union must yield the same two columns in the same order.
        final WCRQuery<?> userRolesSelect = query().select(list().add(userRoles.userId, "userID").add(userRoles.roleId, "roleID").build())
                                                   .from(userRoles)
                                                   .where(userRoles.deleted.isFalse());
        // roles select from group roles resolved on user level - connecting Users_In_groups table (all non deleted group members) with group roles
        final QUsersInGroupTable usersInGroup = new QUsersInGroupTable("Users_In_Group");
        final QGroupRolesTable groupRoles = new QGroupRolesTable();
        // A user inherits every non-deleted role of every group they are a non-deleted member of.
        // Membership and group-role rows are filtered separately, so a deleted row on either side
        // drops that pair.
        final WCRQuery<?> groupRolesSelect = query().select(list().add(usersInGroup.userId, "userID").add(groupRoles.roleId, "roleID").build())
                                                    .from(groupRoles)
                                                    .join(usersInGroup).on(groupRoles.groupId.eq(usersInGroup.groupId))
                                                    .where(usersInGroup.deleted.isFalse().and(groupRoles.deleted.isFalse()));

        // UNION ALL keeps duplicate (user, role) rows. These do no harm because the outer query
        // takes the max per user. For example, a user who holds ADMIN directly and through two
        // groups gives three CTE rows, and urrIsAdmin is still 1. Grouping by userID yields one
        // row per user. Users with no non-deleted role from either source do not appear at all.
        return query().with(alias(WithPrecalcCTE.TABLE_NAME), userRolesSelect.unionAll(groupRolesSelect))
                      .select(selection)
                      .from(wPrecalcCTE)
                      .groupBy(wPrecalcCTE.userID);
    }

    /**
     * Representation of temporal CTE table used in WITH statement preliminary defining roles assigned to user from his user role assignments and from user role inherited from his group role assignments.
     */
    public final class WithPrecalcCTE extends WRelationalPath<WithPrecalcCTE> {
        private static final long serialVersionUID = 1L;
        /**
         * The same name is used as the WITH alias in getQuery and as this path's table, so the
         * outer FROM resolves to the CTE.
         */
        private static final String TABLE_NAME = "precalcCTE";
        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn roleID = createObjectIDColumn(ColumnMetadata.named("roleID"));

        /**
         * Creates the CTE path under an explicit variable name.
         */
        public WithPrecalcCTE(String variable) {
            super(WithPrecalcCTE.class, variable, TABLE_NAME);
        }

        /**
         * Creates the CTE path under the default variable of TABLE_NAME.
         */
        public WithPrecalcCTE() {
            super(WithPrecalcCTE.class, TABLE_NAME);
        }

    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // These are the three tables read by the two branches of the CTE.
        return List.of(TableSpecification.USERS_IN_GROUP, TableSpecification.USER_ROLES, TableSpecification.GROUP_ROLES);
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
