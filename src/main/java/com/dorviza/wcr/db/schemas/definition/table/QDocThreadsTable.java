/*
 * Declares the deprecated doc_threads table: one row per discussion thread on a document, with a
 * title, author, message count, and creation and last-update times. foreignKeys hard-links the
 * document and author columns to fresh table instances. There are two non-unique indices, one on
 * docId and one on lastUpdatedDate, and no seed data. QDocThreadMessagesTable links its threadId
 * column here.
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
 * QDocThreadsTable is a QuerydslSQL query type for QDocThreadsTable
 */
@SuppressWarnings({"unused", "java:S1192"})
@Deprecated
public class QDocThreadsTable extends QIdTable<QDocThreadsTable> {
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    protected IntColumn getSiteIndex(QSitesTable tbl){
        return tbl.lastDocThreadIndex;
    }


    public static final String TABLE_NAME = "doc_threads";

    public static final QDocThreadsTable TABLE = new QDocThreadsTable();

    public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();

    public final StringColumn title = stringColumn("Title").
            size(256).
            build();

    public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();

    // Starts at 0; nothing in this class keeps it in step with the rows of Doc_Thread_Messages.
    public final IntColumn totalMessages = intColumn("Total_Messages").
            defaultValue(0).
            build();

    public final TimestampColumn createdDate = timestampColumn("Created_Date").
            defaultCurrentDate().
            build();

    // Defaults to the current date/time at insert, like createdDate, so the two start equal unless
    // the insert sets them.
    public final TimestampColumn lastUpdatedDate = timestampColumn("Last_Updated_Date").
            defaultCurrentDate().
            build();


    @Override
    public List<QLink> foreignKeys() {
        QDocumentsTable documents = new QDocumentsTable();
        QUsersTable users = new QUsersTable();
        return List.of(
                QLink.hardLink(docId, documents).build(),
                QLink.hardLink(authorId, users).build()
        );
    }

    public Optional<QDataList> defaultData(){
        return Optional.empty();
    }

    // Both indices are non-unique: one groups threads by document, the other orders them by
    // lastUpdatedDate.
    public List<QIndex> indices(){
        return List.of(
                QIndex.builder("docthread_index").
                        columns(docId).
                        build(),
                QIndex.builder("docthreadupdatedindex").
                        columns(lastUpdatedDate).
                        build()
        );
    }

    public QDocThreadsTable(String variable) {
        super(QDocThreadsTable.class, variable, TABLE_NAME);
    }

    public QDocThreadsTable() {
        super(QDocThreadsTable.class, TABLE_NAME);
    }

}
