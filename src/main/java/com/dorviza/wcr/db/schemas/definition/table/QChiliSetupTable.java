/*
 * Describes the Chili_Setup table: three required text columns for environment, login and
 * password, three optional text columns, and six short-valued columns with declared defaults. It
 * declares no foreign keys, no indices and no seed rows, so each row stands alone in the schema.
 * The sites-table column it reports comes from getSiteIndex, as in the other table classes.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QChiliSetupTable extends QIdTable<QChiliSetupTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Chili_Setup";
    public static final QChiliSetupTable TABLE = new QChiliSetupTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        // Reads the sites table field cHILISetupIndex exactly as QSitesTable names it.
        return siteTable.cHILISetupIndex;
    }

    /**
     * Environment, User_Login and User_Passwd are built without nullable(), while the three text
     * columns after them (Name, Url, ChiliShare) are nullable.
     */
    public final StringColumn environment = stringColumn("Environment").size(200).build();
    public final StringColumn userLogin = stringColumn("User_Login").size(200).build();
    public final StringColumn userPasswd = stringColumn("User_Passwd").size(256).build();
    public final StringColumn name = stringColumn("Name").size(256).nullable().build();
    public final StringColumn url = stringColumn("Url").size(256).nullable().build();
    public final StringColumn chiliShare = stringColumn("ChiliShare").size(256).nullable().build();
    /**
     * All six short columns are nullable and carry a default; each defaults to 0 except
     * SaveLoadNewVersion, which defaults to 1. Because they are nullable, code reading them should
     * handle null as well as a number.
     */
    public final ShortColumn useSideBySide = shortColumn("UseSideBySide").defaultValue(0).nullable().build();
    public final ShortColumn syncTrimText = shortColumn("SyncTrimText").defaultValue(0).nullable().build();
    public final ShortColumn legacyPreview = shortColumn("LegacyPreview").defaultValue(0).nullable().build();
    public final ShortColumn saveLoadNewVersion = shortColumn("SaveLoadNewVersion").defaultValue(1).nullable().build();
    public final ShortColumn useRestApi = shortColumn("UseRestApi").defaultValue(0).nullable().build();
    public final ShortColumn cloudChiliServer = shortColumn("CloudChiliServer").defaultValue(0).nullable().build();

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

    public QChiliSetupTable (String alias) {
        super(QChiliSetupTable.class, alias, TABLE_NAME);
    }

    public QChiliSetupTable () {
        super(QChiliSetupTable.class, TABLE_NAME);
    }
}
