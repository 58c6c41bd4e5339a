/*
 * Defines a view with the same columns as the computed last-message view, but takes each thread's
 * latest message from the thread's stored lastMessageId instead of comparing posted dates.
 * getQuery joins each thread to that message, then to the author and the optional delegate. The
 * dependency methods report the same three tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionLastMsgPreCalcQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMessageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionLastMsgPreCalcQView extends QView {

    @Override
    public QDiscussionLastMsgPreCalcQView getTable() {
        return QDiscussionLastMsgPreCalcQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDiscussionLastMsgPreCalcQView q = getTable();

        // The aliases DM, AU and ADU keep the two users-table instances apart.
        final QDiscussionMessageTable dM = new QDiscussionMessageTable("DM");
        final QUsersTable aU = new QUsersTable("AU");
        final QUsersTable aDU = new QUsersTable("ADU");

        // The column list and order match the other discussion message views, so rows from either
        // last-message view carry the same fields.
        final QList selection = list()
            .add(dM.id, q.dmID)
            .add(dM.lastModified, q.dmLastModified)
            .add(dM.discussionThreadID, q.dmDiscussionThreadID)
            .add(dM.authorUserID, q.dmAuthorUserID)
            .add(dM.authorDelegateID, q.dmAuthorDelegateID)
            .add(dM.messageContent, q.dmMessageContent)
            .add(dM.postedDate, q.dmPostedDate)
            .add(dM.messageType, q.dmMessageType)
            .add(aU.userName, q.auUsername)
            .add(aU.firstName, q.auFirstName)
            .add(aU.lastName, q.auLastName)
            .add(aU.email, q.auEmail)
            .add(aU.activeUntil, q.auActiveUntil)
            .add(aU.registeredUser, q.auRegisteredUser)
            .add(aDU.userName, q.aduUsername)
            .add(aDU.firstName, q.aduFirstName)
            .add(aDU.lastName, q.aduLastName)
            .add(aDU.email, q.aduEmail)
            .add(aDU.activeUntil, q.aduActiveUntil)
            .add(aDU.registeredUser, q.aduRegisteredUser)
            .build();

        final QDiscussionThreadTable dT = new QDiscussionThreadTable("DT");

        // All thread and message filters sit in the ON clause of an inner join, where they filter
        // just as a WHERE would. A thread that is deleted, has no lastMessageId, or points at a
        // deleted message or a message from another thread gives no row. A message whose author
        // matches no user is dropped, while a missing delegate leaves the adu columns null.
        return query()
            .select(selection).from(dT)
                .join(dM).on(dT.id.eq(dM.discussionThreadID).and(dM.deleted.isFalse()).and(dM.id.eq(dT.lastMessageId)).and(dT.deleted.isFalse()))
            .join(aU).on(dM.authorUserID.eq(aU.id))
            .leftJoin(aDU).on(dM.authorDelegateID.eq(aDU.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.USERS, TableSpecification.DISCUSSION_MESSAGE, TableSpecification.DISCUSSION_THREAD);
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
