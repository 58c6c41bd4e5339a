/*
 * Holds each user's per-thread discussion state: whether they watch the thread, which defaults to
 * 0, and when they last read it. The thread and user columns are required hard links. A single
 * index orders rows by deleted, watching, user and thread so that a user's watched threads can be
 * listed. There is no unique index, so this definition does not stop the same user and thread from
 * appearing more than once.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * QDiscussionUserSettingsTable implements the "Discussion_User_Settings" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDiscussionUserSettingsTable extends QIdTable<QDiscussionUserSettingsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Discussion_User_Settings";

    public static final QDiscussionUserSettingsTable TABLE = new QDiscussionUserSettingsTable();

    public final ObjectIDColumn discussionThreadID = objectIDColumn("Discussion_Thread_ID")
        .build();

    public final ObjectIDColumn userID = objectIDColumn("User_ID")
        .build();

    // A short flag that defaults to 0. The values that count as watching are not fixed here.
    public final ShortColumn watching = shortColumn("Watching")
        .defaultValue(0)
        .build();

    // Null until a last-read time is recorded.
    public final TimestampColumn lastRead = timestampColumn("Last_Read")
        .nullable()
        .build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // This uses the sites counter column lastDiscussionSettingsIndex, whose name differs from
        // this table's name.
        return sites.lastDiscussionSettingsIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QDiscussionThreadTable discussionThread = new QDiscussionThreadTable();
        final QUsersTable users = new QUsersTable();
        return List.of(
            QLink.hardLink(discussionThreadID, discussionThread)
                .build(),
            QLink.hardLink(userID, users)
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The column order lets a lookup filter by deleted and watching first and then narrow by
        // user, with the thread ID read from the index.
        return List.of(
            QIndex.builder("DUS_UserIDWatchingIdx")
                .columns(deleted, watching, userID, discussionThreadID)
                .build()
        );
    }

    public QDiscussionUserSettingsTable(final String tableAlias) {
        super(QDiscussionUserSettingsTable.class, tableAlias, TABLE_NAME);
    }

    public QDiscussionUserSettingsTable() {
        super(QDiscussionUserSettingsTable.class, TABLE_NAME);
    }

}
