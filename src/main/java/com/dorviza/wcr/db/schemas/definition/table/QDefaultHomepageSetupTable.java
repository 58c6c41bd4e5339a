/*
 * Declares the Default_Homepage_Setup table on the base id table. Each row optionally points at a
 * homepage section through a hard link and may carry an order and a layout column, both short
 * values. The table has no indices or default rows. getSiteIndex returns
 * lastDefaultHPSectionSetupIndex from the given sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDefaultHomepageSetupTable extends QIdTable<QDefaultHomepageSetupTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Default_Homepage_Setup";

    public static final QDefaultHomepageSetupTable TABLE = new QDefaultHomepageSetupTable();

    /**
     * Every data column is nullable, so a row can exist without a section reference, an order or a
     * layout column.
     */
    public final ObjectIDColumn homepageSectionID = objectIDColumn("Homepage_Section_ID").nullable().build();
    /**
     * Both numeric columns are shorts, so their values are limited to the Java short range of
     * -32768 to 32767.
     */
    public final ShortColumn defaultOrder = shortColumn("Default_Order").nullable().build();
    public final ShortColumn layoutColumn = shortColumn("Layout_Column").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDefaultHPSectionSetupIndex;
    }

    /**
     * A single hard link to the homepage sections table, built from a new default-alias instance
     * on each call.
     */
    @Override
    public List<QLink> foreignKeys() {
        QHomepageSectionsTable homepageSections = new QHomepageSectionsTable();

        return List.of(QLink.hardLink(homepageSectionID, homepageSections).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * No index is declared, so there is nothing to stop two rows from naming the same section or
     * the same order value.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDefaultHomepageSetupTable(String alias) {
        super(QDefaultHomepageSetupTable.class, alias, TABLE_NAME);
    }

    public QDefaultHomepageSetupTable() {
        super(QDefaultHomepageSetupTable.class, TABLE_NAME);
    }
}
