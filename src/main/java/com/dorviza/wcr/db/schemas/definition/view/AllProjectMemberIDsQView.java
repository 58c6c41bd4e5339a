/*
 * Defines a view of (user, project) membership pairs, each marked "G" for membership through a
 * group assigned to the project or "U" for a direct user membership. The group branch skips any
 * pair that also has a non-deleted direct membership. Together with DISTINCT and UNION, this means
 * each pair appears once, with "U" taking precedence over "G".
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QAllProjectMemberIDsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class AllProjectMemberIDsQView  extends QView {

    public AllProjectMemberIDsQView() {
    }

    @Override
    public QAllProjectMemberIDsQView getTable() {
        return QAllProjectMemberIDsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        QAllProjectMemberIDsQView q = getTable();

        QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
        QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();

        // select group members and only those members of groups that aren't also defined as user members

        QList groupMemberSelection = list()
                .add(usersInGroup.userId, q.uID)
                .add(projectGroupMembers.projectId, q.pID)
                .addString("G", q.invitedDirectly)
                .build();

        QList existsSelection = list().add(projectUserMembers.userId).build();
        // This is a correlated subquery that compares against usersInGroup and projectGroupMembers
        // from the enclosing group query. It only works when used inside groupMemberQuery's where
        // clause through doesNotExist. Direct memberships that are marked deleted do not block the
        // group row.
        WCRQuery<?> existsQuery = query().select(existsSelection).from(projectUserMembers)
                .where(projectUserMembers.userId.eq(usersInGroup.userId)
                        .and(projectUserMembers.projectId.eq(projectGroupMembers.projectId))
                        .and(projectUserMembers.deleted.isFalse()));

        // DISTINCT is needed because a user in several groups assigned to the same project would
        // otherwise produce one row per group. Example: a user in groups A and B, both on project
        // P, with no direct membership, yields one row marked "G". Adding a direct membership
        // makes this branch yield nothing for that pair.
        WCRQuery<?> groupMemberQuery = query().select(groupMemberSelection).distinct()
                .from(usersInGroup)
                .join(projectGroupMembers).on(projectGroupMembers.groupId.eq(usersInGroup.groupId))
                .where(usersInGroup.deleted.isFalse()
                        .and(projectGroupMembers.deleted.isFalse())
                        .and(existsQuery.doesNotExist()));

        // select project members

        QList userMemberSelection = list()
                .add(projectUserMembers.userId, q.uID)
                .add(projectUserMembers.projectId, q.pID)
                .addString("U", q.invitedDirectly)
                .build();

        // Selects every non-deleted direct membership. The UNION with the group branch also
        // removes repeated direct rows for the same user and project.
        WCRQuery<?> userMemberQuery = query().select(userMemberSelection).from(projectUserMembers)
                .where(projectUserMembers.deleted.isFalse());


        // union

        return groupMemberQuery.union(userMemberQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.PROJECT_USER_MEMBERS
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
