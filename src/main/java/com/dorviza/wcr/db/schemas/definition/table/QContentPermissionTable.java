/*
 * Describes Content_Permission, a table of named entries, each with an optional binary TCP
 * payload. Apart from the id, the only rule it declares is the unique index on Name; there are no
 * links and no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QContentPermissionTable extends QIdTable<QContentPermissionTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Content_Permission";
    public static final QContentPermissionTable TABLE = new QContentPermissionTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastContentPermissionIndex;
    }

    public final StringColumn name = stringColumn("Name").size(256).build();
    /**
     * Nullable, so a permission row can exist with a name alone.
     */
    public final BinaryColumn tCP = binaryColumn("TCP").nullable().build();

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
        // The index name is used exactly as written, so changing this string changes the name of
        // the index the schema declares.
        return List.of(
                QIndex.builder("UQ__Content___737584F69085FE4B").columns(name).unique().build());
    }

    public QContentPermissionTable (String alias) {
        super(QContentPermissionTable.class, alias, TABLE_NAME);
    }

    public QContentPermissionTable () {
        super(QContentPermissionTable.class, TABLE_NAME);
    }
}
