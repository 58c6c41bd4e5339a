/*
 * Defines a database view that pairs each document thread with its author and, when the thread has
 * non-deleted messages, with its newest message and that message's author. getQuery builds two
 * selects and unions them. The first joins each thread to the message whose posted date equals the
 * newest non-deleted posted date in that thread. The second picks threads with no non-deleted
 * message and fills every message column with null. Both branches must produce the same columns in
 * the same order, since a union pairs columns by position.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocThreadsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

public class DocThreadsQView extends QView {

    @Override
    public QDocThreadsQView getTable() {
        return QDocThreadsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        QDocThreadsQView q = getTable();
        QDocThreadsTable docThreads = new QDocThreadsTable();
        QUsersTable users = new QUsersTable();
        QDocThreadMessagesTable docThreadMessages = new QDocThreadMessagesTable();
        // A second users path with its own alias, so the message author can be joined
        // independently of the thread author in the same select.
        QUsersTable mesUser = new QUsersTable("mes_user");
        // A separate threads path, used for the select and join of the branch for threads without
        // messages.
        QDocThreadsTable docThreadsNoMessages = new QDocThreadsTable();

        // Column order here must match selectionWithoutMessages one for one: thread columns, then
        // thread author (u), then newest message (dtm), then message author (uptm).
        QList selection = list()
                .add(docThreads.lastUpdatedDate, q.dtLastUpdatedDate)
                .add(docThreads.id, q.dtID)
                .add(docThreads.deleted, q.dtDeleted)
                .add(docThreads.lastModified, q.dtLastModified)
                .add(docThreads.docId, q.dtDocID)
                .add(docThreads.title, q.dtTitle)
                .add(docThreads.authorId, q.dtAuthorID)
                .add(docThreads.totalMessages, q.dtTotalMessages)
                .add(docThreads.createdDate, q.dtCreatedDate)
                .add(users.deleted, q.uDeleted)
                .add(users.userName, q.uUserName)
                .add(users.firstName, q.uFirstName)
                .add(users.lastName, q.uLastName)
                .add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID)
                .add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate)
                .add(docThreadMessages.id, q.dtmID)
                .add(docThreadMessages.deleted, q.dtmDeleted)
                .add(docThreadMessages.lastModified, q.dtmLastModified)
                .add(docThreadMessages.message, q.dtmMessage)
                .add(docThreadMessages.authorId, q.dtmAuthorID)
                .add(docThreadMessages.postedDate, q.dtmPostedDate)
                .add(mesUser.deleted, q.uptmDeleted)
                .add(mesUser.userName, q.uptmUserName)
                .add(mesUser.firstName, q.uptmFirstName)
                .add(mesUser.lastName, q.uptmLastName)
                .add(mesUser.activeUntil, q.uptmActiveUntil)
                .add(mesUser.registeredUser, q.uptmRegisteredUser)
                .build();

        // The one alias mes serves both correlated subqueries and keeps the inner scan of messages
        // apart from the outer docThreadMessages row.
        QDocThreadMessagesTable mes = new QDocThreadMessagesTable("mes");

        // Posted date of the newest non-deleted message in the same thread
        WCRQuery<Timestamp> latestPostedDate = query()
            .select(alias(max(mes.postedDate),"Expr1"))
            .from(mes)
            .where(
                docThreadMessages.docId.eq(mes.docId)
                    .and(docThreadMessages.threadId.eq(mes.threadId))
                    .and(mes.deleted.isFalse())
            );

        // The subquery is correlated on the outer docThreadMessages row, so each candidate message
        // is kept only if its postedDate equals the newest non-deleted date of its own doc and
        // thread. For example, messages at 10:00 and 11:00 plus a deleted one at 12:00 give a max
        // of 11:00, so the 11:00 message is joined. If every message is deleted, the max is null,
        // the equality is never true and the thread drops out of this branch. Two messages sharing
        // the newest date give two rows for the thread.
        WCRQuery<?> threadsWithMessages= query()
            .select(selection)
            .from(users)
            .join(docThreads).on(users.id.eq(docThreads.authorId))
            .join(docThreadMessages).on(
                docThreads.docId.eq(docThreadMessages.docId)
                    .and(docThreads.id.eq(docThreadMessages.threadId))
                    .and(docThreadMessages.postedDate.eq(latestPostedDate))
            )
            .join(mesUser).on(mesUser.id.eq(docThreadMessages.authorId));

        // Keeps the thread and u columns of selection in the same positions and uses addNull for
        // each of the twelve dtm and uptm columns. Adding or moving a column in one list therefore
        // needs the same change in the other.
        QList selectionWithoutMessages = list()
                .add(docThreadsNoMessages.lastUpdatedDate, q.dtLastUpdatedDate)
                .add(docThreadsNoMessages.id, q.dtID)
                .add(docThreadsNoMessages.deleted, q.dtDeleted)
                .add(docThreadsNoMessages.lastModified, q.dtLastModified)
                .add(docThreadsNoMessages.docId, q.dtDocID)
                .add(docThreadsNoMessages.title, q.dtTitle)
                .add(docThreadsNoMessages.authorId, q.dtAuthorID)
                .add(docThreadsNoMessages.totalMessages, q.dtTotalMessages)
                .add(docThreadsNoMessages.createdDate, q.dtCreatedDate)
                .add(users.deleted, q.uDeleted)
                .add(users.userName, q.uUserName)
                .add(users.firstName, q.uFirstName)
                .add(users.lastName, q.uLastName)
                .add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID)
                .add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate)
                .addNull(q.dtmID)
                .addNull(q.dtmDeleted)
                .addNull(q.dtmLastModified)
                .addNull(q.dtmMessage)
                .addNull(q.dtmAuthorID)
                .addNull(q.dtmPostedDate)
                .addNull(q.uptmDeleted)
                .addNull(q.uptmUserName)
                .addNull(q.uptmFirstName)
                .addNull(q.uptmLastName)
                .addNull(q.uptmActiveUntil)
                .addNull(q.uptmRegisteredUser)
                .build();

        // Threads that have no non-deleted messages, with empty message columns
        WCRQuery<?> threadsWithoutMessages = query()
            .select(selectionWithoutMessages)
            .from(users)
            .join(docThreadsNoMessages).on(users.id.eq(docThreadsNoMessages.authorId))
            .where(
                query()
                    .select(constant("1"))
                    .from(mes)
                    .where(
                        docThreads.docId.eq(mes.docId)
                            .and(docThreads.id.eq(mes.threadId))
                            .and(mes.deleted.isFalse())
                    )
                    .exists()
                    .not()
            );

        // Neither branch filters on the thread's or the users' deleted flags, so threads flagged
        // deleted appear with dtDeleted set.
        return threadsWithMessages.union(threadsWithoutMessages);

    }

    /**
     * Lists the three tables both branches read; the mes_user and mes aliases reuse USERS and
     * DOC_THREAD_MESSAGES and add no entries.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.DOC_THREAD_MESSAGES,
            TableSpecification.USERS,
            TableSpecification.DOC_THREADS
        );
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
