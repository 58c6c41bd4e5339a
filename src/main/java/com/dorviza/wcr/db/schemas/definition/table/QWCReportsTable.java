/*
 * Describes the WC_Reports table: a report's name, optional description, page name, creator,
 * format and type codes, and an optional binary definition. The creator column is declared as a
 * hard link to the users table. A unique index on the report name means no two reports share a
 * name. The output setup and group permission tables link back to this one through their Report_ID
 * columns.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCReportsTable extends QIdTable<QWCReportsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WC_Reports";
    public static final QWCReportsTable TABLE = new QWCReportsTable();

    /**
     * Up to 400 characters and the sole column of the unique index, so names are unique across all
     * reports, not per creator.
     */
    public final StringColumn reportName = stringColumn("Report_Name").size(400)
            .build();

    public final StringColumn reportDescription = stringColumn("Report_description").size(800)
            .nullable()
            .build();

    /**
     * Declared without nullable(), unlike the description above it, and allowed up to 800
     * characters.
     */
    public final StringColumn jspPageName = stringColumn("Jsp_Page_Name").size(800)
            .build();

    public final ObjectIDColumn creatorId = objectIDColumn("Creator_id")
            .build();

    public final ShortColumn format = shortColumn("Format")
            .defaultValue(0)
            .build();

    /**
     * Nullable binary column, so a report row can be stored before it has a definition.
     */
    public final BinaryColumn definition = binaryColumn("Definition")
            .nullable()
            .build();

    public final ShortColumn type = shortColumn("Type")
            .defaultValue(0)
            .build();

    /** @noinspection SameParameterValue*/
    public QWCReportsTable(String alias) {
        super(QWCReportsTable.class, alias, TABLE_NAME);
    }

    public QWCReportsTable() {
        super(QWCReportsTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        // Each table definition returns its own column of the sites table here; this one uses
        // lastWcReportIndex.
        return sitesTable.lastWcReportIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QUsersTable usersTable = new QUsersTable();

        return List.of(
                QLink.hardLink(creatorId, usersTable).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wcreportindex")
                        .columns(reportName)
                        .unique()
                        .build()
        );
    }
}
