/*
 * Declares the wf_wfexttokendata table, which holds a text payload per token ID and workflow ID.
 * It extends QTable directly and declares no primary key and no links, so the two unique indices
 * are its only constraints.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QWfWfexttokendataTable extends QTable<QWfWfexttokendataTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "wf_wfexttokendata";
    public static final QWfWfexttokendataTable TABLE = new QWfWfexttokendataTable();

    /**
     * Width 20 matches the token ID columns of wf_wftokens and wf_wftriggers.
     */
    public final StringColumn tokenID = stringColumn("TokenID").size(20).asNChar().build();

    public final StringColumn wFID = stringColumn("WFID").size(36).asNChar().build();

    /**
     * A single NCHAR character, and nullable.
     */
    public final StringColumn typ = stringColumn("Typ").size(1).asNChar().nullable().build();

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
     * i1 already makes tokenID unique on its own, so i2 on (wFID, tokenID) can never reject a row
     * that i1 accepts; for example, tokens T1 and T2 in workflow W both pass each index, while a
     * second T1 under any workflow fails i1.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wf_wfexttokendata_i1").columns(tokenID).unique().build(),
                QIndex.builder("wf_wfexttokendata_i2").columns(wFID, tokenID).unique().build());
    }

    public QWfWfexttokendataTable(String alias) {
        super(QWfWfexttokendataTable.class, alias, TABLE_NAME);
    }

    public QWfWfexttokendataTable() {
        super(QWfWfexttokendataTable.class, TABLE_NAME);
    }
}
