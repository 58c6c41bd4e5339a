/*
 * Describes the User_PermissionsQ database view to QueryDSL as a typed path, so queries refer to
 * its 36 columns through fields rather than raw SQL text. Each field pairs an exact column name
 * and a 1-based position with a column class from the project's column package. The columns form
 * two prefixed groups: PR_ at positions 1 to 17 and U_ at 18 to 36. Plain queries can use the
 * shared TABLE instance, and the alias constructor builds a separate path when the view is needed
 * under another name.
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

/**
 * The type argument is the class itself, following the QueryDSL convention that a path's type
 * parameter names the row type it describes.
 */
public class QUserPermissionsQView extends WRelationalPath<QUserPermissionsQView> {

    /**
     * A fixed value keeps the serialized form stable across recompiles that don't change the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_PermissionsQ";
    /**
     * This is built during class initialization through the no-argument constructor; TABLE_NAME is
     * a compile-time constant, so its value is already available here.
     */
    public static final QUserPermissionsQView TABLE = new QUserPermissionsQView();

    /**
     * Each distinct alias yields an independent path, which lets the same view appear more than
     * once in one query.
     */
    public QUserPermissionsQView(String alias) {
        super(QUserPermissionsQView.class, alias, TABLE_NAME);
    }

    public QUserPermissionsQView() {
        super(QUserPermissionsQView.class, TABLE_NAME);
    }

    /**
     * Java initializes these fields in the order written, after the super constructor returns, so
     * the column factories run on a path whose class, alias and table name are already set. The
     * quoted string, not the field name, is what goes into SQL, and withIndex records the
     * position: PR_Id is 1 and each following column is one higher.
     */
    public final ObjectIDColumn prID = createObjectIDColumn(ColumnMetadata.named("PR_Id").withIndex(1));
    public final BooleanColumn prDeleted = createBooleanColumn(ColumnMetadata.named("PR_Deleted").withIndex(2));
    public final TimestampColumn prLastModified = createTimestampColumn(ColumnMetadata.named("PR_Last_Modified").withIndex(3));
    public final ObjectIDColumn prMemberID = createObjectIDColumn(ColumnMetadata.named("PR_Member_Id").withIndex(4));
    /**
     * The lowercase "id" in this name differs from PR_Id and PR_User_Id; keep the string as
     * written, because renaming the field does not change it.
     */
    public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));
    public final ObjectIDColumn prUserID = createObjectIDColumn(ColumnMetadata.named("PR_User_Id").withIndex(6));
    public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(7));
    public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(8));
    public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(9));
    public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(10));
    public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(11));
    /**
     * This is a ShortColumn, created through createSmallIntColumn, rather than a flag. The same
     * holds for PR_CB at position 16.
     */
    public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(12));
    public final BooleanColumn prDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(13));
    public final BooleanColumn prT = createBooleanColumn(ColumnMetadata.named("PR_T").withIndex(14));
    public final BooleanColumn prCA = createBooleanColumn(ColumnMetadata.named("PR_CA").withIndex(15));
    public final ShortColumn prCB = createSmallIntColumn(ColumnMetadata.named("PR_CB").withIndex(16));
    /**
     * This is typed as an int column, not a boolean like the neighbouring flags, so expressions on
     * it compare against numbers.
     */
    public final IntColumn prIsAdmin = createIntColumn(ColumnMetadata.named("PR_isAdmin").withIndex(17));
    /**
     * The U_ group starts at 18, right after the 17 PR_ columns. The same 19 U_ columns sit at 1
     * to 19 in QUserRolesQView and at 12 to 30 in QUserTaskPermissionsQView, so a position only
     * has meaning within its own view.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(18));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(19));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(20));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(21));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(22));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(23));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(24));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(25));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(26));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(27));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(28));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(29));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(30));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(31));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(32));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(33));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(34));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(35));
    /**
     * The last position, 36, equals the number of column fields; a column added after it would
     * take 37.
     */
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(36));
}
