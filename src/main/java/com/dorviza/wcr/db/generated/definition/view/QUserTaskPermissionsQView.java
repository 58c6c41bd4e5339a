/*
 * Describes the User_Task_PermissionsQ database view to QueryDSL as a typed path of 30 columns.
 * The columns form a PRT_ group at positions 1 to 11 and a U_ group at 12 to 30. Each field binds
 * an exact SQL column name, a position and a column type. Queries use the shared TABLE instance or
 * an aliased copy built with the string constructor, which is needed when the view appears twice
 * in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QUserTaskPermissionsQView extends WRelationalPath<QUserTaskPermissionsQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_Task_PermissionsQ";
    /**
     * This is built once during class initialization with no explicit alias; TABLE_NAME is a
     * compile-time constant, so it is ready by then.
     */
    public static final QUserTaskPermissionsQView TABLE = new QUserTaskPermissionsQView();

    /**
     * A distinct alias lets this path sit beside TABLE, or beside another alias, in the same
     * query.
     */
    public QUserTaskPermissionsQView(String alias) {
        super(QUserTaskPermissionsQView.class, alias, TABLE_NAME);
    }

    public QUserTaskPermissionsQView() {
        super(QUserTaskPermissionsQView.class, TABLE_NAME);
    }

    /**
     * These fields initialize in textual order, after the super constructor has set the class and
     * table name. PRT_Id takes position 1, and each following column is one higher.
     */
    public final ObjectIDColumn prtID = createObjectIDColumn(ColumnMetadata.named("PRT_Id").withIndex(1));
    public final BooleanColumn prtDeleted = createBooleanColumn(ColumnMetadata.named("PRT_Deleted").withIndex(2));
    public final TimestampColumn prtLastModified = createTimestampColumn(ColumnMetadata.named("PRT_Last_Modified").withIndex(3));
    public final ObjectIDColumn prtUserMemberID = createObjectIDColumn(ColumnMetadata.named("PRT_User_Member_Id").withIndex(4));
    /**
     * This name ends in lowercase "id", unlike PRT_Id and PRT_User_Id; the string must match the
     * view's column exactly, and renaming the field does not affect it.
     */
    public final ObjectIDColumn prtProjectID = createObjectIDColumn(ColumnMetadata.named("PRT_Project_id").withIndex(5));
    public final ObjectIDColumn prtUserID = createObjectIDColumn(ColumnMetadata.named("PRT_User_Id").withIndex(6));
    public final BooleanColumn prtStep = createBooleanColumn(ColumnMetadata.named("PRT_Step").withIndex(7));
    public final BooleanColumn prtTemplateStep = createBooleanColumn(ColumnMetadata.named("PRT_TemplateStep").withIndex(8));
    public final BooleanColumn prtFTP = createBooleanColumn(ColumnMetadata.named("PRT_FTP").withIndex(9));
    public final BooleanColumn prtDeliverable = createBooleanColumn(ColumnMetadata.named("PRT_Deliverable").withIndex(10));
    /**
     * This is an int column rather than a boolean like the other PRT_ flags, as with PR_isAdmin in
     * QUserPermissionsQView.
     */
    public final IntColumn prtIsAdmin = createIntColumn(ColumnMetadata.named("PRT_isAdmin").withIndex(11));
    /**
     * The U_ group starts at 12, right after the 11 PRT_ columns. It repeats the 19 U_ columns of
     * the other views, shifted by 11 here, so U_Creation_Date lands at 30.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(12));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(13));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(14));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(15));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(16));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(17));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(18));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(19));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(20));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(21));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(22));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(23));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(24));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(25));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(26));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(27));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(28));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(29));
    /**
     * Position 30 is the last one and equals the number of column fields.
     */
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(30));

}
