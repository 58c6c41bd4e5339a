/*
 * Defines the Usage_Tracking_Data table, where each row carries one required event string of up to
 * 800 characters alongside the superclass columns. No foreign keys, default rows or indices are
 * declared. Lookups by eventData therefore have no index from this definition.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
public class QUsageTrackingDataTable extends QIdTable<QUsageTrackingDataTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Usage_Tracking_Data";

    public static final QUsageTrackingDataTable TABLE = new QUsageTrackingDataTable(); 

    public final StringColumn eventData = stringColumn( "Event_Data" ).size(800).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastUsageTrackingDataIndex;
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
    
    /**
     * subAlias goes to the superclass along with the class and table name; the no-argument
     * constructor omits it and is the one the static TABLE uses.
     */
    public QUsageTrackingDataTable(String subAlias) {
        super(QUsageTrackingDataTable.class, subAlias, TABLE_NAME);
    }

    public QUsageTrackingDataTable() {
        super(QUsageTrackingDataTable.class, TABLE_NAME);
    }

}
