/*
 * Defines a reporting view of user-management history: each non-deleted history row is joined to
 * its event and widened with display names from the GET_USER_FULLNAME database function. getQuery
 * builds the select list and the query against the generated view path returned by getTable. The
 * three dependency methods name the tables and function that query reads, so they have to be
 * changed together with it.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsUserHistoryQView;
import com.dorviza.wcr.db.schemas.definition.table.QUserManagementHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCEventsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class WcReportsUserHistoryQView extends QView {

    @Override
    public QWcReportsUserHistoryQView getTable() {
        return QWcReportsUserHistoryQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsUserHistoryQView q = this.getTable();

        QUserManagementHistoryTable userManagementHistory = new QUserManagementHistoryTable();
        QWCEventsTable wCEvents = new QWCEventsTable();

        // Each add pairs a source expression with the view column it fills. The full-name function
        // is applied separately to the event user, operator and delegator ids. A missing delegator
        // id is reported as the text "_NULL_" rather than null, while the delegator name column is
        // computed from the raw id.
        QList selection = this.list()
                .add(userManagementHistory.id               , q.userHistoryID               )
                .add(userManagementHistory.eventId          , q.userHistoryEventID          )
                .add(userManagementHistory.eventUserId      , q.userHistoryEventUserID      )
                .add(stringFunction(ProcedureSpecification.GET_USER_FULLNAME, userManagementHistory.eventUserId)
                                                            , q.userHistoryEventUser        )
                .add(userManagementHistory.operatorId       , q.userHistoryOperatorID       )
                .add(stringFunction(ProcedureSpecification.GET_USER_FULLNAME, userManagementHistory.operatorId)
                                                            , q.userHistoryOperator         )
                .add(
                        coalesce(userManagementHistory.delegatorId, constant("_NULL_"))
                                                            , q.userHistoryDelegatorID      )
                .add(stringFunction(ProcedureSpecification.GET_USER_FULLNAME, userManagementHistory.delegatorId)
                                                            , q.userHistoryDelegator        )
                .add(userManagementHistory.eventDate        , q.userHistoryEventDate        )
                .add(userManagementHistory.newValue         , q.userHistoryNewValue         )
                .add(wCEvents.eventName                     , q.userHistoryEventName        )
                .add(wCEvents.eventLanguageStr              , q.userHistoryEventLangStr     )
                .add(wCEvents.displayLangStr                , q.userHistoryEventDisplayStr  )
                .build();

        // The inner join drops any history row whose eventId has no match in the events table, and
        // rows flagged deleted are filtered out. For example, a history row pointing at event 7
        // appears only if an event with id 7 exists.
        return this.query()
                .select(selection)
                .from(userManagementHistory)
                .join(wCEvents).on(userManagementHistory.eventId.eq(wCEvents.id))
                .where(userManagementHistory.deleted.isFalse())
            ;
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Exactly the two tables read in getQuery are listed here.
        return List.of(
                TableSpecification.USER_MANAGEMENT_HISTORY,
                TableSpecification.WC_EVENTS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // The query reads base tables only, so no other view is listed.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // GET_USER_FULLNAME is the only function called in the select list.
        return List.of(
                ProcedureSpecification.GET_USER_FULLNAME
        );
    }
}
