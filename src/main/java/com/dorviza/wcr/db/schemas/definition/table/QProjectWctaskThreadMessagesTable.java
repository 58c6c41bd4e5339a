/*
 * Declares project_wctask_thread_messages, a deprecated table of messages posted in a discussion
 * thread attached to a project task. Each message names its project, task, thread and author, and
 * may reference another message in the same table as the one it replies to. The overrides give its
 * site index column, five hard foreign-key links and two indices. It depends on the thread table
 * declared alongside it and on PROJECT_WCTasks.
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

import java.util.List;
import java.util.Optional;

@Deprecated
public class QProjectWctaskThreadMessagesTable extends QIdTable<QProjectWctaskThreadMessagesTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "project_wctask_thread_messages";

    public static final QProjectWctaskThreadMessagesTable TABLE = new QProjectWctaskThreadMessagesTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn taskId = objectIDColumn("Task_Id").build();
    public final ObjectIDColumn threadId = objectIDColumn("Thread_Id").build();
    /**
     * Nullable self reference: a message with no replyId answers no other message.
     */
    public final ObjectIDColumn replyId = objectIDColumn("Reply_Id").nullable().build();
    public final StringColumn message = stringColumn("Message").size(800).build();
    /**
     * Both text columns are capped at 800 characters, so longer text must be cut before insert.
     */
    public final StringColumn quotedMessage = stringColumn("Quoted_Message").size(800).nullable().build();
    public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();
    /**
     * The database fills in the current date when an insert omits this column.
     */
    public final TimestampColumn postedDate = timestampColumn("Posted_Date").defaultCurrentDate().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
    	// Uses the lastProjWcTaskThreadMesgIndex column of the sites table, separate from the one
    	// the threads table uses.
    	return sites.lastProjWcTaskThreadMesgIndex;
    }
    
    @Override
    public List<QLink> foreignKeys() {
        QProjectsTable projects = new QProjectsTable();
        QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
        QProjectWctaskThreadsTable projectWctaskThreads = new QProjectWctaskThreadsTable();
        QUsersTable users = new QUsersTable();
        return List.of(
            QLink.hardLink(projectId, projects).build()
            , QLink.hardLink(taskId, pROJECTWCTasks).build()
            , QLink.hardLink(threadId, projectWctaskThreads).build()
            , QLink.hardLink(replyId, this).build()
            , QLink.hardLink(authorId, users).build()
        );
    }
    
    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
        // The second index starts with the inherited deleted column and serves listing the live
        // messages of one task's thread.
        return List.of(
            QIndex.builder("projtaskthread_project_index")
                .columns(projectId, taskId
                ).build()
            , QIndex.builder("index_102_16_00")
                .columns(deleted, taskId, threadId
                ).build()
        );
    }
    
    public QProjectWctaskThreadMessagesTable(String alias) {
        super(QProjectWctaskThreadMessagesTable.class, alias, TABLE_NAME);
        
    }
    
    public QProjectWctaskThreadMessagesTable() {
        super(QProjectWctaskThreadMessagesTable.class, TABLE_NAME);
    }
}
