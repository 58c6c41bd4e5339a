/*
 * Describes the database view User_Download_PermissionsQ as a typed query path, so that queries
 * built on the WRelationalPath base can refer to its 35 columns through typed fields. Each public
 * final field is a column object built from the view's SQL column name and its 1-based position.
 * TABLE is the shared instance, and the String constructor makes further instances under a
 * variable name, each with its own column objects.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QUserDownloadPermissionsQView extends WRelationalPath<QUserDownloadPermissionsQView> {

    private static final long serialVersionUID = 1L;
    
    /**
     * View name that both constructors pass to the base. As a compile-time constant it is set
     * before TABLE is built during class initialization.
     */
    public static final String TABLE_NAME = "User_Download_PermissionsQ"; 
    
    /**
     * Single shared instance, made by the no-argument constructor when the class is initialized.
     */
    public static final QUserDownloadPermissionsQView TABLE = new QUserDownloadPermissionsQView();
    
    /**
     * Indexes run 1 to 35 in field order with no gaps, grouped by SQL prefix: DUPR_ at 1–7, DF_ at
     * 8–16 and U_ at 17–35. A new column takes index 36 and must spell its name in named exactly
     * as the view does.
     */
    public final ObjectIDColumn duprID = createObjectIDColumn(ColumnMetadata.named("DUPR_Id").withIndex(1));
    public final BooleanColumn duprDeleted = createBooleanColumn(ColumnMetadata.named("DUPR_Deleted").withIndex(2));
    public final TimestampColumn duprLastModified = createTimestampColumn(ColumnMetadata.named("DUPR_Last_Modified").withIndex(3));
    public final ObjectIDColumn duprFormatID = createObjectIDColumn(ColumnMetadata.named("DUPR_Format_Id").withIndex(4));
    public final ObjectIDColumn duprUserID = createObjectIDColumn(ColumnMetadata.named("DUPR_User_Id").withIndex(5));
    public final BooleanColumn duprGranted = createBooleanColumn(ColumnMetadata.named("DUPR_Granted").withIndex(6));
    /**
     * Unlike DUPR_Deleted and DUPR_Granted, which are BooleanColumn, DUPR_isAdmin is created as an
     * IntColumn, so conditions on it compare integers rather than booleans.
     */
    public final IntColumn duprIsAdmin = createIntColumn(ColumnMetadata.named("DUPR_isAdmin").withIndex(7));
    public final ObjectIDColumn dfID = createObjectIDColumn(ColumnMetadata.named("DF_Id").withIndex(8));
    public final BooleanColumn dfDeleted = createBooleanColumn(ColumnMetadata.named("DF_Deleted").withIndex(9));
    public final TimestampColumn dfLastModified = createTimestampColumn(ColumnMetadata.named("DF_Last_Modified").withIndex(10));
    public final StringColumn dfFormatName = createStringColumn(ColumnMetadata.named("DF_FormatName").withIndex(11));
    public final StringColumn dfShortName = createStringColumn(ColumnMetadata.named("DF_ShortName").withIndex(12));
    public final ObjectIDColumn dfDocTypeID = createObjectIDColumn(ColumnMetadata.named("DF_Doc_Type_Id").withIndex(13));
    public final BooleanColumn dfEnabled = createBooleanColumn(ColumnMetadata.named("DF_Enabled").withIndex(14));
    /**
     * createSmallIntColumn yields a ShortColumn, the only short-typed column in this view.
     */
    public final ShortColumn dfCaching = createSmallIntColumn(ColumnMetadata.named("DF_Caching").withIndex(15));
    public final ObjectIDColumn dfPresetID = createObjectIDColumn(ColumnMetadata.named("DF_Preset_ID").withIndex(16));
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(17));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(18));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(19));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(20));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(21));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(22));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(23));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(24));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(25));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(26));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(27));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(28));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(29));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(30));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(31));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(32));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(33));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(34));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(35));
    
    /**
     * Gives the base a caller-chosen variable name along with this class and TABLE_NAME. The 35
     * column fields are then built through this instance.
     */
    public QUserDownloadPermissionsQView(String variable) {
        super(QUserDownloadPermissionsQView.class, variable, TABLE_NAME);
    }
    
    /**
     * Builds TABLE. The base receives the class and TABLE_NAME but no variable name.
     */
    public QUserDownloadPermissionsQView() {
        super(QUserDownloadPermissionsQView.class, TABLE_NAME);
    }

}
