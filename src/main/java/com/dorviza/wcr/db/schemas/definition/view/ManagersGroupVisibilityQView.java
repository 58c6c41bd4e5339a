/*
 * Builds a view that joins each manager group visibility row to its user and group, exposing user
 * names, group name, visType and isRole. Rows are kept only when both the user and the group are
 * not deleted; the visibility row's own deleted flag is passed through as a column. Grouping by
 * every selected column except id, with max(id), returns one row per distinct combination.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QManagersGroupVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QManagersGroupVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ManagersGroupVisibilityQView extends QView {

    @Override
    public QManagersGroupVisibilityQView getTable() {
        return QManagersGroupVisibilityQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QManagersGroupVisibilityQView qManagersGroupVisibility = getTable();

        final QManagersGroupVisibilityTable qManagersGroupVisibilityTable = new QManagersGroupVisibilityTable();

        final QUsersTable qUsers = new QUsersTable();

        final QGroupsTable qGroups = new QGroupsTable();

        // add pairs a source expression with the view column of the same meaning. max(id) is the
        // only aggregate, which is why every other listed source appears in the groupBy below.
        final QList managersGroupVisibilityListSelection = list().
            add(max(qManagersGroupVisibilityTable.id), qManagersGroupVisibility.id).
            add(qManagersGroupVisibilityTable.deleted, qManagersGroupVisibility.deleted).
            add(qManagersGroupVisibilityTable.lastModified, qManagersGroupVisibility.lastModified).
            add(qUsers.userName, qManagersGroupVisibility.username).
            add(qUsers.lastName, qManagersGroupVisibility.lastname).
            add(qUsers.firstName, qManagersGroupVisibility.firstname).
            add(qGroups.groupName, qManagersGroupVisibility.groupname).
            add(qGroups.visType, qManagersGroupVisibility.visType).
            add(qGroups.isRole, qManagersGroupVisibility.isRole).
            add(qManagersGroupVisibilityTable.userID, qManagersGroupVisibility.userID).
            add(qManagersGroupVisibilityTable.groupID, qManagersGroupVisibility.groupID).build();

        // Both joins are inner, so a visibility row whose userID or groupID matches no row is
        // dropped. Example: rows 4 and 6 with the same user, group, deleted flag and lastModified
        // give one output row with id 6, while a row that differs only in lastModified stays
        // separate.
        return query().select(managersGroupVisibilityListSelection).
                from(qManagersGroupVisibilityTable).
                    join(qUsers).
                    on(qManagersGroupVisibilityTable.userID.eq(qUsers.id)).
                    join(qGroups).
                    on(qManagersGroupVisibilityTable.groupID.eq(qGroups.id)).
                where(qUsers.deleted.isFalse().
                    and(qGroups.deleted.isFalse())).
                groupBy(
                    qUsers.userName,
                    qUsers.lastName,
                    qUsers.firstName,
                    qGroups.groupName,
                    qGroups.visType,
                    qGroups.isRole,
                    qManagersGroupVisibilityTable.userID,
                    qManagersGroupVisibilityTable.groupID,
                    qManagersGroupVisibilityTable.deleted,
                    qManagersGroupVisibilityTable.lastModified);
    }

    /**
     * These are exactly the three tables the query joins; the view reads no other view or
     * procedure.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.MANAGERS_GROUP_VISIBILITY,
            TableSpecification.USERS,
            TableSpecification.GROUPS);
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
