/*
 * Defines the List_Cascading_Columns table for the query DSL. Each column field is built once per
 * instance from the inherited builders, and the framework reads this table's links, indices, seed
 * rows and site counter column through the overridden methods. Each row ties a cascading list to
 * an attribute and carries a display position.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QListCascadingColumnsTable extends QIdTable<QListCascadingColumnsTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "List_Cascading_Columns";
    public static final QListCascadingColumnsTable TABLE = new QListCascadingColumnsTable();

    /**
     * Holds the parent List_Cascading row's ID, and foreignKeys hard-links this column to that
     * table.
     */
    public final ObjectIDColumn cascadingID = objectIDColumn("Cascading_ID").build();
    public final StringColumn dBColumn = stringColumn("DB_Column").size(128).build();
    public final ObjectIDColumn attributeID = objectIDColumn("Attribute_ID").build();
    public final BooleanColumn multipleValues = booleanColumn("Multiple_Values").build();
    /**
     * Display_Order falls back to 0 when no value is given; it is the only column here with a
     * default.
     */
    public final ShortColumn displayOrder = shortColumn("Display_Order").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here
        // lastCascadingColumnIndex.
        return sites.lastCascadingColumnIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // New instances of both target tables are built on every call, not the shared TABLE
        // constants.
        final QListCascadingTable listCascading = new QListCascadingTable();
        final QAttributesTable attributes = new QAttributesTable();
        return List.of(QLink.hardLink(cascadingID, listCascading).build(), QLink.hardLink(attributeID, attributes).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // No indices are declared, so neither linked ID column gets one from this definition.
        return Collections.emptyList();
    }

    public QListCascadingColumnsTable(String alias) {
        super(QListCascadingColumnsTable.class, alias, TABLE_NAME);
    }

    public QListCascadingColumnsTable() {
        super(QListCascadingColumnsTable.class, TABLE_NAME);
    }
}
