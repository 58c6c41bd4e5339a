/*
 * Defines the Project_WCTask_Specifications table, storing an attribute's value for a task in a
 * project in a text column, a binary column or both, next to a Uses_XML_Value flag. Its hooks
 * return the sites-table counter column, three hard links, no seed rows and three indexes.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectWCTaskSpecificationsTable extends QIdTable<QProjectWCTaskSpecificationsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_WCTask_Specifications";
    public static final QProjectWCTaskSpecificationsTable TABLE = new QProjectWCTaskSpecificationsTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    public final ObjectIDColumn taskID = objectIDColumn("Task_ID").build();
    public final ObjectIDColumn attrID = objectIDColumn("Attr_ID").build();
    public final TextColumn attrValue = textColumn("Attr_Value").nullable().build();
    /**
     * Both value columns are nullable, and nothing here ties usesXMLValue to which of them is
     * filled.
     */
    public final BinaryColumn attrValueXML = binaryColumn("Attr_Value_XML").nullable().build();
    public final BooleanColumn usesXMLValue = booleanColumn("Uses_XML_Value").description("Unexpected database column type: bit").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastProjWcTaskSpecIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // The three links each target a different table: projects, project tasks and attributes.
        final QProjectsTable projectsTable = new QProjectsTable();
        final QProjectWCTasksTable projectwcTasksTable = new QProjectWCTasksTable();
        final QAttributesTable attributesTable = new QAttributesTable();
        return List.of(
            QLink.hardLink(projectID, projectsTable).build(),
            QLink.hardLink(taskID, projectwcTasksTable).build(),
            QLink.hardLink(attrID, attributesTable).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The unique index allows one value per project, task and attribute. Because that index
        // leads with projectID, projwctaskspec_tid_aid_idx covers lookups by task and attribute
        // that give no project.
        return List.of(
            QIndex.builder("projwctaskspecdeletedindex").columns(deleted).build(),
            QIndex.builder("projwctaskspecindex").columns(projectID, taskID, attrID).unique().build(),
            QIndex.builder("projwctaskspec_tid_aid_idx").columns(taskID, attrID).build()
        );
    }

    /**
     * Builds an instance under the given alias; the no-alias form below is the one used for TABLE.
     */
    public QProjectWCTaskSpecificationsTable(String tableAlias) {
        super(QProjectWCTaskSpecificationsTable.class, tableAlias, TABLE_NAME);
    }

    public QProjectWCTaskSpecificationsTable() {
        super(QProjectWCTaskSpecificationsTable.class, TABLE_NAME);
    }

}
