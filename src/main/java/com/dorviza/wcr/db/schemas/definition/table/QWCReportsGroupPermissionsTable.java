/*
 * Describes the WC_Reports_Group_Permissions table, which pairs a report with a group and is built
 * on QIdTable. Both columns are declared as hard links, one to the reports table and one to the
 * groups table. A unique index over the pair keeps each report-group combination to one row.
 * getSiteIndex ties the table to its own counter column on the sites table, and defaultData
 * supplies no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCReportsGroupPermissionsTable extends QIdTable<QWCReportsGroupPermissionsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WC_Reports_Group_Permissions";
    /**
     * Shared instance created at class load with no alias, for callers that do not need their own
     * instance.
     */
    public static final QWCReportsGroupPermissionsTable TABLE = new QWCReportsGroupPermissionsTable();

    public final ObjectIDColumn reportID = objectIDColumn("Report_ID").build();

    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").build();

    /** @noinspection SameParameterValue*/
    public QWCReportsGroupPermissionsTable(String alias) {
        // The alias goes to the base together with the same TABLE_NAME, so aliased instances still
        // describe this one physical table.
        super(QWCReportsGroupPermissionsTable.class, alias, TABLE_NAME);
    }

    public QWCReportsGroupPermissionsTable() {
        super(QWCReportsGroupPermissionsTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcReportGroupPermIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Fresh instances of the target tables are built on each call instead of using their
        // static TABLE fields.
        QWCReportsTable reportsTable = new QWCReportsTable();
        QGroupsTable groupsTable = new QGroupsTable();

        return List.of(
                QLink.hardLink(reportID, reportsTable).build(),
                QLink.hardLink(groupID, groupsTable).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The index is unique on the pair, not on either column: rows (R1, G1) and (R1, G2) can
        // coexist, while a second (R1, G1) is rejected.
        return List.of(
                QIndex.builder("wcreportsgrouppermcheckindex")
                        .columns(reportID, groupID)
                        .unique()
                        .build()
        );
    }
}
