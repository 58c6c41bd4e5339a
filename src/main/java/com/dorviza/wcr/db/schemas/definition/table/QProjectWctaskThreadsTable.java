/*
 * Declares project_wctask_Threads, a deprecated table of discussion threads attached to a project
 * task, each with a title, an author and counters and timestamps for its activity. Messages in
 * project_wctask_thread_messages reference a thread through a hard link to this table. The
 * overrides give the site index column, three hard foreign-key links and one index on project and
 * task.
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
public class QProjectWctaskThreadsTable extends QIdTable<QProjectWctaskThreadsTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "project_wctask_Threads";

    public static final QProjectWctaskThreadsTable TABLE = new QProjectWctaskThreadsTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn taskId = objectIDColumn("Task_Id").build();
    /**
     * Titles longer than 256 characters must be cut before insert.
     */
    public final StringColumn title = stringColumn("Title").size(256).build();
    public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();
    /**
     * Starts at 0; nothing in this class keeps it in step with the message rows, so whatever
     * writes messages must update it.
     */
    public final IntColumn totalMessages = intColumn("Total_Messages").defaultValue(0).build();
    /**
     * Both dates default to the current date on insert, so a new thread starts with equal created
     * and last-updated values unless given explicitly.
     */
    public final TimestampColumn createdDate = timestampColumn("Created_Date").defaultCurrentDate().build();
    public final TimestampColumn lastUpdatedDate = timestampColumn("Last_Updated_Date").defaultCurrentDate().build();
    
    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Points at the lastProjWcTaskThreadIndex column of the sites table.
        return sites.lastProjWcTaskThreadIndex;
    }
    
    @Override
    public List<QLink> foreignKeys() {
        QProjectsTable projects = new QProjectsTable();
        QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
        QUsersTable users = new QUsersTable();
        // All three links are hard; there is no nullable reference in this table.
        return List.of(
            QLink.hardLink(projectId, projects).build()
            , QLink.hardLink(taskId, pROJECTWCTasks).build()
            , QLink.hardLink(authorId, users).build()
        );
    }
    
    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
        // A single non-unique index on project and task serves listing a task's threads, and one
        // task may have many threads.
        return List.of(
            QIndex.builder("projtask_project_index")
                .columns(projectId, taskId
                ).build()
        );
    }
    
    public QProjectWctaskThreadsTable(String alias) {
        super(QProjectWctaskThreadsTable.class, alias, TABLE_NAME);
        
    }
    
    public QProjectWctaskThreadsTable() {
        super(QProjectWctaskThreadsTable.class, TABLE_NAME);
    }
}
