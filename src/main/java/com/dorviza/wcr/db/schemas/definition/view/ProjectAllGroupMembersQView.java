/*
 * Defines a view listing each non-deleted group membership of each non-deleted project, along with
 * the project's template flag. getQuery pairs the two tables, getTable supplies the target
 * columns, and the dependency methods name the two tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectAllGroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectAllGroupMembersQView extends QView {

    @Override
    public QProjectAllGroupMembersQView getTable() {
        return QProjectAllGroupMembersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectAllGroupMembersQView q = getTable();
        QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        QProjectsTable projects = new QProjectsTable();

        // Only the project id, template flag and group id are exposed, so the membership's own id
        // and other columns are not available from this view.
        QList selection =
                list()
                        .add(projectGroupMembers.projectId, q.pID)
                        .add(projects.isTemplate, q.pIsTemplate)
                        .add(projectGroupMembers.groupId, q.gID)
                        .build();


        // Listing both tables in from and matching projectId to the project id in WHERE acts as an
        // inner join. A membership whose project is deleted or absent yields no row, and a live
        // membership yields one row per matching live project. Deleted memberships are excluded as
        // well, so every row has live parts on both sides.
        return query()
                .select(selection)
                .from(projects, projectGroupMembers)
                .where(projects.deleted.isFalse()
                        .and(projectGroupMembers.deleted.isFalse())
                        .and(projectGroupMembers.projectId.eq(projects.id)));
    }

    /**
     * Names the two tables that getQuery reads; there are no views or procedures to report.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.PROJECTS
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
