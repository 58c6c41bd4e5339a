/*
 * Describes Perspectives: each row is a named perspective file attached to a document version,
 * with an optional file pointer and an optional first-download time. Rows reach the version table
 * by a hard link and the file pointer table by a soft link, and a composite unique index keeps
 * names distinct within a version. It extends the id table base, supplies its own sites-table
 * counter column and has no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QPerspectivesTable extends QIdTable<QPerspectivesTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Perspectives";

//==================================================================================================
    public static final QPerspectivesTable TABLE = new QPerspectivesTable();
//==================================================================================================

    public final StringColumn perspectiveName = stringColumn("PerspectiveName").size(500).build();
    public final StringColumn fileName = stringColumn("FileName").size(256).build();
    public final ObjectIDColumn versionId = objectIDColumn("Version_id").build();
    /**
     * fPID is nullable and soft-linked, so a perspective can be stored without a file pointer.
     */
    public final ObjectIDColumn fPID = objectIDColumn("FP_ID").nullable().build();
    public final TimestampColumn firstDownloaded = timestampColumn("First_Downloaded").nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastPerspectiveIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QDocVersionTable docVersion = new QDocVersionTable();
        final QFilePointerTable fp = new QFilePointerTable();
        // Both targets are new unaliased instances built on each call; the list puts the version
        // link first and the file pointer link second.
        return List.of(QLink.hardLink(versionId, docVersion).build(), QLink.softLink(fPID, fp).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Uniqueness covers the pair (versionId, perspectiveName): version A may hold "Top" and
        // version B may also hold "Top", but a second "Top" under version A is rejected.
        return List.of(
                QIndex.builder("perspectivename")
                        .columns(versionId, perspectiveName)
                        .unique()
                        .build()
        );
    }

    public QPerspectivesTable(final String alias) {
        super(QPerspectivesTable.class, alias, TABLE_NAME);
    }

    public QPerspectivesTable() {
        super(QPerspectivesTable.class, TABLE_NAME);
    }
}
