/*
 * Builds a view that pairs each project thread and its author with the thread's newest message and
 * that message's author. getQuery builds two selects with the same column layout and unions them.
 * The first joins threads to the message whose postedDate equals a correlated max over the
 * thread's non-deleted messages. The second fills the twelve message columns with nulls and is
 * limited by a NOT EXISTS over non-deleted messages. Because the union pairs columns by position,
 * the two selection lists must stay aligned entry for entry.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectThreadsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectThreadsQView extends QView {

    @Override
    public QProjectThreadsQView getTable() {
        return QProjectThreadsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectThreadsQView q = getTable();
        QProjectThreadsTable projectThreads = new QProjectThreadsTable();
        QUsersTable users = new QUsersTable();
        QProjectThreadMessagesTable projectThreadMessages = new QProjectThreadMessagesTable();
        // A second QUsersTable under the alias mes_user is needed because users is already joined
        // as the thread author. One alias could not hold both the thread author and the message
        // author in the same row.
        QUsersTable mesUser = new QUsersTable("mes_user");
        // The list has nineteen thread and thread-author entries, then six message entries and six
        // message-author entries. selectionWithoutMessages repeats the first nineteen and nulls
        // the last twelve in the same positions.
        QList selection = list()
            .add(projectThreads.lastUpdatedDate, q.ptLastUpdatedDate)
            .add(projectThreads.id, q.ptID)
            .add(projectThreads.deleted, q.ptDeleted)
            .add(projectThreads.lastModified, q.ptLastModified)
            .add(projectThreads.projectId, q.ptProjectID)
            .add(projectThreads.title, q.ptTitle)
            .add(projectThreads.authorId, q.ptAuthorID)
            .add(projectThreads.totalMessages, q.ptTotalMessages)
            .add(projectThreads.createdDate, q.ptCreatedDate)
            .add(users.deleted, q.uDeleted)
            .add(users.userName, q.uUserName)
            .add(users.firstName, q.uUserFirstName)
            .add(users.lastName, q.uUserLastName)
            .add(users.activeUntil, q.uActiveUntil)
            .add(users.registeredUser, q.uRegisteredUser)
            .add(users.avatarFilename, q.uAvatarFilename)
            .add(users.avatarID, q.uAvatarID)
            .add(users.timezoneId, q.uTimezoneID)
            .add(users.creationDate, q.uCreationDate)
            .add(projectThreadMessages.id, q.ptmID)
            .add(projectThreadMessages.deleted, q.ptmDeleted)
            .add(projectThreadMessages.lastModified, q.ptmLastModified)
            .add(projectThreadMessages.message, q.ptmMessage)
            .add(projectThreadMessages.authorId, q.ptmAuthorID)
            .add(projectThreadMessages.postedDate, q.ptmPostedDate)
            .add(mesUser.deleted, q.uptmDeleted)
            .add(mesUser.userName, q.uptmUserName)
            .add(mesUser.firstName, q.uptmFirstName)
            .add(mesUser.lastName, q.uptmLastName)
            .add(mesUser.activeUntil, q.uptmActiveUntil)
            .add(mesUser.registeredUser, q.uptmRegisteredUser)
            .build();

        // Posted date of the newest non-deleted message in the joined thread
        QProjectThreadMessagesTable mes = new QProjectThreadMessagesTable("mes");
        // The subquery is correlated on the outer projectThreadMessages row's projectId and
        // threadId, so it is evaluated against each candidate message. The separate alias mes
        // keeps the inner scan apart from the outer table. Expr1 names the single aggregate
        // column. For a thread whose non-deleted messages were posted at t1 < t2, it yields t2,
        // and only the message posted at t2 passes the join.
        WCRQuery latestPostedDate =
            query()
                .select(
                    list()
                        .add(max(mes.postedDate), "Expr1")
                        .build()
                )
                .from(mes)
                .where(
                    mes.projectId.eq(projectThreadMessages.projectId)
                        .and(mes.threadId.eq(projectThreadMessages.threadId))
                        .and(mes.deleted.isFalse())
                );
        // The inner joins drop threads whose author or newest-message author has no user row.
        // Matching on postedDate rather than on an id means two messages sharing the newest
        // postedDate both join. The thread then appears twice, with rows differing in their
        // message columns.
        WCRQuery<?> threadsQuery = query()
            .select(selection)
            .from(users)
            .join(projectThreads).on(users.id.eq(projectThreads.authorId))
            .join(projectThreadMessages).on(projectThreads.projectId.eq(projectThreadMessages.projectId)
                .and(projectThreads.id.eq(projectThreadMessages.threadId))
                .and(projectThreadMessages.postedDate.eq(latestPostedDate))
            )
            .join(mesUser).on(mesUser.id.eq(projectThreadMessages.authorId));
        // Threads that have no non-deleted messages get null message columns
        QProjectThreadsTable noMessageProjectThreads = new QProjectThreadsTable();
        // Must mirror selection entry for entry, because the union matches columns by position.
        // Adding, removing or reordering a column in one list without the other misaligns the
        // combined result.
        QList selectionWithoutMessages = list()
            .add(noMessageProjectThreads.lastUpdatedDate, q.ptLastUpdatedDate)
            .add(noMessageProjectThreads.id, q.ptID)
            .add(noMessageProjectThreads.deleted, q.ptDeleted)
            .add(noMessageProjectThreads.lastModified, q.ptLastModified)
            .add(noMessageProjectThreads.projectId, q.ptProjectID)
            .add(noMessageProjectThreads.title, q.ptTitle)
            .add(noMessageProjectThreads.authorId, q.ptAuthorID)
            .add(noMessageProjectThreads.totalMessages, q.ptTotalMessages)
            .add(noMessageProjectThreads.createdDate, q.ptCreatedDate)
            .add(users.deleted, q.uDeleted)
            .add(users.userName, q.uUserName)
            .add(users.firstName, q.uUserFirstName)
            .add(users.lastName, q.uUserLastName)
            .add(users.activeUntil, q.uActiveUntil)
            .add(users.registeredUser, q.uRegisteredUser)
            .add(users.avatarFilename, q.uAvatarFilename)
            .add(users.avatarID, q.uAvatarID)
            .add(users.timezoneId, q.uTimezoneID)
            .add(users.creationDate, q.uCreationDate)
            .addNull(q.ptmID)
            .addNull(q.ptmDeleted)
            .addNull(q.ptmLastModified)
            .addNull(q.ptmMessage)
            .addNull(q.ptmAuthorID)
            .addNull(q.ptmPostedDate)
            .addNull(q.uptmDeleted)
            .addNull(q.uptmUserName)
            .addNull(q.uptmFirstName)
            .addNull(q.uptmLastName)
            .addNull(q.uptmActiveUntil)
            .addNull(q.uptmRegisteredUser)
            .build();
        // The NOT EXISTS subquery selects only the constant 1 because the check needs just whether
        // a matching non-deleted message exists, not any of its columns.
        WCRQuery<?> threadsWithoutMessages =
            query()
                .select(selectionWithoutMessages)
                .from(users)
                .join(noMessageProjectThreads)
                .on(users.id.eq(noMessageProjectThreads.authorId))
                .where(
                    query().select(constant("1"))
                        .from(mes)
                        .where(
                            projectThreads.projectId.eq(mes.projectId)
                                .and(projectThreads.id.eq(mes.threadId))
                                .and(mes.deleted.isFalse())
                        )
                        .exists()
                        .not()
                );
        return threadsQuery.union(threadsWithoutMessages);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_THREADS, TableSpecification.USERS, TableSpecification.PROJECT_THREAD_MESSAGES);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Empty because the max and exists subqueries are plain SQL and call no procedure.
        return Collections.emptyList();
    }
}
