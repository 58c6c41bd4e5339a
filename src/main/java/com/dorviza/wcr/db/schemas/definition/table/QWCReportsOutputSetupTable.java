/*
 * Describes the WC_Reports_Output_Setup table, where each row is a named output configuration
 * attached to one report. A row holds a file name, format and type codes, optional project and
 * folder targets, a binary parameter blob and a viewability flag. foreignKeys declares hard links
 * from the report, project and folder columns. indices makes the name unique only within a report.
 * getSiteIndex maps the table to its own counter column on the sites table, and no default rows
 * are supplied.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCReportsOutputSetupTable extends QIdTable<QWCReportsOutputSetupTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WC_Reports_Output_Setup";
    public static final QWCReportsOutputSetupTable TABLE = new QWCReportsOutputSetupTable();

    /**
     * Up to 120 characters; the index below makes this name unique only within one reportID.
     */
    public final StringColumn name = stringColumn("Name").size(120)
            .build();

    /**
     * type and format are short codes that default to 0 when no value is given; their meanings are
     * not defined here.
     */
    public final ShortColumn type = shortColumn("Type")
            .defaultValue(0)
            .build();

    public final ObjectIDColumn reportID = objectIDColumn("Report_ID")
            .build();

    public final StringColumn fileName = stringColumn("File_Name").size(256)
            .build();

    public final ShortColumn format = shortColumn("Format")
            .defaultValue(0)
            .build();

    /**
     * projectID and folderID are nullable yet both are hard links, so a row can exist without a
     * project or folder target.
     */
    public final ObjectIDColumn projectID = objectIDColumn("Project_ID")
            .nullable()
            .build();

    public final ObjectIDColumn folderID = objectIDColumn("Folder_ID")
            .nullable()
            .build();

    /**
     * Declared as binary rather than string, so the XML parameters are kept as raw bytes.
     */
    public final BinaryColumn paramsXml = binaryColumn("Params_Xml")
            .nullable()
            .build();

    /**
     * Capped at two characters and nullable.
     */
    public final StringColumn language = stringColumn("Language").size(2)
            .nullable()
            .build();

    public final StringColumn folderName = stringColumn("Folder_Name").size(50)
            .nullable()
            .build();

    /**
     * Declared without nullable() and without a default value, unlike the short columns above.
     */
    public final BooleanColumn makeViewable = booleanColumn("Make_Viewable").build();

    /** @noinspection SameParameterValue*/
    public QWCReportsOutputSetupTable(String alias) {
        super(QWCReportsOutputSetupTable.class, alias, TABLE_NAME);
    }

    public QWCReportsOutputSetupTable() {
        super(QWCReportsOutputSetupTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcReportOutputSetupIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QWCReportsTable reportsTable = new QWCReportsTable();
        QProjectsTable projectsTable = new QProjectsTable();
        QProjectFolderTable projectFolderTable = new QProjectFolderTable();

        return List.of(
                QLink.hardLink(reportID, reportsTable).build(),
                QLink.hardLink(projectID, projectsTable).build(),
                QLink.hardLink(folderID, projectFolderTable).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Two reports may each have an output named "Daily", but one report cannot have two
        // outputs with that name.
        return List.of(
                QIndex.builder("wcreportsoutputsetupcheckindex")
                        .columns(reportID, name)
                        .unique()
                        .build()
        );
    }
}
