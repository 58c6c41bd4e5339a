/*
 * Declares the PROJECT_WORKFLOW table as typed column fields, built through the QIdTable column
 * builders, and supplies the site counter column, foreign keys, seed rows and indexes that go with
 * it. Each instance, aliased or not, runs the field initializers and so builds its own column
 * objects. The static TABLE is the shared unaliased instance, while foreignKeys makes fresh target
 * table instances on every call. The class carries @Deprecated, so uses of it raise compiler
 * warnings.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * Represents the PROJECT_WORKFLOW table in the DB
 *
 */
@Deprecated
public class QProjectWorkflowTable extends QIdTable<QProjectWorkflowTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "PROJECT_WORKFLOW";
    /**
     * TABLE_NAME is a compile-time constant, so it already holds its value when this static
     * instance's constructor runs during class initialization.
     */
    public static final QProjectWorkflowTable TABLE = new QProjectWorkflowTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    public final ObjectIDColumn workflowID = objectIDColumn("Workflow_ID").build();
    /**
     * Nullable although it takes part in a hard link below, so a row may have no task type at all.
     */
    public final ObjectIDColumn tasktypeID = objectIDColumn("Tasktype_ID").nullable().build();
    /**
     * Copy_Doc_Option and Allow_Manual_Sync default to 0 but stay nullable, so an explicit null
     * can still be stored.
     */
    public final ShortColumn copyDocOption = shortColumn("Copy_Doc_Option").defaultValue(0).nullable().build();
    public final ShortColumn allowManualSync = shortColumn("Allow_Manual_Sync").defaultValue(0).nullable().build();
    public final StringColumn templateName = stringColumn("Template_Name").size(150).nullable().build();
    public final StringColumn orderId = stringColumn("order_id").size(150).nullable().build();
    public final StringColumn suborderId = stringColumn("suborder_id").size(150).nullable().build();
    /**
     * Unlike the other short flags here this one defaults to 1 and is not nullable.
     */
    public final ShortColumn onProjStatusChange = shortColumn("On_Proj_Status_Change").defaultValue(1).build();
    public final ObjectIDColumn docFolderID = objectIDColumn("Doc_Folder_ID").nullable().build();
    public final ShortColumn splitCompanyLocationID = shortColumn("SplitCompanyLocationID").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // Returns the column object of the passed sites instance, so the result carries whatever
        // alias that instance was built with.
        return sites.lastProjectWFConIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // New, unaliased target instances are made on each call instead of reusing their static
        // TABLE objects.
        final QProjectsTable projects = new QProjectsTable();
        final QPushThroughFoldersTable pushThroughFolders = new QPushThroughFoldersTable();
        final QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();
        final QProjectFolderTable projectFolder = new QProjectFolderTable();
        // workflowID points at Push_Through_Folders, not at a table named after workflows, and
        // that table soft-links back to this one.
        return List.of(
                QLink.hardLink(projectID, projects).build(),
                QLink.hardLink(workflowID, pushThroughFolders).build(),
                QLink.hardLink(tasktypeID, wCTaskType).build(),
                QLink.hardLink(docFolderID, projectFolder).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // One non-unique index on projectID serves lookups of all workflow rows of a project.
        return List.of(
                QIndex.builder("projwfconnectionindex").columns(projectID).build()
        );
    }

    /**
     * The alias lets the same table appear more than once in a query, for example in a self-join.
     */
    public QProjectWorkflowTable(final String alias) {
        super(QProjectWorkflowTable.class, alias, TABLE_NAME);
    }

    public QProjectWorkflowTable() {
        super(QProjectWorkflowTable.class, TABLE_NAME);
    }
}
