/*
 * Defines a view that pairs each group not flagged deleted with the user ids of its memberships
 * that are not flagged deleted, one row per membership.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupsUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupsUserMembersQView extends QView {

    @Override
    public QGroupsUserMembersQView getTable() {
        return QGroupsUserMembersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QGroupsUserMembersQView q = getTable();
        final QGroupsTable groups = new QGroupsTable();
        final QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
        final QList selection = list()
                .add(groups.id, q.gID)
                .add(usersInGroup.userId, q.uID)
                .build();
        // The membership deleted filter sits in the left join's ON clause rather than in WHERE. A
        // group whose memberships are all deleted, or that has none, still yields one row with a
        // null uID; for example, group 7 with only deleted memberships gives the single row (7,
        // null). Moving the filter into WHERE would drop such groups entirely, while deleted
        // groups themselves are removed by WHERE.
        return query()
                .select(selection)
                .from(groups)
                .leftJoin(usersInGroup).on(groups.id.eq(usersInGroup.groupId).and(usersInGroup.deleted.isFalse()))
                .where(groups.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.GROUPS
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
