/*
 * Defines a view with one row for each live discussion thread's latest live message, joined with
 * its author and, when set, the author's delegate. getQuery finds the latest message by
 * left-joining each candidate message to any later message in the same thread and keeping only
 * candidates that found none. The dependency methods report the three tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionLastMessageQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMessageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionLastMessageQView extends QView {

    @Override
    public QDiscussionLastMessageQView getTable() {
        return QDiscussionLastMessageQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDiscussionLastMessageQView q = getTable();

        // The message table appears twice (DM and DM2) and the users table twice (AU and ADU), so
        // each instance gets its own alias to keep the self-joins apart.
        final QDiscussionMessageTable dM = new QDiscussionMessageTable("DM");
        final QUsersTable aU = new QUsersTable("AU");
        final QUsersTable aDU = new QUsersTable("ADU");
        // The author join is inner, so a message whose authorUserID matches no user is dropped. A
        // missing delegate only leaves the adu columns null.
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

        // Rows start from the thread, so a thread with no live message gives no row, and deleted
        // threads are removed by the final filter.
        final QDiscussionThreadTable dT = new QDiscussionThreadTable("DT");
        // DM2 is a second reading of the message table, used only as the newer-message side. A
        // message counts as newer when it has a later postedDate, or the same postedDate and a
        // higher id, so a tie has exactly one winner. Example: for two messages posted at the same
        // instant with ids 5 and 7, message 5 finds 7 as newer and is dropped, while 7 finds
        // nothing and stays.
        final QDiscussionMessageTable dM2 = new QDiscussionMessageTable("DM2");

        // A message is the last one of its thread when no newer message (DM2) joins to it
        return query()
            .select(selection)
            .from(dT)
            .join(dM).on(dT.id.eq(dM.discussionThreadID).and(dM.deleted.isFalse()))
            .leftJoin(dM2).on(
                dT.id.eq(dM2.discussionThreadID)
                    .and(dM2.deleted.isFalse())
                    .and(dM.postedDate.lt(dM2.postedDate)
                        .or(dM.postedDate.eq(dM2.postedDate)
                            .and(dM.id.lt(dM2.id))
                            .and(dM.deleted.isFalse())
                            .and(dM2.deleted.isFalse())))
            )
            .join(aU).on(dM.authorUserID.eq(aU.id))
            .leftJoin(aDU).on(dM.authorDelegateID.eq(aDU.id))
            .where(dM2.id.isNull().and(dT.deleted.isFalse()));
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
