/*
 * Describes the Doc_Version_Cloud_Content_Stream table for the query layer: its columns, its links
 * to the doc version and file pointer tables, and one unique index. It extends QTable directly,
 * builds its deleted and lastModified columns itself through the default helpers, and reports no
 * primary key. That leaves the four-column unique index as the only rule in this class that keeps
 * rows distinct. A shared instance sits in TABLE, and the alias constructor creates further
 * instances under an alias.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDocVersionCloudContentStreamTable extends QTable<QDocVersionCloudContentStreamTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Version_Cloud_Content_Stream";
    public static final QDocVersionCloudContentStreamTable TABLE = new QDocVersionCloudContentStreamTable();

    public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn deleted = defaultDeletedColumn();
    public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn lastModified = defaultLastModifiedColumn();

    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docVersionID = objectIDColumn("Doc_Version_ID").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn filePointerID = objectIDColumn("File_Pointer_ID").build();
    /**
     * Node_Name may be null yet is part of the unique index, so whether two rows that differ only
     * by a null node name clash depends on how the database treats nulls in unique indexes.
     */
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn nodeName = stringColumn("Node_Name").size(256).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn contentID = stringColumn("Content_ID").size(256).build();
    public final com.dorviza.wcr.qdsl.core.columns.IntColumn contentVersion = intColumn("Content_Version").defaultValue(0).build();

    /**
     * An empty list means no primary key is declared for this table.
     */
    public List<com.dorviza.wcr.qdsl.core.columns.IColumn<?, ?>> primaryKey() {
        return Collections.emptyList();
    }

    @Override
    public List<QLink> foreignKeys() {
        var docVersion = new QDocVersionTable();
        return List.of(
            QLink.hardLink(docVersionID, docVersion).build(),
            QLink.softLink(filePointerID, new QFilePointerTable()).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("UK_DOC_VERSION_CLOUD_CONTENT_STREAM")
                .columns(docVersionID, nodeName, contentID, contentVersion)
                .unique()
                .build()
        );
    }

    public QDocVersionCloudContentStreamTable(String alias) {
        super(QDocVersionCloudContentStreamTable.class, alias, TABLE_NAME);
    }

    public QDocVersionCloudContentStreamTable() {
        super(QDocVersionCloudContentStreamTable.class, TABLE_NAME);
    }
}
