/*
 * Builds a view of (user, project, group) triples for users who reach a project through a group.
 * Each non-deleted group membership is joined to the non-deleted project links of that group.
 * Users who already hold a non-deleted direct membership in that project are removed by a
 * correlated NOT EXISTS. The dependency list names the three membership tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUserGroupIDsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectUserGroupIDsQView extends QView {

    @Override
    public QProjectUserGroupIDsQView getTable() {
        return QProjectUserGroupIDsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectUserGroupIDsQView q = getTable();
        QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
        QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();
        // Users that are already direct members of the project
        WCRQuery<String> memberSubquery =
            query()
                .select(projectUserMembers.userId)
                .from(projectUserMembers)
                .where(
                    projectUserMembers.userId.eq(usersInGroup.userId)
                        .and(projectUserMembers.projectId.eq(projectGroupMembers.projectId))
                        .and(projectUserMembers.deleted.isFalse())
                );
        // uID and pID identify the user and project, while gID names the group through which that
        // user reaches the project.
        QList selection = list()
            .add(usersInGroup.userId, q.uID)
            .add(projectGroupMembers.projectId, q.pID)
            .add(projectGroupMembers.groupId, q.gID)
            .build();
        // distinct collapses repeated triples, for example when a group is linked to the same
        // project by two non-deleted rows. A user in two groups of one project still yields two
        // rows, one per gID. The NOT EXISTS is correlated on both the user and the project, so a
        // direct member of project P is dropped for P only. A deleted direct membership does not
        // exclude the user.
        return query()
            .select(selection)
            .distinct()
            .from(usersInGroup)
            .join(projectGroupMembers).on(projectGroupMembers.groupId.eq(usersInGroup.groupId))
            .where(
                usersInGroup.deleted.isFalse()
                    .and(projectGroupMembers.deleted.isFalse())
                    .and(memberSubquery.doesNotExist())
            );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_GROUP_MEMBERS, TableSpecification.USERS_IN_GROUP, TableSpecification.PROJECT_USER_MEMBERS);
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
