/*
 * Defines a database view of project task group permission rows joined to their group, with a
 * per-row admin flag computed by a stored procedure. getQuery selects the task permission columns,
 * the IS_ADMIN_GROUP result for each row's group id and four group columns into the generated
 * QGroupTaskPermissionsQView type. The dependency methods report the two tables and the procedure
 * it reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupTaskPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskGroupPermissionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupTaskPermissionsQView extends QView {

    @Override
    public QGroupTaskPermissionsQView getTable() {
        return QGroupTaskPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QGroupTaskPermissionsQView q = getTable();
        final QProjectTaskGroupPermissionsTable projectTaskGroupPermissions = new QProjectTaskGroupPermissionsTable();
        final QGroupsTable groups = new QGroupsTable();
        // Source columns map under the prt and g prefixes. prtIsAdmin is computed rather than
        // read: IS_ADMIN_GROUP is called with the row's group id for every row returned.
        final QList selection = list()
                .add(projectTaskGroupPermissions.id, q.prtID)
                .add(projectTaskGroupPermissions.deleted, q.prtDeleted)
                .add(projectTaskGroupPermissions.lastModified, q.prtLastModified)
                .add(projectTaskGroupPermissions.groupMemberId, q.prtGroupMemberID)
                .add(projectTaskGroupPermissions.projectId, q.prtProjectID)
                .add(projectTaskGroupPermissions.groupId, q.prtGroupID)
                .add(projectTaskGroupPermissions.step, q.prtStep)
                .add(projectTaskGroupPermissions.templateStep, q.prtTemplateStep)
                .add(projectTaskGroupPermissions.fTP, q.prtFTP)
                .add(projectTaskGroupPermissions.deliverable, q.prtDeliverable)
                .add(intFunction(ProcedureSpecification.IS_ADMIN_GROUP, projectTaskGroupPermissions.groupId), q.prtIsAdmin)
                .add(groups.id, q.gID)
                .add(groups.deleted, q.gDeleted)
                .add(groups.lastModified, q.gLastModified)
                .add(groups.groupName, q.gGroupName)
                .build();
        // This inner join keeps only task permissions whose group id matches a group row. No
        // deleted filter is applied to either table, so the deleted flags are passed through in
        // prtDeleted and gDeleted.
        return query()
                .select(selection)
                .from(groups)
                .join(projectTaskGroupPermissions).on(groups.id.eq(projectTaskGroupPermissions.groupId));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.GROUPS,
                TableSpecification.PROJECT_TASK_GROUP_PERMISSIONS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * Lists the procedure called through intFunction in getQuery; keep the two in step.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return List.of(ProcedureSpecification.IS_ADMIN_GROUP);
    }

}
