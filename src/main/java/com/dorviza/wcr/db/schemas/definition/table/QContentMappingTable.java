/*
 * Describes Content_Mapping, which holds a creation timestamp, a type string and a binary
 * generator definition. Unlike most tables here, its column fields come before getSiteIndex. This
 * has no effect, because Java initializes instance fields in declaration order whatever the
 * position of the methods. There are no links, indices or seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QContentMappingTable extends QIdTable<QContentMappingTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Content_Mapping";
    public static final QContentMappingTable TABLE = new QContentMappingTable();

    /**
     * defaultCurrentDate declares a current-date default for Created_Date, the only timestamp
     * column here.
     */
    public final TimestampColumn createdDate = timestampColumn("Created_Date").defaultCurrentDate().build();
    /**
     * Size 255 here, against the 256 used by most other text columns in these tables.
     */
    public final StringColumn type = stringColumn("Type").size(255).build();
    /**
     * Built without nullable(), unlike the binary TCP column in QContentPermissionTable.
     */
    public final BinaryColumn generatorDefinition = binaryColumn("GeneratorDefinition").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastContentMappingIndex;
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

    public QContentMappingTable (String alias) {
        super(QContentMappingTable.class, alias, TABLE_NAME);
    }

    public QContentMappingTable () {
        super(QContentMappingTable.class, TABLE_NAME);
    }
}
