/*
 * Defines Named_Configuration_Item, which assigns items to a named configuration. It extends
 * QTable rather than QIdTable, so it supplies its own three-column primary key and does not
 * override getSiteIndex. Only the configuration ID is linked to another table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QNamedConfigurationItemTable extends QTable<QNamedConfigurationItemTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Named_Configuration_Item";
    public static final QNamedConfigurationItemTable TABLE = new QNamedConfigurationItemTable();

    /**
     * The deleted flag is taken from defaultDeletedColumn in QTable instead of being built like
     * the other columns.
     */
    public final BooleanColumn deleted = defaultDeletedColumn();

    public final ObjectIDColumn namedConfigID = objectIDColumn("Named_Config_ID").build();
    public final ObjectIDColumn itemID = objectIDColumn("Item_ID").build();
    public final ShortColumn itemType = shortColumn("Item_Type").build();
    /**
     * Item_Feature defaults to 0 but is also nullable, so code that reads it must handle both 0
     * and null.
     */
    public final ShortColumn itemFeature = shortColumn("Item_Feature").defaultValue(0).nullable().build();

    public List<IColumn<?, ?>> primaryKey() {
        // Because the key has three columns, the same Item_ID can appear in one configuration more
        // than once with different Item_Type values. For example, (config 5, item 7, type 1) and
        // (config 5, item 7, type 2) can both be stored.
        return List.of(namedConfigID, itemID, itemType);
    }

    @Override
    public List<QLink> foreignKeys() {
        final QNamedConfigurationTable namedConfiguration = new QNamedConfigurationTable();
        // Only Named_Config_ID gets a hard link; Item_ID has no foreign key here.
        return List.of(QLink.hardLink(namedConfigID, namedConfiguration).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QNamedConfigurationItemTable(String alias) {
        super(QNamedConfigurationItemTable.class, alias, TABLE_NAME);
    }

    public QNamedConfigurationItemTable() {
        super(QNamedConfigurationItemTable.class, TABLE_NAME);
    }
}
