/*
 * Defines the Locations table: a named location that belongs to one company, plus optional address
 * and contact text. The company link is the only foreign key. The single unique index pairs the
 * location name with the company.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QLocationsTable extends QIdTable<QLocationsTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Locations";
    public static final QLocationsTable TABLE = new QLocationsTable();

    /**
     * LocationName and Company_ID are the only columns not marked nullable; every address and
     * contact column is.
     */
    public final StringColumn locationName = stringColumn("LocationName").size(120).build();
    public final ObjectIDColumn companyID = objectIDColumn("Company_ID").build();
    public final StringColumn addr1 = stringColumn("Addr1").size(250).nullable().build();
    public final StringColumn addr2 = stringColumn("Addr2").size(250).nullable().build();
    public final StringColumn city = stringColumn("City").size(50).nullable().build();
    public final StringColumn locationState = stringColumn("LocationState").size(40).nullable().build();
    /**
     * Zip is stored as text of up to 20 characters, not as a number.
     */
    public final StringColumn zip = stringColumn("Zip").size(20).nullable().build();
    public final StringColumn country = stringColumn("Country").size(50).nullable().build();
    public final StringColumn phone = stringColumn("Phone").size(50).nullable().build();
    public final StringColumn fax = stringColumn("Fax").size(50).nullable().build();
    public final StringColumn locationShortName = stringColumn("LocationShortName").size(50).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here lastLocationIndex.
        return sites.lastLocationIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QCompaniesTable companies = new QCompaniesTable();
        return List.of(QLink.hardLink(companyID, companies).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The index is unique over the pair, so one company cannot have two locations with the
        // same name. For example, "Main" can exist under company A and under company B, but not
        // twice under A.
        return List.of(QIndex.builder("locationcompany").columns(locationName, companyID).unique().build());
    }

    public QLocationsTable(String alias) {
        super(QLocationsTable.class, alias, TABLE_NAME);
    }

    public QLocationsTable() {
        super(QLocationsTable.class, TABLE_NAME);
    }
}
