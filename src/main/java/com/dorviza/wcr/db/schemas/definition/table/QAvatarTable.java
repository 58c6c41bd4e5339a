/*
 * Declares the Avatar table, which ties a user to a file pointer and a file name of up to 256
 * characters. The user reference is a hard link and the file pointer a soft link. No indices or
 * seed rows are defined.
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

public class QAvatarTable extends QIdTable<QAvatarTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Avatar";
    public static final QAvatarTable TABLE = new QAvatarTable();

    /**
     * Required, but no unique index is declared, so nothing here stops a user from having several
     * avatar rows.
     */
    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();

    public final ObjectIDColumn fPID = objectIDColumn("FP_ID").build();

    /**
     * Required and limited to 256 characters.
     */
    public final StringColumn fileName = stringColumn("File_Name").size(256).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastAvatarIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();
        QFilePointerTable filePointer = new QFilePointerTable();

        // Two link kinds are mixed: userID uses hardLink and fPID uses softLink, though neither
        // column is nullable.
        return List.of(
                QLink.hardLink(userID, users).build(),
                QLink.softLink(fPID, filePointer).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QAvatarTable(String alias) {
        super(QAvatarTable.class, alias, TABLE_NAME);
    }

    public QAvatarTable() {
        super(QAvatarTable.class, TABLE_NAME);
    }
}
