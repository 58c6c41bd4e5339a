/*
 * Defines a reporting view with one row per specification value recorded on a live task of a live,
 * non-template project. Each row is joined with the attribute the value describes and that
 * attribute's unit. getQuery maps the joined columns onto the generated view table from getTable.
 * tableDependencies names the five tables read, and no views or procedures are needed.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsTaskSpecificationQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class WcReportsTaskSpecificationQView extends QView {

    @Override
    public QWcReportsTaskSpecificationQView getTable() {
        return QWcReportsTaskSpecificationQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsTaskSpecificationQView q = getTable();
        // The task table drives the query, and each task fans out into one row per live
        // specification it holds.
        QProjectWCTasksTable projectWcTasks = new QProjectWCTasksTable();
        QProjectsTable projects = new QProjectsTable();
        // taskSpecID is filled from the specification's attrID rather than from an id of the
        // specification row. Two values for the same attribute on one task would therefore give
        // two rows with equal taskID and taskSpecID.
        QProjectWCTaskSpecificationsTable projectWcTaskSpecifications = new QProjectWCTaskSpecificationsTable();
        QAttributesTable attributes = new QAttributesTable();
        QAttribUnitsTable attribUnits = new QAttribUnitsTable();
        // All four joins are inner, so a specification whose attribute is deleted, or whose
        // attribute has no matching unit row, drops out rather than showing null columns. For
        // example, a task with three live specifications, one of them on a deleted attribute,
        // yields two rows. Deleted specifications and attributes are filtered in their join
        // conditions. Deleted tasks, deleted projects and templates are filtered in the where
        // clause.
        return query()
                .select(list()
                        .add(projectWcTasks.id, q.taskID)
                        .add(projects.id, q.projectID)
                        .add(projectWcTaskSpecifications.attrID, q.taskSpecID)
                        .add(attributes.attributeName, q.taskSpecName)
                        .add(attributes.languageTag, q.taskSpecLanguageTag)
                        .add(projectWcTaskSpecifications.attrValue, q.taskSpecValue)
                        .add(attributes.unitTypeId, q.taskSpecUnitID)
                        .add(attribUnits.attribUnitName, q.taskSpecUnitName)
                        .add(attribUnits.type, q.taskSpecUnitType)
                        .build())
                .from(projectWcTasks)
                .join(projects).on(projectWcTasks.projectID.eq(projects.id))
                .join(projectWcTaskSpecifications).on(projectWcTasks.id.eq(projectWcTaskSpecifications.taskID)
                        .and(projectWcTaskSpecifications.deleted.isFalse()))
                .join(attributes).on(projectWcTaskSpecifications.attrID.eq(attributes.id)
                        .and(attributes.deleted.isFalse()))
                .join(attribUnits).on(attributes.unitTypeId.eq(attribUnits.id))
                .where(projectWcTasks.deleted.isFalse().and(projects.deleted.isFalse())
                        .and(projects.isTemplate.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.ATTRIBUTE_UNITS,
                TableSpecification.PROJECT_WCTASK_SPECIFICATIONS,
                TableSpecification.ATTRIBUTES,
                TableSpecification.PROJECT_TASKS,
                TableSpecification.PROJECTS);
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
