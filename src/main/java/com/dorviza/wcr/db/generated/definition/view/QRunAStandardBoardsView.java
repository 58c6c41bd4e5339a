/*
 * Maps the RUN_A_STANDARD_BOARDS view onto five typed columns at positions 1 to 5, each built
 * during instance initialization from its exact name and position. TABLE is the shared unaliased
 * instance, and the String constructor makes aliased ones.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QRunAStandardBoardsView extends WRelationalPath<QRunAStandardBoardsView> {

    public static final String TABLE_NAME = "RUN_A_STANDARD_BOARDS";

    public static final QRunAStandardBoardsView TABLE = new QRunAStandardBoardsView();

    private static final long serialVersionUID = 1L;

    public final ObjectIDColumn boardID = createObjectIDColumn(ColumnMetadata.named("BOARD_ID").withIndex(1));
    public final StringColumn boardCode = createStringColumn(ColumnMetadata.named("BOARD_CODE").withIndex(2));
    public final StringColumn boardDesc = createStringColumn(ColumnMetadata.named("BOARD_DESC").withIndex(3));
    /**
     * Typed as ObjectIDColumn, like BOARD_ID, rather than as a StringColumn like the code and
     * description.
     */
    public final ObjectIDColumn boardFlute = createObjectIDColumn(ColumnMetadata.named("BOARD_FLUTE").withIndex(4));
    /**
     * The only DoubleColumn in this view, built by createDoubleColumn at position 5.
     */
    public final DoubleColumn boardCal = createDoubleColumn(ColumnMetadata.named("BOARD_CAL").withIndex(5));


    public QRunAStandardBoardsView(String alias) {
        super(QRunAStandardBoardsView.class, alias, TABLE_NAME);
    }

    public QRunAStandardBoardsView() {
        super(QRunAStandardBoardsView.class, TABLE_NAME);
    }
}
