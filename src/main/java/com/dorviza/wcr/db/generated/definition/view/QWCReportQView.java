/*
 * Maps the WC_ReportQ view to typed columns for queries. It has an R_ block (1 to 9), a U_ block
 * (10 to 28) and three G_ columns (29 to 31). The U_ block has the same names and types as the U_
 * blocks of the own-projects and approvers views. A shared TABLE serves single references and the
 * alias constructor serves repeated ones. In both cases the view name, and any alias, reach
 * WRelationalPath before the fields create their columns.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QWCReportQView is a Querydsl query type for the WC_ReportQ view.
 */
public class QWCReportQView extends WRelationalPath<QWCReportQView> {

    /**
     * A fixed value that keeps the serialized form stable across recompiles with the same fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WC_ReportQ";
    /**
     * Shared instance built at class load without an alias.
     */
    public static final QWCReportQView TABLE = new QWCReportQView();

    /**
     * The SQL name keeps the view's casing: R_id here has a lower-case id, while R_Last_Modified
     * is mixed case. The field name has no effect on the identifier.
     */
    public final ObjectIDColumn rID = createObjectIDColumn(ColumnMetadata.named("R_id").withIndex(1));

    public final BooleanColumn rDeleted = createBooleanColumn(ColumnMetadata.named("R_Deleted").withIndex(2));

    public final TimestampColumn rLastModified = createTimestampColumn(ColumnMetadata.named("R_Last_Modified").withIndex(3));

    public final StringColumn rReportName = createStringColumn(ColumnMetadata.named("R_Report_Name").withIndex(4));

    public final StringColumn rDescription = createStringColumn(ColumnMetadata.named("R_Description").withIndex(5));

    public final StringColumn rJspPageName = createStringColumn(ColumnMetadata.named("R_Jsp_Page_Name").withIndex(6));

    /**
     * R_Creator_id is an object id column. In this view it is separate from U_Id at 10.
     */
    public final ObjectIDColumn rCreatorID = createObjectIDColumn(ColumnMetadata.named("R_Creator_id").withIndex(7));

    /**
     * R_Format and R_Type are smallints, read back as Short.
     */
    public final ShortColumn rFormat = createSmallIntColumn(ColumnMetadata.named("R_Format").withIndex(8));

    public final ShortColumn rType = createSmallIntColumn(ColumnMetadata.named("R_Type").withIndex(9));

    /**
     * The U_ block begins at 10, right after the nine R_ columns, and runs to 28.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(10));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(11));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(12));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(13));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(14));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(15));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(16));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(17));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(18));

    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(19));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(20));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(21));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(22));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(23));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(24));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(25));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(26));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(27));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(28));

    /**
     * This G_ block has G_Group_Id, a Boolean role column and G_User_Id. It has no G_Id column,
     * unlike the G_ blocks of the permissions and approvers views.
     */
    public final ObjectIDColumn gGroupID = createObjectIDColumn(ColumnMetadata.named("G_Group_Id").withIndex(29));

    public final BooleanColumn gIsRole = createBooleanColumn(ColumnMetadata.named("G_IsRole").withIndex(30));

    public final ObjectIDColumn gUserID = createObjectIDColumn(ColumnMetadata.named("G_User_Id").withIndex(31));

    /**
     * Aliased instance. The alias reaches the superclass before any column field is initialized.
     */
    public QWCReportQView(String alias) {
        super(QWCReportQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes no alias.
     */
    public QWCReportQView() {
        super(QWCReportQView.class, TABLE_NAME);
    }

}
