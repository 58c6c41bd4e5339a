/*
 * Describes the Companies table with a company name, a legal name, a validated boolean and a menu
 * reference. foreignKeys links Menu_ID to the menus table, and indices declares one unique index
 * on CompanyName, so two rows cannot share that value.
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

public class QCompaniesTable extends QIdTable<QCompaniesTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Companies";
    public static final QCompaniesTable TABLE = new QCompaniesTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastCompanyIndex;
    }

    public final StringColumn companyName = stringColumn("CompanyName").size(120).build();
    public final StringColumn legalName = stringColumn("LegalName").size(120).build();
    public final BooleanColumn validated = booleanColumn("Validated").build();
    /**
     * Built without nullable(), yet its link below uses softLink, the same factory used for
     * locationId in QCharacteristicsMapTable.
     */
    public final ObjectIDColumn menuID = objectIDColumn("Menu_ID").build();

    @Override
    public List<QLink> foreignKeys() {
        var tMenuTable = new QMenusTable();
        return List.of(QLink.softLink(menuID, tMenuTable).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Only companyName is indexed; legalName has no index and no uniqueness rule here.
        return List.of(
                QIndex.builder("companyname").columns(companyName).unique().build());
    }

    /**
     * The alias form passes the alias to QIdTable with the fixed TABLE_NAME; the no-argument form,
     * used for TABLE, passes only the name.
     */
    public QCompaniesTable (String alias) {
        super(QCompaniesTable.class, alias, TABLE_NAME);
    }

    public QCompaniesTable () {
        super(QCompaniesTable.class, TABLE_NAME);
    }
}
