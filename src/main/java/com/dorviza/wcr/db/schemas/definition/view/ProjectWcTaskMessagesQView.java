/*
 * Defines a database view of task-thread messages, one row per message, joined to the user who
 * wrote it. getQuery pairs each source column with a column of the generated view table from
 * getTable. It then joins users on the author id and keeps only rows where neither the message nor
 * the author is marked deleted. The dependency methods name the two tables and the one stored
 * function the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWcTaskMessagesQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWctaskThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWcTaskMessagesQView extends QView {

  /**
   * Returns the shared static view table, whose columns are the targets of every selection entry
   * built in getQuery.
   */
  @Override
  public QProjectWcTaskMessagesQView getTable() {
    return QProjectWcTaskMessagesQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QProjectWcTaskMessagesQView q = getTable();

    // New table expressions are made on each getQuery call and serve as the FROM and JOIN sources.
    QProjectWctaskThreadMessagesTable projectWcTaskThreadMessages = new QProjectWctaskThreadMessagesTable();
    QUsersTable users = new QUsersTable();

    // Each add pairs a source expression with the view column it fills. For the quoted message, a
    // row with a null replyId gets null even when its stored quotedMessage holds text. A row with
    // replyId set gets whatever GET_QUOTED_MESSAGE_TASK returns for that replyId and
    // quotedMessage.
    QList selection = list()
        .add(projectWcTaskThreadMessages.id, q.pwcttmID)
        .add(projectWcTaskThreadMessages.deleted, q.pwcttmDeleted)
        .add(projectWcTaskThreadMessages.lastModified, q.pwcttmLastModified)
        .add(projectWcTaskThreadMessages.projectId, q.pwcttmProjectId)
        .add(projectWcTaskThreadMessages.taskId, q.pwcttmTaskID)
        .add(projectWcTaskThreadMessages.threadId, q.pwcttmThreadID)
        .add(projectWcTaskThreadMessages.replyId, q.pwcttmReplyID)

        .add(projectWcTaskThreadMessages.message, q.pwcttmMessage)
        // The quoted message is only resolved for replies
        .add(caseBuilder()
                .when(projectWcTaskThreadMessages.replyId.isNotNull())
                .then(stringFunction(ProcedureSpecification.GET_QUOTED_MESSAGE_TASK,
                                     projectWcTaskThreadMessages.replyId, projectWcTaskThreadMessages.quotedMessage))
                .otherwise(nullValue()),
             q.pwcttmQuotedMessage)

        .add(projectWcTaskThreadMessages.authorId, q.pwcttmAuthorID)
        .add(projectWcTaskThreadMessages.postedDate, q.pwcttmPostedDate)


        .add(users.userName, q.upwcttmUserName)
        .add(users.firstName, q.upwcttmFirstName)
        .add(users.lastName, q.upwcttmLastName)
        .add(users.activeUntil, q.upwcttmActiveUntil)
        .add(users.registeredUser, q.upwcttmRegisteredUser)

        .build();

    // The inner join drops a message whose authorId matches no user row. Because both deleted
    // flags are filtered, the copied pwcttmDeleted column is false in every returned row.
    return query()
        .select(selection)
        .from(projectWcTaskThreadMessages)
        .join(users)
        .on(users.id.eq(projectWcTaskThreadMessages.authorId))
        .where(projectWcTaskThreadMessages.deleted.isFalse().and(users.deleted.isFalse()));
  }

  /**
   * Names both tables the query reads, the messages table and users.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(
        TableSpecification.USERS,
        TableSpecification.PROJECT_WCTASK_THREAD_MESSAGES);
  }

  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  /**
   * Matches the one stored function the select list calls.
   */
  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return List.of(ProcedureSpecification.GET_QUOTED_MESSAGE_TASK);
  }
}
