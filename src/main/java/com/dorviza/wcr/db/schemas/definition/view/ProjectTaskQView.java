/*
 * Builds a database view that joins each task to its project-task rows and to the user recorded as
 * having launched each one. The view exposes the task name, the project-task columns and the
 * launching user's profile columns. getQuery maps each source column onto a column of the
 * generated QProjectTaskQView through list().add(source, target) pairs, then joins and filters the
 * three tables. The dependency methods declare the three table specifications the query reads,
 * with no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectTaskQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectTaskQView extends QView {

    @Override
    public QProjectTaskQView getTable() {
        // Returns the static generated TABLE, so getQuery and any caller work with the same view
        // column paths.
        return QProjectTaskQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectTaskQView q = getTable();
        QTasksTable tasks = new QTasksTable();
        QProjectTasksTable projectTasks = new QProjectTasksTable();
        QUsersTable users = new QUsersTable();
        // Each add pairs a table column with the view column that receives it; the view column's
        // name carries a pt or u prefix for the source table.
        QList selection = list()
            .add(tasks.taskName, q.ptTaskName)
            .add(projectTasks.id, q.ptID)
            .add(projectTasks.deleted, q.ptDeleted)
            .add(projectTasks.lastModified, q.ptLastModified)
            .add(projectTasks.projectID, q.ptProjectID)
            .add(projectTasks.taskID, q.ptTaskID)
            .add(projectTasks.launchedUserID, q.ptLaunchedUserID)
            .add(projectTasks.startedDate, q.ptStartedDate)
            .add(projectTasks.finishedDate, q.ptFinishedDate)
            .add(projectTasks.statusID, q.ptStatusID)
            .add(projectTasks.ticketEncodedName, q.ptTicketEncodedName)
            .add(projectTasks.statusMessage, q.ptStatusMessage)
            .add(projectTasks.resultDocVersionID, q.ptResultDocVersionID)
            .add(users.id, q.uID)
            .add(users.deleted, q.uDeleted)
            .add(users.lastModified, q.uLastModified)
            .add(users.userName, q.uUserName)
            .add(users.pwrd, q.uPwrd)
            .add(users.locationId, q.uLocationID)
            .add(users.lastName, q.uLastName)
            .add(users.firstName, q.uFirstName)
            .add(users.email, q.uEmail)
            .add(users.guaranteedAccess, q.uGuaranteedAccess)
            .add(users.phoneNumber, q.uPhoneNumber)
            .add(users.mobileNumber, q.uMobileNumber)
            .add(users.userFunction, q.uFunction)
            .add(users.activeUntil, q.uActiveUntil)
            .add(users.registeredUser, q.uRegisteredUser)
            .add(users.avatarFilename, q.uAvatarFilename)
            .add(users.avatarID, q.uAvatarID)
            .add(users.timezoneId, q.uTimezoneID)
            .add(users.creationDate, q.uCreationDate)
            .build();
        // The inner joins keep a project task only when both its task row and a user whose id
        // equals launchedUserID exist. All three deleted flags must be false, so a soft-deleted
        // task, project task or launcher removes the row. As a result ptDeleted and uDeleted are
        // always false in this view.
        return query()
            .select(selection)
            .from(tasks)
            .join(projectTasks).on(tasks.id.eq(projectTasks.taskID))
            .join(users).on(projectTasks.launchedUserID.eq(users.id))
            .where(
                tasks.deleted.isFalse()
                    .and(projectTasks.deleted.isFalse())
                    .and(users.deleted.isFalse())
            );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.TASKS, TableSpecification.PROJECT_TASKS_OLD, TableSpecification.USERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Empty because the query reads only base tables, never another view.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // No procedure is called in the select list, so none is declared.
        return Collections.emptyList();
    }
}
