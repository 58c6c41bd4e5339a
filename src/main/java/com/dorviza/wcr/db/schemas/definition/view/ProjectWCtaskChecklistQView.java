/*
 * Defines a database view with one row per live checklist entry of a project task. Each row
 * combines the entry with its task, the task-type checklist item it refers to, and the users who
 * checked it and acted as delegate. getQuery maps source columns onto the generated view type from
 * getTable, then joins outward from the checklist table. The dependency methods report the four
 * tables involved and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCtaskChecklistQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskChecklistTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeChecklistTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWCtaskChecklistQView extends QView {

  @Override
  public QProjectWCtaskChecklistQView getTable() {
    return QProjectWCtaskChecklistQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    final QProjectWCtaskChecklistQView q = getTable();
    final QProjectWCTasksTable tasks = new QProjectWCTasksTable();
    final QProjectWCTaskChecklistTable checklist = new QProjectWCTaskChecklistTable();
    final QWCTaskTypeChecklistTable task_type_checklist = new QWCTaskTypeChecklistTable();
    final QUsersTable usr = new QUsersTable();
    // The users table is joined twice, once for the checking user and once for the delegate. This
    // second instance therefore takes its own alias "delegate" to keep the two joins distinct in
    // the generated SQL.
    final QUsersTable del = new QUsersTable("delegate");

    // Each add pairs a source column with its view column. The checking user contributes its full
    // column set, while the delegate contributes only id, deleted flag, name, email and status
    // columns.
    final QList selection = list()
        .add(tasks.id, q.wctTaskID)
        .add(tasks.deleted, q.wctDeleted)
        .add(tasks.lastModified, q.wctLastModified)
        .add(tasks.projectID, q.pID)
        .add(tasks.taskTypeID, q.wctTaskTypeID)
        .add(tasks.taskName, q.wctTaskName)
        .add(tasks.taskDescription, q.wctTaskDescription)
        .add(tasks.taskStatusID, q.wctTaskStatusID)
        .add(tasks.dueDate, q.wctDueDate)
        .add(tasks.startedDate, q.wctStartedDate)
        .add(tasks.estimatedDAte, q.wctEstimatedDate)
        .add(tasks.completedDAte, q.wctCompletedDate)
        .add(tasks.createdDate, q.wctCreatedDate)
        .add(checklist.id, q.pwctchkID)
        .add(checklist.deleted, q.pwctchkDeleted)
        .add(checklist.lastModified, q.pwctchkLastModified)
        .add(checklist.projectID, q.pwctchkProjectID)
        .add(checklist.taskID, q.pwctchkTaskID)
        .add(checklist.checklistID, q.pwctchkChecklistID)
        .add(checklist.isChecked, q.pwctchkIsChecked)
        .add(checklist.checkUserID, q.pwctchkCheckUserID)
        .add(checklist.checkDelegateID, q.pwctchkCheckDelegateID)
        .add(checklist.checkDate, q.pwctchkCheckDate)
        .add(task_type_checklist.id, q.wctchkID)
        .add(task_type_checklist.deleted, q.wctchkDeleted)
        .add(task_type_checklist.lastModified, q.wctchkLastModified)
        .add(task_type_checklist.taskTypeID, q.wctchkTaskTypeID)
        .add(task_type_checklist.itemName, q.wctchkItemName)
        .add(task_type_checklist.displayOrder, q.wctchkDisplayOrder)
        .add(usr.id, q.uID)
        .add(usr.deleted, q.uDeleted)
        .add(usr.lastModified, q.uLastModified)
        .add(usr.userName, q.uUserName)
        .add(usr.pwrd, q.uPwrd)
        .add(usr.locationId, q.uLocationID)
        .add(usr.lastName, q.uLastName)
        .add(usr.firstName, q.uFirstName)
        .add(usr.email, q.uEmail)
        .add(usr.guaranteedAccess, q.uGuaranteedAccess)
        .add(usr.phoneNumber, q.uPhoneNumber)
        .add(usr.mobileNumber, q.uMobileNumber)
        .add(usr.userFunction, q.uFunction)
        .add(usr.activeUntil, q.uActiveUntil)
        .add(usr.registeredUser, q.uRegisteredUser)
        .add(usr.avatarFilename, q.uAvatarFilename)
        .add(usr.avatarID, q.uAvatarID)
        .add(usr.timezoneId, q.uTimezoneID)
        .add(usr.creationDate, q.uCreationDate)
        .add(del.id, q.delID)
        .add(del.deleted, q.delDeleted)
        .add(del.userName, q.delUserName)
        .add(del.firstName, q.delFirstName)
        .add(del.lastName, q.delLastName)
        .add(del.email, q.delEmail)
        .add(del.activeUntil, q.delActiveUntil)
        .add(del.registeredUser, q.delRegisteredUser)
        .build();

    // The query starts from the checklist table, so a task with no checklist entries produces no
    // rows at all in this view.
    return query()
        .select(selection)
        .from(checklist)
        .join(tasks)
        .on(tasks.projectID.eq(checklist.projectID).and(tasks.id.eq(checklist.taskID)))
        .join(task_type_checklist)
        .on(task_type_checklist.id.eq(checklist.checklistID)
            .and(task_type_checklist.taskTypeID.eq(tasks.taskTypeID)))
        .leftJoin(usr)
        .on(usr.id.eq(checklist.checkUserID))
        .leftJoin(del)
        .on(del.id.eq(checklist.checkDelegateID))
        .where(tasks.deleted.isFalse()
            .and(checklist.deleted.isFalse())
            .and(task_type_checklist.deleted.isFalse()));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
    // Names the four tables read by the query: the task-type checklist, the per-task checklist,
    // users, and the tasks table.
    return List.of(TableSpecification.WCTASK_TYPE_CHECKLIST, TableSpecification.PROJECT_WCTASK_CHECKLIST,
        TableSpecification.USERS, TableSpecification.PROJECT_TASKS);
  }

  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return Collections.emptyList();
  }

}
