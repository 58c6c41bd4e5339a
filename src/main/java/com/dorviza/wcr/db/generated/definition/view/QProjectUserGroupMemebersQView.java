/*
 * Maps the view project_user_group_memebersQ as 25 typed columns, read through TABLE or an aliased
 * instance. The columns are a UG user id, project and group ids, group fields, then a full block
 * of U columns. As in the other views here, each field is a column object built from a
 * ColumnMetadata name and position, and the positions run from 1 to 25 without gaps.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectUserGroupMemebersQView extends WRelationalPath<QProjectUserGroupMemebersQView> {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors pass this unchanged as the table name, so it must equal the view's name in
     * the database character for character.
     */
    public static final String TABLE_NAME = "project_user_group_memebersQ";
    public static final QProjectUserGroupMemebersQView TABLE = new QProjectUserGroupMemebersQView();

    /**
     * The view carries two user-id columns, UG_User_id at 1 and U_Id at 7, and they are mapped as
     * separate fields, ugUserID and uID.
     */
    public final ObjectIDColumn ugUserID =
            createObjectIDColumn(ColumnMetadata.named("UG_User_id").withIndex(1));
    /**
     * Here the column uses lowercase id, while Project_User_MembersQ uses P_Id; the field is pID
     * in both classes, and only the column string differs.
     */
    public final ObjectIDColumn pID =
            createObjectIDColumn(ColumnMetadata.named("P_id").withIndex(2));
    /**
     * The G group takes positions 3 to 6, starting with G_Id.
     */
    public final ObjectIDColumn gID =
            createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));
    public final BooleanColumn gDeleted =
            createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(4));
    public final TimestampColumn gLastModified =
            createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(5));
    public final StringColumn gGroupName =
            createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(6));
    /**
     * The U block takes positions 7 to 25, with the same 19 names in the same order as in
     * Project_User_MembersQ, where it sits at 30 to 48. Each position there is 23 higher, so
     * U_Email is 15 here and 38 there.
     */
    public final ObjectIDColumn uID =
            createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(7));
    public final BooleanColumn uDeleted =
            createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(8));
    public final TimestampColumn uLastModified =
            createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(9));
    public final StringColumn uUserName =
            createStringColumn(ColumnMetadata.named("U_UserName").withIndex(10));
    public final StringColumn uPwrd =
            createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(11));
    public final ObjectIDColumn uLocationID =
            createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(12));
    public final StringColumn uLastName =
            createStringColumn(ColumnMetadata.named("U_LastName").withIndex(13));
    public final StringColumn uFirstName =
            createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(14));
    public final StringColumn uEmail =
            createStringColumn(ColumnMetadata.named("U_Email").withIndex(15));
    public final BooleanColumn uGuaranteedAccess =
            createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(16));
    public final StringColumn uPhoneNumber =
            createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(17));
    public final StringColumn uMobileNumber =
            createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(18));
    public final StringColumn uFunction =
            createStringColumn(ColumnMetadata.named("U_Function").withIndex(19));
    public final TimestampColumn uActiveUntil =
            createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(20));
    public final BooleanColumn uRegisteredUser =
            createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(21));
    public final StringColumn uAvatarFilename =
            createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(22));
    public final ObjectIDColumn uAvatarID =
            createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(23));
    public final StringColumn uTimezoneID =
            createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(24));
    public final TimestampColumn uCreationDate =
            createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(25));

    /**
     * Super runs before the field initializers, so the 25 columns are made per instance after the
     * base path has its class, alias and table name.
     */
    public QProjectUserGroupMemebersQView(String alias) {
        super(QProjectUserGroupMemebersQView.class, alias, TABLE_NAME);
    }

    public QProjectUserGroupMemebersQView() {
        super(QProjectUserGroupMemebersQView.class, TABLE_NAME);
    }
}
