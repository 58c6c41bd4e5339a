/*
 * Defines the discussion thread table. A thread has a required owner and can also have an owner
 * delegate, a subject, and an optional project, document or task it belongs to. It stores the last
 * message's timestamp and ID so the latest activity can be read without scanning the messages.
 * Read-only and resolved are short flags that default to 0. The context and owner columns are hard
 * links, while lastMessageId is a soft link to the message table, which itself hard-links back to
 * threads. One covering index serves thread lists filtered by document.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * QDiscussionThreadTable implements the "Discussion_Thread" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDiscussionThreadTable extends QIdTable<QDiscussionThreadTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Discussion_Thread";

    public static final QDiscussionThreadTable TABLE = new QDiscussionThreadTable();

    // Both last-message columns are nullable, so a thread with no messages can exist. Nothing in
    // this class keeps them in step with the message table.
    public final TimestampColumn lastMessageTimestamp = timestampColumn("Last_Message_Timestamp")
        .nullable()
        .build();

    public final ObjectIDColumn lastMessageId = objectIDColumn("Last_Message_Id")
        .nullable()
        .build();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID")
        .nullable()
        .build();

    public final ObjectIDColumn documentID = objectIDColumn("Document_ID")
        .nullable()
        .build();

    public final ObjectIDColumn taskID = objectIDColumn("Task_ID")
        .nullable()
        .build();

    public final ObjectIDColumn ownerUserID = objectIDColumn("Owner_User_ID")
        .build();

    public final StringColumn subject = stringColumn("Subject")
        .size(256)
        .nullable()
        .build();

    public final ObjectIDColumn ownerDelegateID = objectIDColumn("Owner_Delegate_ID")
        .nullable()
        .build();

    // Both flags are shorts that default to 0. Only the default is fixed here, and no range is
    // enforced.
    public final ShortColumn readOnly = shortColumn("Read_Only")
        .defaultValue(0)
        .build();

    public final ShortColumn resolved = shortColumn("Resolved")
        .defaultValue(0)
        .build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // This returns the sites counter column lastDiscussionThreadIndex.
        return sites.lastDiscussionThreadIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QDocumentsTable documents = new QDocumentsTable();
        // The task link targets the project WC tasks table rather than a table named after tasks
        // alone.
        final QProjectWCTasksTable projectWCTasks = new QProjectWCTasksTable();
        final QUsersTable users = new QUsersTable();
        // Five of the links are hard links. Only lastMessageId is soft, and its message table is
        // created inline because the message table in turn links to this one.
        return List.of(
            QLink.hardLink(projectID, projects)
                .build(),
            QLink.hardLink(documentID, documents)
                .build(),
            QLink.hardLink(taskID, projectWCTasks)
                .build(),
            QLink.hardLink(ownerUserID, users)
                .build(),
            QLink.hardLink(ownerDelegateID, users)
                .build(),
            QLink.softLink(lastMessageId, new QDiscussionMessageTable())
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The index keys on the inherited deleted flag and documentID and includes every column a
        // thread list shows, among them the inherited id and lastModified. A query filtering on
        // deleted and document can be answered from the index alone.
        return List.of(
            QIndex.builder("IX_THREAD_LIST_DOC_CONTEXT")
                .columns(deleted, documentID)
                .includes(id, lastModified, lastMessageTimestamp, projectID, taskID, ownerUserID, subject, ownerDelegateID, lastMessageId)
                .build()
        );
    }

    public QDiscussionThreadTable(final String tableAlias) {
        super(QDiscussionThreadTable.class, tableAlias, TABLE_NAME);
    }

    public QDiscussionThreadTable() {
        super(QDiscussionThreadTable.class, TABLE_NAME);
    }

}
