/*
 * Builds a view over non-deleted project thread messages, each joined to its author's name and
 * account-status columns. getQuery maps message and user columns onto the generated
 * QProjectThreadMessagesQView. It also computes a quoted-message column through the
 * GET_QUOTED_MESSAGE procedure for replies, which is why procedureDependencies names that
 * procedure alongside the two tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectThreadMessagesQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectThreadMessagesQView extends QView {

    @Override
    public QProjectThreadMessagesQView getTable() {
        return QProjectThreadMessagesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectThreadMessagesQView q = getTable();
        QProjectThreadMessagesTable projectThreadMessages = new QProjectThreadMessagesTable();
        QUsersTable users = new QUsersTable();
        QList selection = list()
            .add(projectThreadMessages.id, q.ptmID)
            .add(projectThreadMessages.deleted, q.ptmDeleted)
            .add(projectThreadMessages.lastModified, q.ptmLastModified)
            .add(projectThreadMessages.projectId, q.ptmProjectID)
            .add(projectThreadMessages.threadId, q.ptmThreadID)
            .add(projectThreadMessages.replyId, q.ptmReplyID)
            .add(projectThreadMessages.message, q.ptmMessage)
            .add(
                caseBuilder().when(projectThreadMessages.replyId.isNotNull())
                    .then(
                        stringFunction(ProcedureSpecification.GET_QUOTED_MESSAGE, projectThreadMessages.replyId, projectThreadMessages.quotedMessage)
                    )
                    .otherwise(nullValue()),
                q.ptmQuotedMessage
            )
            .add(projectThreadMessages.authorId, q.ptmAuthorID)
            .add(projectThreadMessages.postedDate, q.ptmPostedDate)
            .add(users.userName, q.uptmUserName)
            .add(users.firstName, q.uptmFirstName)
            .add(users.lastName, q.uptmLastName)
            .add(users.deleted, q.uptmDeleted)
            .add(users.activeUntil, q.uptmActiveUntil)
            .add(users.registeredUser, q.uptmRegisteredUser)
            .build();
        // Only the message's own deleted flag filters rows, so a deleted or expired author is
        // still joined. The uptmDeleted, uptmActiveUntil and uptmRegisteredUser columns let
        // readers judge that case. The inner join drops any message whose authorId matches no
        // user.
        return query()
            .select(selection)
            .from(projectThreadMessages)
            .join(users).on(users.id.eq(projectThreadMessages.authorId))
            .where(projectThreadMessages.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.USERS, TableSpecification.PROJECT_THREAD_MESSAGES);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Must list GET_QUOTED_MESSAGE because the quoted-message column in getQuery calls it.
        return List.of(ProcedureSpecification.GET_QUOTED_MESSAGE);
    }

}
