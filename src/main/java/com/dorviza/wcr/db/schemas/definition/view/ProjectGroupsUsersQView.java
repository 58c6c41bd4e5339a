/*
 * Defines a database view that pairs projects with users, built as the union of direct
 * project-user memberships and memberships inherited through project groups. getQuery takes its
 * output columns pID, uID and gID from the generated view table that getTable returns. Both union
 * branches fill those three columns in the same order. tableDependencies names the three tables
 * the query reads, and the view needs no other views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectGroupsUsersQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectGroupsUsersQView extends QView {

    @Override
    public QProjectGroupsUsersQView getTable() {
        return QProjectGroupsUsersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectGroupsUsersQView q = getTable();
        final QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();
        // A direct member has no group, so gID is filled with a null to keep the column count and
        // order equal to the group branch.
        final QList selection_1 = list().add(projectUserMembers.projectId, q.pID).add(projectUserMembers.userId, q.uID)
                .addNull(q.gID).build();
        final WCRQuery<?> select_1 = query()
                .select(selection_1)
                .from(projectUserMembers).where(projectUserMembers.deleted.isFalse());
        final QProjectGroupMembersTable pgm = new QProjectGroupMembersTable("pgm");
        final QUsersInGroupTable uig = new QUsersInGroupTable("uig");
        final QList selection_2 = list().add(pgm.projectId, q.pID).add(uig.userId, q.uID).add(pgm.groupId, q.gID)
                .build();
        // The user-in-group deleted check sits in the join condition rather than the where clause.
        // A group whose users are all deleted still yields one row with a null uID instead of
        // vanishing.
        final WCRQuery<?> select_2 = query()
                .select(selection_2)
                .from(pgm).leftJoin(uig).on(pgm.groupId.eq(uig.groupId).and(uig.deleted.isFalse()))
                .where(pgm.deleted.isFalse());
        // Under SQL UNION semantics identical rows collapse into one. Rows from the group branch
        // carry a non-null gID, so a user who is both a direct and a group member appears once in
        // each form.
        return select_1.union(select_2);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_GROUP_MEMBERS, TableSpecification.USERS_IN_GROUP,
                TableSpecification.PROJECT_USER_MEMBERS);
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
