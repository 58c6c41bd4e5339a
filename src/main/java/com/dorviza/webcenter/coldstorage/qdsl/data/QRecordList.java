/*
 * Pairs a table with a growing list of records for it; getValues returns the list itself, so
 * callers add records through it.
 */
package com.dorviza.webcenter.coldstorage.qdsl.data;

import com.dorviza.wcr.db.IJSON;
import com.dorviza.wcr.qdsl.core.tables.QTable;

import java.util.ArrayList;
import java.util.List;

public class QRecordList implements IJSON {

    private final QTable<?> table;
    private final List<QRecord> values;

    public QRecordList(QTable<?> table) {
        this.table = table;
        this.values = new ArrayList<>();
    }

    public QTable<?> getTable() {
        return table;
    }

    public List<QRecord> getValues() {
        return values;
    }
}
