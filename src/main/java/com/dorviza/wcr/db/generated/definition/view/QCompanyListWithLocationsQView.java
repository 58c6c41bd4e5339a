/*
 * Describes the company_list_with_locationsQ view to the query layer as a WRelationalPath. Its 25
 * typed column fields carry the view's column names and positions 1 to 25. The columns form three
 * prefix groups, C_, M_ and L_, each with its own id, deleted flag and Last_Modified timestamp.
 * TABLE is one shared instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QCompanyListWithLocationsQView is a Querydsl query type for the company_list_with_locationsQ view.
 */
public class QCompanyListWithLocationsQView extends WRelationalPath<QCompanyListWithLocationsQView> {

    /**
     * Fixes the serial version instead of leaving Java to compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "company_list_with_locationsQ";
    /**
     * Built during class initialization with the no-argument constructor, once the constant
     * TABLE_NAME is in place.
     */
    public static final QCompanyListWithLocationsQView TABLE = new QCompanyListWithLocationsQView();

    /**
     * C_Id, M_Id and L_Id are distinct object id columns; a condition must use the prefix of the
     * rows it concerns.
     */
    public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(1));

    public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(2));

    public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(3));

    public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(4));

    public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(5));

    /**
     * C_Menu_ID and L_Company_ID are object id columns of the C_ and L_ groups, separate from M_Id
     * and C_Id; a condition linking them names both fields.
     */
    public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(6));

    public final ObjectIDColumn mID = createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(7));

    public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(8));

    public final TimestampColumn mLastModified = createTimestampColumn(ColumnMetadata.named("M_Last_Modified").withIndex(9));

    public final StringColumn mMenuName = createStringColumn(ColumnMetadata.named("M_Menu_Name").withIndex(10));

    public final StringColumn mMenuDescription = createStringColumn(ColumnMetadata.named("M_Menu_Description").withIndex(11));

    public final ObjectIDColumn lID = createObjectIDColumn(ColumnMetadata.named("L_Id").withIndex(12));

    public final BooleanColumn lDeleted = createBooleanColumn(ColumnMetadata.named("L_Deleted").withIndex(13));

    public final TimestampColumn lLastModified = createTimestampColumn(ColumnMetadata.named("L_Last_Modified").withIndex(14));

    public final StringColumn lLocationName = createStringColumn(ColumnMetadata.named("L_LocationName").withIndex(15));

    public final StringColumn lLocationShortName = createStringColumn(ColumnMetadata.named("L_LocationShortName").withIndex(16));

    public final ObjectIDColumn lCompanyID = createObjectIDColumn(ColumnMetadata.named("L_Company_ID").withIndex(17));

    /**
     * All address, zip, phone and fax columns are StringColumn fields, so they are compared as
     * text: "01234" keeps its leading zero and is not equal to "1234".
     */
    public final StringColumn lAddr1 = createStringColumn(ColumnMetadata.named("L_Addr1").withIndex(18));

    public final StringColumn lAddr2 = createStringColumn(ColumnMetadata.named("L_Addr2").withIndex(19));

    public final StringColumn lCity = createStringColumn(ColumnMetadata.named("L_City").withIndex(20));

    public final StringColumn lLocationState = createStringColumn(ColumnMetadata.named("L_LocationState").withIndex(21));

    public final StringColumn lZip = createStringColumn(ColumnMetadata.named("L_Zip").withIndex(22));

    public final StringColumn lCountry = createStringColumn(ColumnMetadata.named("L_Country").withIndex(23));

    public final StringColumn lPhone = createStringColumn(ColumnMetadata.named("L_Phone").withIndex(24));

    public final StringColumn lFax = createStringColumn(ColumnMetadata.named("L_Fax").withIndex(25));

    /**
     * Makes a separate instance of the same view under the given alias, for queries that use the
     * view more than once, such as a self-join.
     */
    public QCompanyListWithLocationsQView(String alias) {
        super(QCompanyListWithLocationsQView.class, alias, TABLE_NAME);
    }

    /**
     * Constructor without an alias argument; TABLE is built with it.
     */
    public QCompanyListWithLocationsQView() {
        super(QCompanyListWithLocationsQView.class, TABLE_NAME);
    }

}
