/*
 * Defines a view that expands each role assignment on a project group membership to the other
 * users of that group, giving one row per user who holds the role indirectly through group
 * membership.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QIndirectRoleAssignmentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class IndirectRoleAssignmentsQView extends QView {

    @Override
    public QIndirectRoleAssignmentsQView getTable() {
        return QIndirectRoleAssignmentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QIndirectRoleAssignmentsQView q = getTable();
        // Explicit aliases "pgm" and "uig" name the two tables in the generated SQL.
        final QProjectGroupMembersTable pgm = new QProjectGroupMembersTable("pgm");
        final QUsersInGroupTable uig = new QUsersInGroupTable("uig");
        final QList selection = list()
                .add(pgm.projectId, q.pID)
                .add(pgm.roleID, q.rgID)
                .add(uig.groupId, q.gID)
                .add(pgm.assigneeID, q.assigneeID)
                .add(uig.userId, q.indirectAssigneeUserID)
                .build();
        // The ON clause pairs each membership with every live user of its group except the direct
        // assignee. For example, a membership for project 5, group 3, role 9 and assignee 11,
        // where group 3 holds users 11, 12 and 13, gives rows for 12 and 13 only. The WHERE keeps
        // only memberships that are not deleted and have both a role and an assignee. Because
        // assigneeID is never null, the ne comparison is never left unknown by a null assignee.
        return query()
                .select(selection)
                .from(pgm)
                .join(uig).on(uig.groupId.eq(pgm.groupId).and(uig.userId.ne(pgm.assigneeID)).and(uig.deleted.isFalse()))
                .where(pgm.roleID.isNotNull().and(pgm.assigneeID.isNotNull()).and(pgm.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.USERS_IN_GROUP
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
