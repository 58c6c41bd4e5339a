/*
 * Declares the wf_wftokens table, where each token row has a 20-character ID, the 36-character ID
 * of its workflow, a place, a one-character state and optional tag, mark, flags, parent, clone and
 * data fields. It extends QTable directly, with no primary key, no links and no default rows, so
 * its five unique indices carry all its constraints.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QWfWftokensTable extends QTable<QWfWftokensTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "wf_wftokens";
    public static final QWfWftokensTable TABLE = new QWfWftokensTable();

    public final StringColumn id = stringColumn("ID").size(20).asNChar().build();

    public final StringColumn wFID = stringColumn("WFID").size(36).asNChar().build();

    public final StringColumn placeID = stringColumn("PlaceID").size(128).build();

    public final StringColumn state = stringColumn("State").size(1).asNChar().build();

    public final StringColumn tag = stringColumn("Tag").size(100).nullable().build();

    public final StringColumn mark = stringColumn("Mark").size(64).nullable().build();

    public final IntColumn flags = intColumn("Flags").nullable().build();

    /**
     * ParentID and CloneID share the 20-character NCHAR width of id, but no link ties them to it.
     */
    public final StringColumn parentID = stringColumn("ParentID").size(20).asNChar().nullable().build();

    public final StringColumn cloneID = stringColumn("CloneID").size(20).asNChar().nullable().build();

    public final StringColumn tkDataProd = stringColumn("TkDataProd").size(12).asNChar().nullable().build();

    public final TextColumn tkData = textColumn("TkData").nullable().build();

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

    /**
     * i1 makes id unique alone, and i2 to i5 each include id, so none of them can reject a row
     * that i1 accepts; two tokens in workflow W with the same state but ids A and B pass i2, while
     * a second row with id A fails i1 first. i5 leads with the nullable mark column.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wf_wftokens_i1").columns(id).unique().build(),
                QIndex.builder("wf_wftokens_i2").columns(wFID, state, id).unique().build(),
                QIndex.builder("wf_wftokens_i3").columns(wFID, placeID, id).unique().build(),
                QIndex.builder("wf_wftokens_i4").columns(wFID, id).unique().build(),
                QIndex.builder("wf_wftokens_i5").columns(mark, wFID, id).unique().build());
    }

    public QWfWftokensTable(String alias) {
        super(QWfWftokensTable.class, alias, TABLE_NAME);
    }

    public QWfWftokensTable() {
        super(QWfWftokensTable.class, TABLE_NAME);
    }
}
