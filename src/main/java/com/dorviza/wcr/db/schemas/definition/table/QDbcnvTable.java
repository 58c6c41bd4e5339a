/*
 * Defines the dbcnv table directly on QTable rather than the id-table base. For that reason it
 * names its own primary key and has no getSiteIndex override. Each row holds a name and an
 * optional timestamp. The table has no foreign keys, indices or default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDbcnvTable extends QTable<QDbcnvTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "dbcnv";

    public static final QDbcnvTable TABLE = new QDbcnvTable();

    /**
     * Capped at 36 characters and not nullable. The description text is stored on the column
     * through the builder.
     */
    public final StringColumn name = stringColumn("Name").size(36).description("Unexpected database column type: char").build();
    /**
     * Date1 is nullable, so a row may exist with only its Name set.
     */
    public final TimestampColumn date1 = timestampColumn("Date1").nullable().build();

    /**
     * Name alone forms the primary key, so each name appears at most once without needing a
     * separate unique index.
     */
    public List<IColumn<?, ?>> primaryKey() {
        return Collections.singletonList(name);
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDbcnvTable(String alias) {
        super(QDbcnvTable.class, alias, TABLE_NAME);
    }

    public QDbcnvTable() {
        super(QDbcnvTable.class, TABLE_NAME);
    }
}
