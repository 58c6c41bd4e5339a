/*
 * Declares the Doc_Subversion_Storage table schema for the query DSL, with each column built once
 * per instance through the inherited column builders. foreignKeys ties four ID columns to the
 * document version, perspective type, user and category tables. indices makes the version,
 * perspective type and owner combination unique, and defaultData supplies no seed rows.
 * getSiteIndex hands the base QIdTable the sites-table column lastDocSubVerStoreIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.io.Serial;
import java.util.List;
import java.util.Optional;

/**
 * QDocSubversionStorageTable is a QuerydslSQL query type for QDocSubversionStorageTable
 */
public class QDocSubversionStorageTable extends QIdTable<QDocSubversionStorageTable> {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Returns the matching column of the sites table it is given, so the base class reads this
     * table's counter from there rather than from a column of its own.
     */
    @Override
    protected IntColumn getSiteIndex(QSitesTable tbl){
        return tbl.lastDocSubVerStoreIndex;
    }


    public static final String TABLE_NAME = "Doc_Subversion_Storage";

    /**
     * Shared instance built with the no-alias constructor; other tables can reference it through
     * TABLE instead of creating their own.
     */
    public static final QDocSubversionStorageTable TABLE = new QDocSubversionStorageTable();

    /**
     * Required, and part of the unique index with perspectiveTypeId and ownerId.
     */
    public final ObjectIDColumn docVersionId = objectIDColumn("Doc_version_id").build();

    public final ObjectIDColumn perspectiveTypeId = objectIDColumn("Perspective_type_id").build();

    public final ObjectIDColumn ownerId = objectIDColumn("Owner_id").build();

    public final StringColumn name = stringColumn("Name").
            size(256).
            nullable().
            build();

    public final StringColumn description = stringColumn("Description").
            size(256).
            nullable().
            build();

    /**
     * Nullable even though foreignKeys hard-links it to the categories table, so a row can exist
     * without a category.
     */
    public final ObjectIDColumn categoryId = objectIDColumn("Category_id").
            nullable().
            build();

    /**
     * Nullable, so a row can be stored without file content.
     */
    public final BinaryColumn fileBlob = binaryColumn("File_Blob")
            .nullable()
            .build();

    /**
     * Declared with a default of 0 and also as nullable, so an omitted size and an explicit null
     * are two different cases.
     */
    public final DoubleColumn fileSize = doubleColumn("File_Size")
            .defaultValue(0D)
            .nullable()
            .build();


    /**
     * Builds fresh table instances on each call rather than using the static TABLE fields, and
     * passes whole tables, so QLink decides which target column each link uses.
     */
    @Override
    public List<QLink> foreignKeys() {
        QDocVersionTable documentVersion = new QDocVersionTable();
        QPerspectiveTypesTable perspectiveTypes = new QPerspectiveTypesTable();
        QUsersTable users = new QUsersTable();
        QCategoriesTable categories = new QCategoriesTable();
        return List.of(
                QLink.hardLink(docVersionId, documentVersion).build(),
                QLink.hardLink(perspectiveTypeId, perspectiveTypes).build(),
                QLink.hardLink(ownerId, users).build(),
                QLink.hardLink(categoryId, categories).build()
        );
    }

    public Optional<QDataList> defaultData(){
        return Optional.empty();
    }

    /**
     * Unique over three columns: storing (v1, p1, u1) twice is rejected, while (v1, p1, u2) is
     * accepted because the owner differs.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("DocSubversionindex").
                        columns(docVersionId, perspectiveTypeId, ownerId).
                        unique().
                        build()
                );
    }
    public QDocSubversionStorageTable(String variable) {
        super(QDocSubversionStorageTable.class, variable, TABLE_NAME);
    }

    public QDocSubversionStorageTable() {
        super(QDocSubversionStorageTable.class, TABLE_NAME);
    }

}
