/*
 * Defines a database view with one row per task thread. Each row pairs the thread and its author
 * with the thread's most recent non-deleted message and that message's author. getQuery maps
 * source columns onto the generated view type returned by getTable. It finds the latest posting
 * date with a correlated subquery, then links everything with inner joins. The dependency methods
 * name the three tables the query reads and report no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCTaskThreadsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWctaskThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWctaskThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

public class ProjectWCTaskThreadsQView extends QView {

  @SuppressWarnings("unchecked")
  @Override
  public QProjectWCTaskThreadsQView getTable() {
    return QProjectWCTaskThreadsQView.TABLE;
  }

  /**
   * The users and messages tables each appear twice. The second instances take their own aliases
   * ("mes_user", "mes") so the user joins, and the outer query versus the correlated subquery,
   * refer to separate copies of the same table.
   */
  @Override
  protected WCRQuery<?> getQuery() {
    final QProjectWCTaskThreadsQView q = getTable();
    final QProjectWctaskThreadsTable threads = new QProjectWctaskThreadsTable();
    final QUsersTable user = new QUsersTable();
    final QProjectWctaskThreadMessagesTable messages = new QProjectWctaskThreadMessagesTable();
    final QUsersTable last_user = new QUsersTable("mes_user");
    final QProjectWctaskThreadMessagesTable last_posted_date = new QProjectWctaskThreadMessagesTable("mes");

    // Each add pairs a source column with the view column it fills. The first users instance
    // supplies the thread author's columns, and last_user supplies a smaller set for the author of
    // the latest message.
    final QList selection = list()
        .add(threads.lastUpdatedDate, q.pwcttLastUpdatedDate)
        .add(threads.id, q.pwcttID)
        .add(threads.deleted, q.pwcttDeleted)
        .add(threads.lastModified, q.pwcttLastModified)
        .add(threads.projectId, q.pwcttProjectID)
        .add(threads.taskId, q.pwcttTaskID)
        .add(threads.title, q.pwcttTitle)
        .add(threads.authorId, q.pwcttAuthorID)
        .add(threads.totalMessages, q.pwcttTotalMessages)
        .add(threads.createdDate, q.pwcttCreatedDate)
        .add(user.deleted, q.uDeleted)
        .add(user.userName, q.uUserName)
        .add(user.firstName, q.uFirstName)
        .add(user.lastName, q.uLastName)
        .add(user.activeUntil, q.uActiveUntil)
        .add(user.registeredUser, q.uRegisteredUser)
        .add(user.avatarFilename, q.uAvatarFilename)
        .add(user.avatarID, q.uAvatarID)
        .add(user.timezoneId, q.uTimezoneID)
        .add(user.creationDate, q.uCreationDate)
        .add(messages.id, q.pwcttmID)
        .add(messages.deleted, q.pwcttmDeleted)
        .add(messages.lastModified, q.pwcttmLastModified)
        .add(messages.message, q.pwcttmMessage)
        .add(messages.authorId, q.pwcttmAuthorID)
        .add(messages.postedDate, q.pwcttmPostedDate)
        .add(last_user.deleted, q.upwcttmDeleted)
        .add(last_user.userName, q.upwcttmUserName)
        .add(last_user.firstName, q.upwcttmFirstName)
        .add(last_user.lastName, q.upwcttmLastName)
        .add(last_user.activeUntil, q.upwcttmActiveUntil)
        .add(last_user.registeredUser, q.upwcttmRegisteredUser)
        .build();

    // Posting date of the latest non-deleted message in the thread
    final WCRQuery<Timestamp> maxPostedDateQuery = query()
        .select(alias(max(last_posted_date.postedDate), "Expr1"))
        .from(last_posted_date)
        .where(last_posted_date.projectId.eq(threads.projectId)
            .and(last_posted_date.taskId.eq(threads.taskId))
            .and(last_posted_date.threadId.eq(threads.id))
            .and(last_posted_date.deleted.isFalse()));

    // All joins are inner, so a thread drops out when its author or last poster has no users row.
    // It also drops out when it has no non-deleted message, because MAX then yields NULL and the
    // posted-date equality is never true. Messages are matched on posted date alone, so two
    // messages sharing the latest date give the thread two rows.
    return query()
        .select(selection)
        .from(user)
        .join(threads)
        .on(user.id.eq(threads.authorId))
        .join(messages)
        .on(threads.projectId.eq(messages.projectId)
            .and(threads.taskId.eq(messages.taskId))
            .and(threads.id.eq(messages.threadId))
            .and(messages.postedDate.eq(maxPostedDateQuery)))
        .join(last_user)
        .on(last_user.id.eq(messages.authorId));
  }

  /**
   * Lists exactly the three tables the query reads; the view has no view or procedure inputs.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.PROJECT_WCTASK_THREADS, TableSpecification.USERS,
        TableSpecification.PROJECT_WCTASK_THREAD_MESSAGES);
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
