/*
 * Defines the table, marked @Deprecated, that records per project and document whether approval is
 * required. Both ID columns are required hard links to projects and documents. A unique index
 * allows only one row for each project and document pair. Unlike the other definitions, its table
 * name is lowercase.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * This table is deprecated.
 *
 */

@Deprecated
@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDocApprovalInfoTable extends QIdTable<QDocApprovalInfoTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "doc_approval_info";

    public static final QDocApprovalInfoTable TABLE = new QDocApprovalInfoTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID")
        .build();

    public final ObjectIDColumn docID = objectIDColumn("Doc_ID")
        .build();

    // Defaults to 0 but is also nullable, so readers must handle null as well as the stored short
    // values.
    public final ShortColumn required = shortColumn("Required")
        .defaultValue(0)
        .nullable()
        .build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastDocApprovalInfoIndex;  // deprecated table
    }

    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QDocumentsTable documents = new QDocumentsTable();
        return List.of(
            QLink.hardLink(projectID, projects)
                .build(),
            QLink.hardLink(docID, documents)
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // With both key columns required, the unique index allows exactly one row for each project
        // and document pair.
        return List.of(
            QIndex.builder("docApprovalInfo")
                .columns(projectID, docID)
                .unique()
                .build()
        );
    }

    // The aliasing constructor still works even though the class is deprecated.
    public QDocApprovalInfoTable(final String tableAlias) {
        super(QDocApprovalInfoTable.class, tableAlias, TABLE_NAME);
    }

    public QDocApprovalInfoTable() {
        super(QDocApprovalInfoTable.class, TABLE_NAME);
    }

}
