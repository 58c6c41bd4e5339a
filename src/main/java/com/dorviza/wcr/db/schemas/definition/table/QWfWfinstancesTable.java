/*
 * Declares the wf_wfinstances table, one row per workflow ID with a submit type, a one-character
 * paused flag, a creation time and a binary XML document. It extends QTable directly, with no
 * primary key, no links and no default rows; the unique index on id is its only constraint.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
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

public class QWfWfinstancesTable extends QTable<QWfWfinstancesTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "wf_wfinstances";
    public static final QWfWfinstancesTable TABLE = new QWfWfinstancesTable();

    /**
     * 36-character NCHAR, the same width as the WFID columns of the token and trigger tables,
     * though no foreign key joins them.
     */
    public final StringColumn id = stringColumn("ID").size(36).asNChar().build();

    public final StringColumn submitType = stringColumn("SubmitType").size(8).asNChar().build();

    /**
     * Nullable single NCHAR character; the values it may hold are not set here.
     */
    public final StringColumn paused = stringColumn("Paused").size(1).asNChar().nullable().build();

    public final TimestampColumn creationDate = timestampColumn("CreationDate").nullable().build();

    public final BinaryColumn xMLDoc = binaryColumn("XMLDoc").nullable().build();

    public List<IColumn<?, ?>> primaryKey() {
        return Collections.emptyList();
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wf_wfinstances_i1").columns(id).unique().build());
    }

    public QWfWfinstancesTable(String alias) {
        super(QWfWfinstancesTable.class, alias, TABLE_NAME);
    }

    public QWfWfinstancesTable() {
        super(QWfWfinstancesTable.class, TABLE_NAME);
    }
}
