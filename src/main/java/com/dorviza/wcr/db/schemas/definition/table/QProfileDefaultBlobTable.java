/*
 * Describes Profile_Default_Blob, a key–value table that holds its value in a text column with no
 * size set here, plus a value format code of up to 10 characters and a last-modified stamp. It
 * extends the plain table base, names defaultName as its primary key and declares no links, seed
 * rows or indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Default values for profile settings
 */
public class QProfileDefaultBlobTable extends QTable<QProfileDefaultBlobTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Profile_Default_Blob";

//==================================================================================================
    public static final QProfileDefaultBlobTable TABLE = new QProfileDefaultBlobTable();
//==================================================================================================

    public final StringColumn defaultName = stringColumn("DefaultName").size(60).build();
    /**
     * No size call is made, unlike the 250-character string value of Profile_Defaults, so values
     * longer than that fit only in this table.
     */
    public final TextColumn value = textColumn("Value").build();
    /**
     * The format code is capped at 10 characters and is not nullable, so every row needs one.
     */
    public final StringColumn valueFormat = stringColumn("Value_Format").size(10)
            .description("Warning: Unparsed constraint present")
            .build();
    public final TimestampColumn lastModified = defaultLastModifiedColumn();

    @Override
    public List<IColumn<?, ?>> primaryKey() {
        // The 60-character defaultName is the whole key, so one name maps to at most one stored
        // value and format.
        return Collections.singletonList(defaultName);
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QProfileDefaultBlobTable(String alias) {
        super(QProfileDefaultBlobTable.class, alias, TABLE_NAME);
    }
    public QProfileDefaultBlobTable() {
        super(QProfileDefaultBlobTable.class, TABLE_NAME);
    }
}
