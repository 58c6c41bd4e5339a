/*
 * Defines a reporting view with one row for each pairing of a live, non-template project with a
 * characteristic linked to it, giving the project id, characteristic id and characteristic name.
 * getQuery builds the select from three tables and pairs each source column with a column of the
 * generated view table that getTable returns. The dependency overrides name those three tables and
 * no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsProjectCharQView;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class WcReportsProjectCharQView extends QView {

    @Override
    public QWcReportsProjectCharQView getTable() {
        return QWcReportsProjectCharQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsProjectCharQView q = getTable();
        QProjectsTable projects = new QProjectsTable();
        QCharacteristicsTable characteristics = new QCharacteristicsTable();
        QProjectCharacteristicsTable projectCharacteristics = new QProjectCharacteristicsTable();
        // Both joins are inner joins. A project with no live characteristic link yields no row,
        // and a project with three such links yields three rows. Links flagged deleted are dropped
        // in the join condition, while deleted projects and templates are dropped by the where
        // clause.
        return query()
                .select(list()
                        .add(projects.id, q.projectID)
                        .add(characteristics.id, q.projectCharID)
                        .add(characteristics.charName, q.projectCharName)
                        .build())
                .from(projects)
                .join(projectCharacteristics).on(projectCharacteristics.projectId.eq(projects.id)
                        .and(projectCharacteristics.deleted.isFalse()))
                .join(characteristics).on(projectCharacteristics.charId.eq(characteristics.id))
                .where(projects.deleted.isFalse().and(projects.isTemplate.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECTS,
                TableSpecification.CHARACTERISTICS,
                TableSpecification.PROJECT_CHARACTERISTICS);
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
