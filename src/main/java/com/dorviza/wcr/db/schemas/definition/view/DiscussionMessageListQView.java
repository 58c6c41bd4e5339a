/*
 * Defines a view of every live discussion message with its author and, when set, the author's
 * delegate. It uses the same twenty columns as the last-message views but does not pick one
 * message per thread. getQuery joins messages to users twice, and the dependency methods report
 * the two tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionMessageListQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMessageTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionMessageListQView extends QView {

    @Override
    public QDiscussionMessageListQView getTable() {
        return QDiscussionMessageListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDiscussionMessageListQView q = getTable();

        // The two users-table instances need separate aliases, AU for the author and ADU for the
        // delegate.
        final QDiscussionMessageTable dM = new QDiscussionMessageTable("DM");
        final QUsersTable aU = new QUsersTable("AU");
        final QUsersTable aDU = new QUsersTable("ADU");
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

        // The author join is inner, so a message whose authorUserID matches no user row is left
        // out. The delegate join is left, so a null authorDelegateID only leaves the adu columns
        // null. Only the message's deleted flag filters rows; thread and user deleted flags are
        // not checked here.
        return query()
            .select(selection)
            .from(dM)
            .join(aU).on(dM.authorUserID.eq(aU.id))
            .leftJoin(aDU).on(dM.authorDelegateID.eq(aDU.id))
            .where(dM.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Matches the two tables the query reads.
        return List.of(TableSpecification.USERS, TableSpecification.DISCUSSION_MESSAGE);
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
