/*
 * Describes the Doc_Version_Storage table, which holds an optional binary file body and its size
 * for a doc version under a given perspective type. Both references are built with hardLink, the
 * id column comes from QIdTable, and getSiteIndex hands back the lastDocVerStoreIndex column of
 * the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocVersionStorageTable extends QIdTable<QDocVersionStorageTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Version_Storage";
    public static final QDocVersionStorageTable TABLE = new QDocVersionStorageTable();

    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docVersionId = objectIDColumn("Doc_version_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn perspectiveTypeId = objectIDColumn("Perspective_type_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.BinaryColumn fileBlob = binaryColumn("File_Blob").nullable().build();
    /**
     * Size is a double defaulting to 0.0, but it may still be set to null explicitly, so readers
     * must handle both cases.
     */
    public final com.dorviza.wcr.qdsl.core.columns.DoubleColumn fileSize = doubleColumn("File_Size").defaultValue(0.0).nullable().build();

    @Override
    protected com.dorviza.wcr.qdsl.core.columns.IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDocVerStoreIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        var docVersion = new QDocVersionTable();
        var perspectiveTypes = new QPerspectiveTypesTable();
        return List.of(
            QLink.hardLink(docVersionId, docVersion).build(),
            QLink.hardLink(perspectiveTypeId, perspectiveTypes).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Doc_version_id and Perspective_type_id are unique together: version A may have one row for
     * each perspective type, but a second row for the same pair is rejected.
     */
    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("docverstoragedocindex")
                .columns(docVersionId, perspectiveTypeId)
                .unique()
                .build()
        );
    }

    public QDocVersionStorageTable(String alias) {
        super(QDocVersionStorageTable.class, alias, TABLE_NAME);
    }

    public QDocVersionStorageTable() {
        super(QDocVersionStorageTable.class, TABLE_NAME);
    }
}
