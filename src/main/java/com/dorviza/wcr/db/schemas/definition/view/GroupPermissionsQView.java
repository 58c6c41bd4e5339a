/*
 * Defines a database view of project group permission rows joined to their group, plus one column
 * computed by a stored procedure. getQuery selects the permission columns, the IS_ADMIN_GROUP
 * result for the row's group id and four group columns into the generated QGroupPermissionsQView
 * type. The dependency methods report the two tables and the one procedure that query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupPermissionsQView extends QView {

    @Override
    public QGroupPermissionsQView getTable() {
        return QGroupPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QGroupPermissionsQView q = getTable();
        final QProjectGroupPermissionsTable projectGroupPermissions = new QProjectGroupPermissionsTable();
        final QGroupsTable groups = new QGroupsTable();
        // The permission columns are copied one to one under the pr prefix. prIsAdmin is not a
        // stored column: each row computes it by calling IS_ADMIN_GROUP with the permission's
        // group id, which is why procedureDependencies has to list that procedure.
        final QList selection = list()
                .add(projectGroupPermissions.id, q.prID)
                .add(projectGroupPermissions.deleted, q.prDeleted)
                .add(projectGroupPermissions.lastModified, q.prLastModified)
                .add(projectGroupPermissions.groupMemberId, q.prMemberID)
                .add(projectGroupPermissions.projectId, q.prProjectID)
                .add(projectGroupPermissions.groupId, q.prGroupID)
                .add(projectGroupPermissions.v, q.prV)
                .add(projectGroupPermissions.a, q.prA)
                .add(projectGroupPermissions.u, q.prU)
                .add(projectGroupPermissions.d, q.prD)
                .add(projectGroupPermissions.cH, q.prCH)
                .add(projectGroupPermissions.sA, q.prSA)
                .add(projectGroupPermissions.dL, q.prDL)
                .add(projectGroupPermissions.t, q.prT)
                .add(projectGroupPermissions.cA, q.prCA)
                .add(projectGroupPermissions.cB, q.prCB)
                .add(intFunction(ProcedureSpecification.IS_ADMIN_GROUP, projectGroupPermissions.groupId), q.prIsAdmin)
                .add(groups.id, q.gID)
                .add(groups.deleted, q.gDeleted)
                .add(groups.lastModified, q.gLastModified)
                .add(groups.groupName, q.gGroupName)
                .build();
        // The inner join leaves out permissions whose group id matches no group, and groups with
        // no permission rows. Neither table is filtered on its deleted flag, so deleted rows are
        // returned and show up in prDeleted and gDeleted.
        return query()
                .select(selection)
                .from(groups)
                .join(projectGroupPermissions).on(groups.id.eq(projectGroupPermissions.groupId));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.GROUPS,
                TableSpecification.PROJECT_GROUP_PERMISSIONS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * Must stay in step with the intFunction call in getQuery; without IS_ADMIN_GROUP here the
     * view's query would use a procedure it does not declare.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return List.of(ProcedureSpecification.IS_ADMIN_GROUP);
    }

}
