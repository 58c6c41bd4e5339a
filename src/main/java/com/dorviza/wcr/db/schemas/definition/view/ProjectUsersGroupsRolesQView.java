/*
 * Builds a view of project, user, role-or-group and assignedToGroup rows gathered from five
 * selects. These are direct user memberships with a role, group-member rows that name an
 * individual assignee, every user of a group assigned to a project, those same users under the
 * role given to the group, and the users of a managing group that the IS_PROJECT_MGR procedure
 * accepts. The string flag is "0" for the first two sources and "1" for the three that expand a
 * group through users-in-group. The dependency methods report the four tables and the one
 * procedure the query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsersGroupsRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectUsersGroupsRolesQView extends QView {

    @Override
    public QProjectUsersGroupsRolesQView getTable() {
        return QProjectUsersGroupsRolesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectUsersGroupsRolesQView q = getTable();
        QProjectUserMembersTable pum = new QProjectUserMembersTable("pum");

        // Deleted and role-less memberships are skipped, and distinct collapses repeated project,
        // user and role combinations.
        WCRQuery<?> s1 = this.query()
                .select(list().add(pum.projectId, q.pID)
                        .add(pum.userId, q.uID)
                        .add(pum.roleID, q.gID)
                        .addString("0", q.assignedToGroup).build())
                .distinct()
                .from(pum).where(pum.deleted.isFalse().and(pum.roleID.isNotNull()));

        QProjectGroupMembersTable pgm = new QProjectGroupMembersTable("pgm");

        WCRQuery<?> s2 = this.query()
                .select(list().add(pgm.projectId, q.pID)
                        .add(pgm.assigneeID, q.uID)
                        .add(pgm.roleID, q.gID)
                        .addString("0", q.assignedToGroup).build())
                .from(pgm)
                .where(pgm.roleID.isNotNull().and(pgm.assigneeID.isNotNull()).and(pgm.deleted.isFalse()));

        // In s3 the gID column holds the group id, not a role, for each non-deleted user of each
        // non-deleted project group row, whatever its roleID.
        QProjectGroupMembersTable pgm1 = new QProjectGroupMembersTable("pgm");
        QUsersInGroupTable uig1 = new QUsersInGroupTable("uig");

        WCRQuery<?> s3 = this
                .query().select(list().add(pgm1.projectId, q.pID)
                        .add(uig1.userId, q.uID)
                        .add(pgm1.groupId, q.gID)
                        .addString("1", q.assignedToGroup).build())
                .from(pgm1)
                .join(uig1).on(uig1.deleted.isFalse().and(uig1.groupId.eq(pgm1.groupId)))
                .where(pgm1.deleted.isFalse());

        // s4 reuses the pgm alias and covers only rows that have a role but no individual
        // assignee, giving every active member of that group the row's role.
        QProjectGroupMembersTable pgm2 = pgm1;
        QUsersInGroupTable uig2 = new QUsersInGroupTable("uig");

        WCRQuery<?> s4 = this
                .query().select(list().add(pgm2.projectId, q.pID)
                        .add(uig2.userId, q.uID)
                        .add(pgm2.roleID, q.gID)
                        .addString("1", q.assignedToGroup).build())
                .from(pgm2)
                .join(uig2).on(uig2.deleted.isFalse().and(uig2.groupId.eq(pgm2.groupId)))
                .where(pgm2.deleted.isFalse().and(pgm2.roleID.isNotNull()).and(pgm2.assigneeID.isNull()));


        QProjectsTable prj = new QProjectsTable("project");
        QUsersInGroupTable uig3 = new QUsersInGroupTable("uig");

        // s5 only takes projects whose groupPM is true and whose managerId is a group id. It calls
        // the procedure for each candidate user, and a result above 0 admits that user, so the
        // project yields one row per qualifying member of its managing group.
        WCRQuery<?> s5 = this
                .query().select(list().add(prj.id, q.pID)
                        .add(uig3.userId, q.uID)
                        .add(uig3.groupId, q.gID)
                        .addString("1", q.assignedToGroup).build())
                .from(prj)
                .join(uig3).on(prj.managerId.eq(uig3.groupId)
                        .and(uig3.deleted.isFalse())
                        .and(prj.groupPM.isTrue())
                        .and(intFunction(ProcedureSpecification.IS_PROJECT_MGR, uig3.userId).gt(0)));

        return s1.union(s2).unionAll(s3).union(s4).union(s5);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.PROJECT_USER_MEMBERS,
                TableSpecification.PROJECTS

        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Listed because s5 calls IS_PROJECT_MGR through intFunction.
        return List.of(
                ProcedureSpecification.IS_PROJECT_MGR
        );
    }
}
