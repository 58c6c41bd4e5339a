/*
 * Defines the table of discussion messages, where each row belongs to a thread, has an author and
 * holds binary content. The posting time defaults to the current date. A message can point to the
 * message it replies to through a hard link back to this same table, and it can also record a
 * delegate author. Two indices support looking up a thread's messages by posting time, and the
 * thread table in turn keeps a soft link back to its last message.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * QDiscussionMessageTable implements the "Discussion_Message" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDiscussionMessageTable extends QIdTable<QDiscussionMessageTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Discussion_Message";

    public static final QDiscussionMessageTable TABLE = new QDiscussionMessageTable();

    public final ObjectIDColumn discussionThreadID = objectIDColumn("Discussion_Thread_ID")
        .build();

    public final ObjectIDColumn authorUserID = objectIDColumn("Author_User_ID")
        .build();

    // Binary content is declared without a size and is required.
    public final BinaryColumn messageContent = binaryColumn("Message_Content")
        .build();

    // If an insert leaves out the posting time, the database fills it with the current date and
    // time.
    public final TimestampColumn postedDate = timestampColumn("Posted_Date")
        .defaultCurrentDate()
        .build();

    public final ObjectIDColumn replyMessageID = objectIDColumn("Reply_Message_ID")
        .nullable()
        .build();

    public final ObjectIDColumn authorDelegateID = objectIDColumn("Author_Delegate_ID")
        .nullable()
        .build();

    // Declared as an object ID column, but foreignKeys gives it no link, so no table constrains
    // its values.
    public final ObjectIDColumn messageType = objectIDColumn("Message_Type")
        .nullable()
        .build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastDiscussionMessageIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QDiscussionThreadTable discussionThread = new QDiscussionThreadTable();
        final QUsersTable users = new QUsersTable();
        // The reply link passes this instead of a new instance, so the self-reference points at
        // the current table or alias.
        return List.of(
            QLink.hardLink(discussionThreadID, discussionThread)
                .build(),
            QLink.hardLink(authorUserID, users)
                .build(),
            QLink.hardLink(replyMessageID, this)
                .build(),
            QLink.hardLink(authorDelegateID, users)
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The first index starts with the inherited deleted column and orders by thread, then
        // postedDate, then id. The second keys on thread alone and carries id and postedDate as
        // included columns, so it can answer "latest message per thread" without reading the rows.
        return List.of(
            QIndex.builder("IX_LASTTHREADMESSAGE")
                .columns(deleted, discussionThreadID, postedDate, id)
                .build(),
            QIndex.builder("IX_LASTTHREADMESSAGE_2")
                .columns(discussionThreadID)
                .includes(id, postedDate)
                .build()
        );
    }

    public QDiscussionMessageTable(final String tableAlias) {
        super(QDiscussionMessageTable.class, tableAlias, TABLE_NAME);
    }

    public QDiscussionMessageTable() {
        super(QDiscussionMessageTable.class, TABLE_NAME);
    }

}
