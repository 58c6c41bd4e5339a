/*
 * Declares the Reference_Doc_Version table as three required id columns that tie one document and
 * its version to another document version. Foreign keys and a unique index are defined, but
 * getSiteIndex throws, so any code that asks this table for its site counter column fails. Each
 * instance builds its own column objects, with TABLE as the shared unaliased instance.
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

/**
 * Represents the Reference_Doc_Version table in the DB
 * <p>
 * This table isn't used anymore.
 */
@Deprecated
public class QReferenceDocVersionTable extends QIdTable<QReferenceDocVersionTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Reference_Doc_Version";
    public static final QReferenceDocVersionTable TABLE = new QReferenceDocVersionTable();

    /**
     * All three columns are non-nullable and hard-linked, so every row must name an existing
     * document and two existing versions.
     */
    public final ObjectIDColumn primaryDocId = objectIDColumn("Primary_Doc_Id").build();
    public final ObjectIDColumn primaryDocVersionId = objectIDColumn("Primary_Doc_Version_id").build();
    public final ObjectIDColumn referenceDocVersionId = objectIDColumn("Reference_Doc_Version_id").build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // Throws UnsupportedOperationException instead of returning a column, so callers that loop
        // over tables must skip this one or catch the exception.
        throw new UnsupportedOperationException("Table not in use");
    }

    @Override
    public List<QLink> foreignKeys() {
        // Both version columns share the one docVersion instance, since they point at the same
        // table.
        final QDocumentsTable documents = new QDocumentsTable();
        final QDocVersionTable docVersion = new QDocVersionTable();
        return List.of(
                QLink.hardLink(primaryDocId, documents).build(),
                QLink.hardLink(primaryDocVersionId, docVersion).build(),
                QLink.hardLink(referenceDocVersionId, docVersion).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Unique over the pair of version ids, with referenceDocVersionId first, so one reference
        // version can be tied to a given primary version only once.
        return List.of(
                QIndex.builder("refdocversionindex")
                        .columns(referenceDocVersionId, primaryDocVersionId).unique().build()
        );
    }

    /**
     * The alias allows joining this table twice, for example once for each version column.
     */
    public QReferenceDocVersionTable(final String alias) {
        super(QReferenceDocVersionTable.class, alias, TABLE_NAME);
    }

    public QReferenceDocVersionTable() {
        super(QReferenceDocVersionTable.class, TABLE_NAME);
    }
}
