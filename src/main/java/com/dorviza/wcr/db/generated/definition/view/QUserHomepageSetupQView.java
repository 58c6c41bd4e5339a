/*
 * Gives typed QueryDSL column fields for the view User_Homepage_SetupQ so queries can reference
 * its columns without string names. Its twelve columns fall into a UHPSS_ group at positions 1 to
 * 3, an HPS_ group at 4 to 11, and a single U_Id at 12. Queries use the static TABLE instance, or
 * an aliased instance when the view is needed more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * User_Homepage_SetupQDB view is a QueryDSL query type QUserHomepageSetupQ
 *
 */
@SuppressWarnings("serial")
public class QUserHomepageSetupQView extends WRelationalPath<QUserHomepageSetupQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_Homepage_SetupQ";

    public static final QUserHomepageSetupQView TABLE = new QUserHomepageSetupQView();

    /**
     * Positions count from 1 in field order, and the withIndex values must stay in step if columns
     * are inserted or removed.
     */
    public final ObjectIDColumn uhpssID = createObjectIDColumn(ColumnMetadata.named("UHPSS_ID").withIndex(1));
    /**
     * The UHPSS_ order and layout values are small-int columns, held as ShortColumn through
     * createSmallIntColumn.
     */
    public final ShortColumn uhpssSectionOrder = createSmallIntColumn(ColumnMetadata.named("UHPSS_Section_Order").withIndex(2));
    public final ShortColumn uhpssLayoutColumn = createSmallIntColumn(ColumnMetadata.named("UHPSS_Layout_Column").withIndex(3));
    public final ObjectIDColumn hpsID = createObjectIDColumn(ColumnMetadata.named("HPS_Id").withIndex(4));
    public final StringColumn hpsName = createStringColumn(ColumnMetadata.named("HPS_Name").withIndex(5));
    public final StringColumn hpsLabelTag = createStringColumn(ColumnMetadata.named("HPS_Label_Tag").withIndex(6));
    /**
     * HPS_URL is the only TextColumn here, while the other text-like fields use StringColumn, so
     * it is typed differently from HPS_Name and HPS_Label_Tag.
     */
    public final TextColumn hpsURL = createTextColumn(ColumnMetadata.named("HPS_URL").withIndex(7));
    public final ShortColumn hpsScope = createSmallIntColumn(ColumnMetadata.named("HPS_Scope").withIndex(8));
    public final BooleanColumn hpsLicenseType = createBooleanColumn(ColumnMetadata.named("HPS_License_Type").withIndex(9));
    public final BooleanColumn hpsIsDefault = createBooleanColumn(ColumnMetadata.named("HPS_Is_Default").withIndex(10));
    public final ShortColumn hpsDefaultOrder = createSmallIntColumn(ColumnMetadata.named("HPS_Default_Order").withIndex(11));
    /**
     * U_Id is the only user column in this view and takes the last position, 12.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(12));

    /**
     * The alias lets the view appear more than once in a query. The default constructor below is
     * the one TABLE uses.
     */
    public QUserHomepageSetupQView(String alias) {
        super(QUserHomepageSetupQView.class, alias, TABLE_NAME);
    }

    public QUserHomepageSetupQView() {
        super(QUserHomepageSetupQView.class, TABLE_NAME);
    }
}
