/*
 * Defines the List_Cascading table, a named cascading list tied to one row of the lists table and
 * carrying three boolean flags. Names are kept unique by a single index, and the list link is the
 * only foreign key.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QListCascadingTable extends QIdTable<QListCascadingTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "List_Cascading";
    public static final QListCascadingTable TABLE = new QListCascadingTable();

    public final StringColumn name = stringColumn("Name").size(255).build();
    public final StringColumn description = stringColumn("Description").size(255).nullable().build();
    public final ObjectIDColumn listID = objectIDColumn("List_ID").build();
    /**
     * The value 1 appears only as description text; unlike Display_Order on the cascading columns
     * table, no defaultValue is set on this column.
     */
    public final BooleanColumn correctEntries = booleanColumn("Correct_Entries").description("Default value: '1'").build();
    public final BooleanColumn otherValues = booleanColumn("Other_Values").build();
    public final BooleanColumn autoselectMatching = booleanColumn("Autoselect_Matching").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here
        // lastCascadingListIndex.
        return sites.lastCascadingListIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QWCListsTable wCLists = new QWCListsTable();
        // List_ID is the single hard link, and a fresh lists table instance is built for it on
        // each call.
        return List.of(QLink.hardLink(listID, wCLists).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The unique index covers Name alone, so two cascading lists cannot share a name even when
        // they belong to different List_ID values.
        return List.of(QIndex.builder("uq_listcascadingname").columns(name).unique().build());
    }

    public QListCascadingTable(String alias) {
        super(QListCascadingTable.class, alias, TABLE_NAME);
    }

    public QListCascadingTable() {
        super(QListCascadingTable.class, TABLE_NAME);
    }
}
