/*
 * Defines User_Profile, which stores one string value of up to 250 characters for each user and
 * profile name. profileName references the defaultName column of the profile defaults table rather
 * than a table id. userId references the users table. The unique index over userId and profileName
 * allows at most one value per user per name.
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

@SuppressWarnings("Serial")
public class QUserProfileTable extends QIdTable<QUserProfileTable> {

    private static final long serialVersionUID = 1L;

    public static final String        TABLE_NAME  = "User_Profile";

    public static final QUserProfileTable TABLE = new QUserProfileTable();


    public final StringColumn profileName = stringColumn( "Profile_Name" ).size(60).build();
    public final ObjectIDColumn   userId     = objectIDColumn( "User_Id" ).build();
    public final StringColumn value = stringColumn( "Value" ).size(250).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastProfileIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QProfileDefaultsTable prd = new QProfileDefaultsTable();
        QUsersTable           usr = new QUsersTable();
        // This link targets a named column, so profileName points at defaultName instead of at an
        // id, unlike the userId link below it.
        return List.of( QLink.hardLink(profileName, prd.defaultName).build(),
                        QLink.hardLink(userId,      usr).build() );        
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {        
        // Column order is userId first, then profileName; uniqueness applies to the pair, not to
        // either column alone.
        return List.of( QIndex.builder("profileuserid").columns(userId, profileName).unique().build() );
    }
    
    public QUserProfileTable(String subAlias) {
        super(QUserProfileTable.class, subAlias, TABLE_NAME);
    }

    public QUserProfileTable() {
        super(QUserProfileTable.class, TABLE_NAME);
    }
    
}
