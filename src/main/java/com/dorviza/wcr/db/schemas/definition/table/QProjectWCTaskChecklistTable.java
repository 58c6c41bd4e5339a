/*
 * Defines the Project_WCTask_Checklist table, holding an Is_Checked value per checklist item of a
 * task in a project, along with a user, a date and a delegate for the check. Its hooks return the
 * sites-table counter column, five hard links, no seed rows and a single unique index.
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

public class QProjectWCTaskChecklistTable extends QIdTable<QProjectWCTaskChecklistTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_WCTask_Checklist";
    public static final QProjectWCTaskChecklistTable TABLE = new QProjectWCTaskChecklistTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    public final ObjectIDColumn taskID = objectIDColumn("Task_ID").build();
    public final ObjectIDColumn checklistID = objectIDColumn("Checklist_ID").build();
    /**
     * Starts at 0; the three check columns after it are nullable, so a row can exist before any
     * user, date or delegate is recorded.
     */
    public final ShortColumn isChecked = shortColumn("Is_Checked").defaultValue(0).build();
    public final ObjectIDColumn checkUserID = objectIDColumn("Check_User_ID").nullable().build();
    public final TimestampColumn checkDate = timestampColumn("Check_Date").nullable().build();
    public final ObjectIDColumn checkDelegateID = objectIDColumn("Check_Delegate_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastWcTaskCheckIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Both checkUserID and checkDelegateID link to the one usersTable instance built here,
        // while projectID, taskID and checklistID each go to their own table.
        final QProjectsTable projectsTable = new QProjectsTable();
        final QProjectWCTasksTable projectwcTasksTable = new QProjectWCTasksTable();
        final QWCTaskTypeChecklistTable wcTaskTypeChecklistTable = new QWCTaskTypeChecklistTable();
        final QUsersTable usersTable = new QUsersTable();
        return List.of(
            QLink.hardLink(projectID, projectsTable).build(),
            QLink.hardLink(taskID, projectwcTasksTable).build(),
            QLink.hardLink(checklistID, wcTaskTypeChecklistTable).build(),
            QLink.hardLink(checkUserID, usersTable).build(),
            QLink.hardLink(checkDelegateID, usersTable).build()

        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Unique on project, task and checklist item, so each item appears once per task. Deleted
        // is not in the key, so rows count whatever their deleted value.
        return List.of(
            QIndex.builder("projwctaskcheckindex").columns(projectID, taskID, checklistID).unique().build()
        );

    }

    /**
     * Builds an instance under the given alias; the no-alias form below is the one used for TABLE.
     */
    public QProjectWCTaskChecklistTable(String tableAlias) {
        super(QProjectWCTaskChecklistTable.class, tableAlias, TABLE_NAME);
    }

    public QProjectWCTaskChecklistTable() {
        super(QProjectWCTaskChecklistTable.class, TABLE_NAME);
    }

}
