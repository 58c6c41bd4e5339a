/*
 * Describes Company_Homepage_Setup, which pairs a company with a homepage section and stores that
 * section's order and layout column as short values. Both reference columns use hardLink, one to
 * QCompaniesTable and one to QHomepageSectionsTable. The table declares no indices and no seed
 * rows.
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

public class QCompanyHomepageSetupTable extends QIdTable<QCompanyHomepageSetupTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Company_Homepage_Setup";
    public static final QCompanyHomepageSetupTable TABLE = new QCompanyHomepageSetupTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastCompanyHPSectionSetupIndex;
    }

    /**
     * All four columns are nullable and none has a default, so a row may lack its company, its
     * section or its placement numbers.
     */
    public final ObjectIDColumn companyID = objectIDColumn("Company_ID").nullable().build();
    public final ObjectIDColumn homepageSectionID = objectIDColumn("Homepage_Section_ID").nullable().build();
    /**
     * These are plain numbers with no range or uniqueness rule declared here, so two sections of
     * one company can share the same Section_Order.
     */
    public final ShortColumn sectionOrder = shortColumn("Section_Order").nullable().build();
    public final ShortColumn layoutColumn = shortColumn("Layout_Column").nullable().build();

    @Override
    public List<QLink> foreignKeys() {
        var tCompaniesTable = new QCompaniesTable();
        var tHomepageSectionsTable = new QHomepageSectionsTable();
        // Fresh table instances are built on each call, one per linked column, in the same order
        // as the columns above.
        return List.of(
                QLink.hardLink(companyID, tCompaniesTable).build(),
                QLink.hardLink(homepageSectionID, tHomepageSectionsTable).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QCompanyHomepageSetupTable (String alias) {
        super(QCompanyHomepageSetupTable.class, alias, TABLE_NAME);
    }

    public QCompanyHomepageSetupTable () {
        super(QCompanyHomepageSetupTable.class, TABLE_NAME);
    }
}
