/*
 * Maps the Default_Homepage_SetupQ view to eleven typed Querydsl columns, each built from metadata
 * holding its SQL name and a position from 1 to 11 in declaration order, none flagged notNull.
 * Indexes 4 to 11 carry the same HPS_ names and column types as in QCompanyHomepageSetupQView,
 * which adds C_Id at index 12 that this view lacks.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

/**
 * Querydsl query type for the Default_Homepage_SetupQ view.
 */
public class QDefaultHomepageSetupQView extends WRelationalPath<QDefaultHomepageSetupQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Default_Homepage_SetupQ";

    public static final QDefaultHomepageSetupQView TABLE = new QDefaultHomepageSetupQView();

    public final ObjectIDColumn dhpssID = createObjectIDColumn(named("DHPSS_ID").withIndex(1));
    /**
     * Two order columns exist: DHPSS_Default_Order here at index 2 and HPS_Default_Order at 11,
     * both ShortColumn but separate fields.
     */
    public final ShortColumn dhpssDefaultOrder = createSmallIntColumn(named("DHPSS_Default_Order").withIndex(2));
    public final ShortColumn dhpssLayoutColumn = createSmallIntColumn(named("DHPSS_Layout_Column").withIndex(3));
    public final ObjectIDColumn hpsID = createObjectIDColumn(named("HPS_Id").withIndex(4));
    public final StringColumn hpsName = createStringColumn(named("HPS_Name").withIndex(5));
    public final StringColumn hpsLabelTag = createStringColumn(named("HPS_Label_Tag").withIndex(6));
    /**
     * HPS_URL is the only TextColumn; the other character columns use StringColumn.
     */
    public final TextColumn hpsURL = createTextColumn(named("HPS_URL").withIndex(7));
    public final ShortColumn hpsScope = createSmallIntColumn(named("HPS_Scope").withIndex(8));
    public final BooleanColumn hpsLicenseType = createBooleanColumn(named("HPS_License_Type").withIndex(9));
    public final BooleanColumn hpsIsDefault = createBooleanColumn(named("HPS_Is_Default").withIndex(10));
    public final ShortColumn hpsDefaultOrder = createSmallIntColumn(named("HPS_Default_Order").withIndex(11));

    public QDefaultHomepageSetupQView(String variable) {
        super(QDefaultHomepageSetupQView.class, variable, TABLE_NAME);
    }

    /**
     * Called by the static TABLE initializer; TABLE_NAME is a compile-time constant, so it is set
     * before this runs.
     */
    public QDefaultHomepageSetupQView() {
        super(QDefaultHomepageSetupQView.class, TABLE_NAME);
    }
}
