/*
 * Defines which users or groups take part in a discussion thread. Each row holds a required thread
 * ID and an optional user ID and group ID, and each of the three columns is a hard link to its
 * table. One index serves lookups of a thread's rows by the deleted flag, and a unique index stops
 * the same thread, user and group combination from being stored twice.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * QDiscussionParticipantTable implements the "Discussion_Participant" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDiscussionParticipantTable extends QIdTable<QDiscussionParticipantTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Discussion_Participant";

    public static final QDiscussionParticipantTable TABLE = new QDiscussionParticipantTable();

    public final ObjectIDColumn discussionThreadID = objectIDColumn("Discussion_Thread_ID")
        .build();

    // The user and group columns are both nullable, and nothing here forces exactly one of them to
    // be set.
    public final ObjectIDColumn userID = objectIDColumn("User_ID")
        .nullable()
        .build();

    public final ObjectIDColumn groupID = objectIDColumn("Group_ID")
        .nullable()
        .build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastDiscussionParticipantIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QDiscussionThreadTable discussionThread = new QDiscussionThreadTable();
        final QUsersTable users = new QUsersTable();
        final QGroupsTable groups = new QGroupsTable();
        return List.of(
            QLink.hardLink(discussionThreadID, discussionThread)
                .build(),
            QLink.hardLink(userID, users)
                .build(),
            QLink.hardLink(groupID, groups)
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The first index pairs thread with the inherited deleted flag. The second is unique over
        // thread, user and group. Because user and group can be null, how nulls count toward
        // uniqueness depends on the database.
        return List.of(
            QIndex.builder("DP_ThreadIDDeleted_Index")
                .columns(discussionThreadID, deleted)
                .build(),
            QIndex.builder("uq_discussionparticipant")
                .columns(discussionThreadID, userID, groupID)
                .unique()
                .build()
        );
    }

    public QDiscussionParticipantTable(final String tableAlias) {
        super(QDiscussionParticipantTable.class, tableAlias, TABLE_NAME);
    }

    public QDiscussionParticipantTable() {
        super(QDiscussionParticipantTable.class, TABLE_NAME);
    }

}
