/*
 * Declares the deprecated Doc_Thread_Messages table: messages posted in a thread on a document,
 * each with an author, a posting time, an optional quote and an optional reply target. foreignKeys
 * hard-links the document, thread and author columns, and links replyId back to this same table.
 * One non-unique index covers docId, and there is no seed data.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.io.Serial;
import java.util.List;
import java.util.Optional;

/**
 * QDocThreadMessagesTable is a QuerydslSQL query type for QDocThreadMessagesTable
 */
@SuppressWarnings({"unused","java:S1192"})
@Deprecated
public class QDocThreadMessagesTable extends QIdTable<QDocThreadMessagesTable> {
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    protected IntColumn getSiteIndex(QSitesTable tbl){
        return tbl.lastDocThreadMesgIndex;
    }


    public static final String TABLE_NAME = "Doc_Thread_Messages";

    public static final QDocThreadMessagesTable TABLE = new QDocThreadMessagesTable();

    // Required; it is stored alongside threadId, and the schema does not check that it matches the
    // thread's own docId.
    public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();

    public final ObjectIDColumn threadId = objectIDColumn("Thread_Id").build();

    // Nullable, so a message that replies to nothing leaves it empty; when set, it points at
    // another row of this table.
    public final ObjectIDColumn replyId = objectIDColumn("Reply_Id").
            nullable().
            build();

    // Required, at most 800 characters, while quotedMessage below may be null.
    public final StringColumn message = stringColumn("Message").
            size(800).
            build();

    public final StringColumn quotedMessage = stringColumn("Quoted_Message").
            size(800).
            nullable().
            build();

    public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();

    // Set to the current date/time when an insert omits it.
    public final TimestampColumn postedDate = timestampColumn("Posted_Date").
            defaultCurrentDate().
            build();


    // Builds fresh instances for each target, including a new QDocThreadMessagesTable, so the
    // reply link refers back to this table.
    @Override
    public List<QLink> foreignKeys() {
        QDocumentsTable documents = new QDocumentsTable();
        QDocThreadsTable docThreads = new QDocThreadsTable();
        QDocThreadMessagesTable docThreadMessages = new QDocThreadMessagesTable();
        QUsersTable users = new QUsersTable();
        return List.of(
                QLink.hardLink(docId, documents).build(),
                QLink.hardLink(threadId, docThreads).build(),
                QLink.hardLink(replyId, docThreadMessages).build(),
                QLink.hardLink(authorId, users).build()
        );
    }

    public Optional<QDataList> defaultData(){
        return Optional.empty();
    }

    // Not unique, so a document can have many messages; it covers only docId.
    public List<QIndex> indices(){
        return List.of(
                QIndex.builder("docthread_docid_index").
                        columns(docId).
                        build()
        );
    }

    public QDocThreadMessagesTable(String variable) {
        super(QDocThreadMessagesTable.class, variable, TABLE_NAME);
    }

    public QDocThreadMessagesTable() {
        super(QDocThreadMessagesTable.class, TABLE_NAME);
    }

}
