/*
 * Defines User_Homepage_Setup, which records for a user a homepage section, its order and its
 * layout column. Every column is nullable, yet both references are declared as hard links, one to
 * the users table and one to the homepage sections table. No index is declared, so nothing in this
 * definition stops the same user and section pair from appearing twice.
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

@SuppressWarnings("Serial")
public class QUserHomepageSetupTable extends QIdTable<QUserHomepageSetupTable> {

    private static final long serialVersionUID = 1L;

    public static final String        TABLE_NAME          = "User_Homepage_Setup";

    public static final QUserHomepageSetupTable TABLE = new QUserHomepageSetupTable();

    public final ObjectIDColumn userID          = objectIDColumn( "User_ID"            ).nullable().build();
    public final ObjectIDColumn homepageSectionID  = objectIDColumn( "Homepage_Section_ID" ).nullable().build();
    /**
     * Order and layout are plain shorts with no default and no value restriction, so a value left
     * out stays null.
     */
    public final ShortColumn    sectionOrder       = shortColumn( "Section_Order"      ).nullable().build();
    public final ShortColumn    layoutColumn       = shortColumn( "Layout_Column"      ).nullable().build();
    
    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastUserHPSectionSetupIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Fresh table instances are built on each call purely to serve as link targets.
        QUsersTable               usr  = new QUsersTable();
        QHomepageSectionsTable    hps  = new QHomepageSectionsTable();
        return List.of( QLink.hardLink(userID,         usr).build(),                    
                        QLink.hardLink(homepageSectionID, hps).build() );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }
    
    public QUserHomepageSetupTable(String subAlias) {
        super(QUserHomepageSetupTable.class, subAlias, TABLE_NAME);
    }

    public QUserHomepageSetupTable() {
        super(QUserHomepageSetupTable.class, TABLE_NAME);
    }
    
}
