/*
 * Maps the Company_Homepage_SetupQ view to typed Querydsl columns: twelve fields, each built from
 * column metadata that records its SQL name and a position from 1 to 12 in declaration order. None
 * is marked notNull, so the metadata makes no nullability claim. Queries use the shared TABLE or a
 * new instance created with its own variable.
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
 * Querydsl query type for the Company_Homepage_SetupQ view.
 */
public class QCompanyHomepageSetupQView extends WRelationalPath<QCompanyHomepageSetupQView> {

    private static final long serialVersionUID = 1L;

    /**
     * A compile-time constant, so it is already set when the static TABLE below is constructed.
     */
    public static final String TABLE_NAME = "Company_Homepage_SetupQ";

    public static final QCompanyHomepageSetupQView TABLE = new QCompanyHomepageSetupQView();

    public final ObjectIDColumn chpssID = createObjectIDColumn(named("CHPSS_ID").withIndex(1));
    /**
     * Small-integer columns are typed as ShortColumn, matching a Java short with its range of
     * -32768 to 32767.
     */
    public final ShortColumn chpssSectionOrder = createSmallIntColumn(named("CHPSS_Section_Order").withIndex(2));
    public final ShortColumn chpssLayoutColumn = createSmallIntColumn(named("CHPSS_Layout_Column").withIndex(3));
    public final ObjectIDColumn hpsID = createObjectIDColumn(named("HPS_Id").withIndex(4));
    public final StringColumn hpsName = createStringColumn(named("HPS_Name").withIndex(5));
    public final StringColumn hpsLabelTag = createStringColumn(named("HPS_Label_Tag").withIndex(6));
    public final TextColumn hpsURL = createTextColumn(named("HPS_URL").withIndex(7));
    public final ShortColumn hpsScope = createSmallIntColumn(named("HPS_Scope").withIndex(8));
    public final BooleanColumn hpsLicenseType = createBooleanColumn(named("HPS_License_Type").withIndex(9));
    public final BooleanColumn hpsIsDefault = createBooleanColumn(named("HPS_Is_Default").withIndex(10));
    public final ShortColumn hpsDefaultOrder = createSmallIntColumn(named("HPS_Default_Order").withIndex(11));
    /**
     * Index 12 follows the eleven columns above; a column added after it would take index 13 to
     * keep the positions contiguous.
     */
    public final ObjectIDColumn cID = createObjectIDColumn(named("C_Id").withIndex(12));

    public QCompanyHomepageSetupQView(String variable) {
        super(QCompanyHomepageSetupQView.class, variable, TABLE_NAME);
    }

    public QCompanyHomepageSetupQView() {
        super(QCompanyHomepageSetupQView.class, TABLE_NAME);
    }
}
