/*
 * Describes the Password_History table: each row ties one user id to a stored password hash, with
 * its salt and a hash version beside it. It extends the id table base, so beyond its own four
 * columns it supplies a sites-table counter column, a single foreign key to users, no seed rows
 * and no indices. The static TABLE instance is for shared use, and the alias constructor lets a
 * query name a second copy of the table, for example to join it to itself.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPasswordHistoryTable extends QIdTable<QPasswordHistoryTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Password_History";

//==================================================================================================
    public static final QPasswordHistoryTable TABLE = new QPasswordHistoryTable();
//==================================================================================================

    public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
    /**
     * A row inserted without a hash version reads back as version 0.
     */
    public final IntColumn hashVersion = intColumn("Hash_Version").defaultValue(0).build();
    public final StringColumn hashSalt = stringColumn("Hash_Salt").size(128).build();
    public final StringColumn hashValue = stringColumn("Hash_Value").size(256).build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastPasswordHistoryIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Each call builds a new unaliased QUsersTable as the link target; the link runs from
        // userId.
        final QUsersTable users = new QUsersTable();
        return List.of(QLink.hardLink(userId, users).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // No index is declared, so lookups by userId get none from this list.
        return Collections.emptyList();
    }

    public QPasswordHistoryTable(final String alias) {
        super(QPasswordHistoryTable.class, alias, TABLE_NAME);
    }
    public QPasswordHistoryTable() {
        super(QPasswordHistoryTable.class, TABLE_NAME);
    }
}
