/*
 * Describes the UserRolesQ database view as a QueryDSL path with 28 typed columns in three
 * prefixed groups: U_ at positions 1 to 19, UR_ at 20 to 22 and R_ at 23 to 28. Queries use either
 * the shared TABLE instance or an aliased copy from the string constructor. Each field maps to one
 * column by its exact SQL name and ordinal.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QUserRolesQView extends WRelationalPath<QUserRolesQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "UserRolesQ";
    /**
     * This is a shared instance without an explicit alias; TABLE_NAME is a constant, so it is set
     * before this static initializer runs.
     */
    public static final QUserRolesQView TABLE = new QUserRolesQView();

    /**
     * A separate alias gives a second, independent path when one query must reference this view
     * twice.
     */
    public QUserRolesQView(String alias) {
        super(QUserRolesQView.class, alias, TABLE_NAME);
    }

    public QUserRolesQView() {
        super(QUserRolesQView.class, TABLE_NAME);
    }

    /**
     * The U_ columns here match, in names and types, those in QUserPermissionsQView and
     * QUserTaskPermissionsQView. Only their positions differ: they start at 1 in this view but at
     * 18 and 12 in the other two.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(2));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(3));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(4));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(5));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(6));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(7));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(8));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(9));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(10));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(11));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(12));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(13));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));
    /**
     * The UR_ group has just three columns, ID, Deleted and LastModified, the same opening trio
     * that the U_ and R_ groups begin with.
     */
    public final ObjectIDColumn urID = createObjectIDColumn(ColumnMetadata.named("UR_Id").withIndex(20));
    public final BooleanColumn urDeleted = createBooleanColumn(ColumnMetadata.named("UR_Deleted").withIndex(21));
    public final TimestampColumn urLastModified = createTimestampColumn(ColumnMetadata.named("UR_Last_Modified").withIndex(22));
    /**
     * The lowercase "id" in "R_id" must stay as written, since this string and not the field name
     * is sent to SQL.
     */
    public final ObjectIDColumn rID = createObjectIDColumn(ColumnMetadata.named("R_id").withIndex(23));
    public final BooleanColumn rDeleted = createBooleanColumn(ColumnMetadata.named("R_Deleted").withIndex(24));
    public final TimestampColumn rLastModified = createTimestampColumn(ColumnMetadata.named("R_Last_Modified").withIndex(25));
    public final StringColumn rDefName = createStringColumn(ColumnMetadata.named("R_DefName").withIndex(26));
    public final StringColumn rDescription = createStringColumn(ColumnMetadata.named("R_Description").withIndex(27));
    /**
     * Position 28 is the last one and equals the field count, so a new column would take 29.
     */
    public final ObjectIDColumn rCompanyID = createObjectIDColumn(ColumnMetadata.named("R_Company_Id").withIndex(28));
}
