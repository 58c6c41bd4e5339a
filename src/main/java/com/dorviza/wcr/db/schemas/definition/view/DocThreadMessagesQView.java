/*
 * Defines a database view of document thread messages that are not marked deleted, each joined to
 * the user row of its author. getQuery builds the select, filling the dtm columns from the message
 * and the uptm columns from the user. It also computes a quoted-message column through a stored
 * procedure, which is why procedureDependencies names that procedure alongside the two tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocThreadMessagesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocThreadMessagesQView extends QView {

    @Override
    public QDocThreadMessagesQView getTable() {
        return QDocThreadMessagesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        QDocThreadMessagesQView q = getTable();
        QDocThreadMessagesTable docThreadMessages = new QDocThreadMessagesTable();
        QUsersTable users = new QUsersTable();

        // dtmQuotedMessage is a CASE expression. When replyId is set, it holds the result of
        // GET_QUOTED_MESSAGE_DOC called with replyId and the stored quotedMessage; when replyId is
        // null, the column is null.
        QList selection = list()
                .add(docThreadMessages.id, q.dtmID)
                .add(docThreadMessages.deleted, q.dtmDeleted)
                .add(docThreadMessages.lastModified, q.dtmLastModified)
                .add(docThreadMessages.docId, q.dtmDocID)
                .add(docThreadMessages.threadId, q.dtmThreadID)
                .add(docThreadMessages.replyId, q.dtmReplyID)
                .add(docThreadMessages.message, q.dtmMessage)
                .add(
                    caseBuilder().when(docThreadMessages.replyId.isNotNull())
                    .then(stringFunction(ProcedureSpecification.GET_QUOTED_MESSAGE_DOC, docThreadMessages.replyId, docThreadMessages.quotedMessage))
                    .otherwise(nullValue()),
                    q.dtmQuotedMessage
                )
                .add(docThreadMessages.authorId, q.dtmAuthorID)
                .add(docThreadMessages.postedDate, q.dtmPostedDate)
                .add(users.userName, q.uptmUserName)
                .add(users.firstName, q.uptmFirstName)
                .add(users.lastName, q.uptmLastName)
                .add(users.activeUntil, q.uptmActiveUntil)
                .add(users.registeredUser, q.uptmRegisteredUser)
                .build();

        // The inner join on authorId drops any message whose author has no users row. Only the
        // message's deleted flag is filtered, so messages by users flagged deleted still appear.
        return query()
                .select(selection)
                .from(docThreadMessages)
                .join(users).on(users.id.eq(docThreadMessages.authorId))
                .where(docThreadMessages.deleted.isFalse());

    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.DOC_THREAD_MESSAGES,
            TableSpecification.USERS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * Lists GET_QUOTED_MESSAGE_DOC because the dtmQuotedMessage expression calls it.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return List.of(ProcedureSpecification.GET_QUOTED_MESSAGE_DOC);
    }
}
