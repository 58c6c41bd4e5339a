/*
 * Describes the WcReports_UserHistoryQ view as a typed query path. Each public final field names
 * one view column and its 1-based position through ColumnMetadata.named(...).withIndex(n). The
 * static TABLE instance is the shared path for selecting from the view and referring to its
 * columns. Because the columns are instance fields, TABLE and every instance made with a variable
 * each carry their own full set. The column types used are ObjectIDColumn, StringColumn and
 * TimestampColumn.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QWcReportsUserHistoryQView is a Querydsl query type for the WcReports_UserHistoryQ view
 */
@SuppressWarnings("serial")
public class QWcReportsUserHistoryQView extends WRelationalPath<QWcReportsUserHistoryQView> {

    /**
     * Set to 1 next to the class-level serial suppression, so the value only changes if someone
     * edits it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name of the database object.
     */
    public static final String TABLE_NAME = "WcReports_UserHistoryQ";

    /**
     * The table/view we are mapping to.
     */
    public static final QWcReportsUserHistoryQView TABLE = new QWcReportsUserHistoryQView();

    /**
     * The following objects are representing the columns of the table/view in the database.
     */

    public final ObjectIDColumn userHistoryID = createObjectIDColumn(ColumnMetadata.named("UserHistory_Id").withIndex(1));
    /**
     * Indices run from 1 to 13 with no gaps, following the view's column order. Adding a column in
     * the middle means renumbering every column after it.
     */
    public final ObjectIDColumn userHistoryEventID = createObjectIDColumn(ColumnMetadata.named("UserHistory_EventId")
            .withIndex(2));
    /**
     * The event user, the operator and the delegator each appear as an ObjectIDColumn id followed
     * by a StringColumn with the matching name, at positions 3 to 8.
     */
    public final ObjectIDColumn userHistoryEventUserID = createObjectIDColumn(ColumnMetadata
            .named("UserHistory_EventUserId").withIndex(3));
    public final StringColumn userHistoryEventUser = createStringColumn(ColumnMetadata
            .named("UserHistory_EventUser").withIndex(4));
    public final ObjectIDColumn userHistoryOperatorID = createObjectIDColumn(ColumnMetadata.named("UserHistory_OperatorId")
            .withIndex(5));
    public final StringColumn userHistoryOperator = createStringColumn(ColumnMetadata.named("UserHistory_Operator")
            .withIndex(6));
    public final ObjectIDColumn userHistoryDelegatorID = createObjectIDColumn(ColumnMetadata
            .named("UserHistory_DelegatorId").withIndex(7));
    public final StringColumn userHistoryDelegator = createStringColumn(ColumnMetadata.named("UserHistory_Delegator")
            .withIndex(8));

    /**
     * This is the view's only TimestampColumn, so conditions on it compare timestamp values rather
     * than strings.
     */
    public final TimestampColumn userHistoryEventDate = createTimestampColumn(ColumnMetadata
            .named("UserHistory_EventDate").withIndex(9));
    public final StringColumn userHistoryNewValue = createStringColumn(ColumnMetadata.named("UserHistory_NewValue")
            .withIndex(10));
    public final StringColumn userHistoryEventName = createStringColumn(ColumnMetadata.named("UserHistory_EventName")
            .withIndex(11));
    public final StringColumn userHistoryEventLangStr = createStringColumn(ColumnMetadata.named("UserHistory_EventLangStr")
            .withIndex(12));
    public final StringColumn userHistoryEventDisplayStr = createStringColumn(ColumnMetadata.named("UserHistory_EventDisplayStr")
            .withIndex(13));

    /**
     * Passes the caller's variable to the superclass together with this class and the view name,
     * producing an instance separate from TABLE.
     */
    public QWcReportsUserHistoryQView(String variable) {
        super(QWcReportsUserHistoryQView.class, variable, TABLE_NAME);
    }

    /**
     * Passes no variable. TABLE is built with this constructor during class initialisation, and
     * TABLE_NAME is already set then because it is a compile-time constant.
     */
    public QWcReportsUserHistoryQView() {
        super(QWcReportsUserHistoryQView.class, TABLE_NAME);
    }


}
