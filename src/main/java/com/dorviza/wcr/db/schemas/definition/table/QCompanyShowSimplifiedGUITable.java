/*
 * Describes Company_Show_Simplified_GUI, which holds one boolean per row keyed by a company ID
 * hard-linked to the companies table. No index covers companyID, so nothing declared here stops
 * one company from having several rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QCompanyShowSimplifiedGUITable extends QIdTable<QCompanyShowSimplifiedGUITable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Company_Show_Simplified_GUI";
    public static final QCompanyShowSimplifiedGUITable TABLE = new QCompanyShowSimplifiedGUITable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        // Picks lastCompHPSimpleGUIIndex from the sites table, spelled exactly as QSitesTable
        // names it.
        return siteTable.lastCompHPSimpleGUIIndex;
    }

    /**
     * Nullable even though it is hard-linked, while showSimplifiedGUI below is built without
     * nullable().
     */
    public final ObjectIDColumn companyID = objectIDColumn("Company_ID").nullable().build();
    public final BooleanColumn showSimplifiedGUI = booleanColumn("Show_Simplified_GUI").build();

    @Override
    public List<QLink> foreignKeys() {
        var tCompaniesTable = new QCompaniesTable();
        // A new QCompaniesTable is made on every call instead of reusing QCompaniesTable.TABLE.
        return List.of(QLink.hardLink(companyID, tCompaniesTable).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QCompanyShowSimplifiedGUITable (String alias) {
        super(QCompanyShowSimplifiedGUITable.class, alias, TABLE_NAME);
    }

    public QCompanyShowSimplifiedGUITable () {
        super(QCompanyShowSimplifiedGUITable.class, TABLE_NAME);
    }
}
