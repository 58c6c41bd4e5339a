/*
 * Maps the Restricted_Set_valuesQ view onto typed column objects: RSETVAL_ columns at positions 1
 * to 4 and RSET_ columns at 5 to 11. Each field is built during instance initialization from its
 * exact name and position. TABLE is the shared unaliased instance, and the String constructor
 * makes aliased ones.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QRestrictedSetValuesQView extends WRelationalPath<QRestrictedSetValuesQView> {

    public static final String TABLE_NAME = "Restricted_Set_valuesQ";

    public static final QRestrictedSetValuesQView TABLE = new QRestrictedSetValuesQView();

    private static final long serialVersionUID = 1L;

    /**
     * The RSETVAL_ group fills positions 1 to 4 in declaration order.
     */
    public final ObjectIDColumn rsetvalID = createObjectIDColumn(ColumnMetadata.named("RSETVAL_Id").withIndex(1));
    public final BooleanColumn rsetvalDeleted = createBooleanColumn(ColumnMetadata.named("RSETVAL_Deleted").withIndex(2));
    public final TimestampColumn rsetvalLastModified = createTimestampColumn(ColumnMetadata.named("RSETVAL_Last_Modified").withIndex(3));
    public final StringColumn rsetvalValue = createStringColumn(ColumnMetadata.named("RSETVAL_Value").withIndex(4));
    /**
     * The RSET_ group starts at 5 and runs to 11. rsetID and rsetvalID are different columns
     * despite their similar field names.
     */
    public final ObjectIDColumn rsetID = createObjectIDColumn(ColumnMetadata.named("RSET_Id").withIndex(5));
    public final BooleanColumn rsetDeleted = createBooleanColumn(ColumnMetadata.named("RSET_Deleted").withIndex(6));
    public final TimestampColumn rsetLastModified = createTimestampColumn(ColumnMetadata.named("RSET_Last_Modified").withIndex(7));
    public final StringColumn rsetName = createStringColumn(ColumnMetadata.named("RSET_Name").withIndex(8));
    public final BooleanColumn rsetAllowManual = createBooleanColumn(ColumnMetadata.named("RSET_AllowManual").withIndex(9));
    public final ObjectIDColumn rsetUnitTypeID = createObjectIDColumn(ColumnMetadata.named("RSET_unit_type_id").withIndex(10));
    /**
     * The last column, at position 11, created by createSmallIntColumn and typed as ShortColumn.
     */
    public final ShortColumn rsetRightToLeft = createSmallIntColumn(ColumnMetadata.named("RSET_RightToLeft").withIndex(11));


    /**
     * Makes an aliased instance over Restricted_Set_valuesQ, with its own columns.
     */
    public QRestrictedSetValuesQView(String alias) {
        super(QRestrictedSetValuesQView.class, alias, TABLE_NAME);
    }

    /**
     * The unaliased form, which TABLE is built with.
     */
    public QRestrictedSetValuesQView() {
        super(QRestrictedSetValuesQView.class, TABLE_NAME);
    }
}
