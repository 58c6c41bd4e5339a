/*
 * Maps the database view User_Folder_PermissionsQ onto a typed QueryDSL relational path, so query
 * code selects and filters its columns through final fields instead of raw string names. Each
 * field is built by a column factory inherited from WRelationalPath, which pairs the SQL column
 * name with its 1-based position through ColumnMetadata. The 44 columns come in three prefixed
 * groups: PR_ at positions 1 to 18, U_ at 19 to 37 and F_ at 38 to 44. The shared TABLE instance
 * serves ordinary queries, and the alias constructor gives extra instances when one query needs
 * the view more than once.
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

@SuppressWarnings("serial")
public class QUserFolderPermissionsQView extends WRelationalPath<QUserFolderPermissionsQView> {

    /**
     * A fixed serialVersionUID keeps the serialized form's identity stable across recompiles as
     * long as the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors pass this name to the base class. Because it is a compile-time constant,
     * it is already usable while TABLE below is being built during class initialization.
     */
    public static final String TABLE_NAME = "User_Folder_PermissionsQ";
    /**
     * Shared instance built with the no-alias constructor. Its column fields are final and
     * assigned during construction, so every column is in place once TABLE is reachable.
     */
    public static final QUserFolderPermissionsQView TABLE = new QUserFolderPermissionsQView();

    /**
     * Positions run from 1 to 44 in field order with no gaps. Adding a column in the middle means
     * renumbering every later withIndex value so the sequence stays gapless.
     */
    public final ObjectIDColumn prID = createObjectIDColumn(ColumnMetadata.named("PR_Id").withIndex(1));
    public final BooleanColumn prDeleted = createBooleanColumn(ColumnMetadata.named("PR_Deleted").withIndex(2));
    public final TimestampColumn prLastModified = createTimestampColumn(ColumnMetadata.named("PR_Last_Modified").withIndex(3));
    public final ObjectIDColumn prMemberID = createObjectIDColumn(ColumnMetadata.named("PR_Member_Id").withIndex(4));
    /**
     * The name string is used exactly as written, so its lower-case "id" differs in casing from
     * neighbours such as PR_Folder_Id. Editing the string changes the identifier in the SQL that
     * is built from this field.
     */
    public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));
    public final ObjectIDColumn prFolderID = createObjectIDColumn(ColumnMetadata.named("PR_Folder_Id").withIndex(6));
    public final ObjectIDColumn prUserID = createObjectIDColumn(ColumnMetadata.named("PR_User_Id").withIndex(7));
    public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(8));
    public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(9));
    public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(10));
    public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(11));
    public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(12));
    /**
     * createSmallIntColumn returns a ShortColumn, so this column is typed as a small integer
     * rather than as a BooleanColumn like most of the PR_ fields around it. PR_CB at position 17
     * uses the same type.
     */
    public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(13));
    public final BooleanColumn prDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(14));
    public final BooleanColumn prT = createBooleanColumn(ColumnMetadata.named("PR_T").withIndex(15));
    public final BooleanColumn prCA = createBooleanColumn(ColumnMetadata.named("PR_CA").withIndex(16));
    public final ShortColumn prCB = createSmallIntColumn(ColumnMetadata.named("PR_CB").withIndex(17));
    /**
     * PR_isAdmin is typed as an IntColumn, not a BooleanColumn, so code that tests it has to
     * compare against numbers rather than true or false.
     */
    public final IntColumn prIsAdmin = createIntColumn(ColumnMetadata.named("PR_isAdmin").withIndex(18));
    /**
     * The U_ group starts here at position 19 and runs for 19 columns. The same U_ names and
     * column types appear in other view classes of this package, each time at different positions.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(19));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(20));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(21));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(22));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(23));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(24));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(25));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(26));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(27));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(28));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(29));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(30));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(31));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(32));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(33));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(34));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(35));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(36));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(37));
    /**
     * Positions 38 to 44 form the F_ group, the last in this view, so a new trailing column would
     * take index 45.
     */
    public final ObjectIDColumn fFolderID = createObjectIDColumn(ColumnMetadata.named("F_Folder_ID").withIndex(38));
    public final BooleanColumn fDeleted = createBooleanColumn(ColumnMetadata.named("F_Deleted").withIndex(39));
    public final TimestampColumn fLastModified = createTimestampColumn(ColumnMetadata.named("F_Last_Modified").withIndex(40));
    public final StringColumn fFolderName = createStringColumn(ColumnMetadata.named("F_FolderName").withIndex(41));
    public final StringColumn fDescription = createStringColumn(ColumnMetadata.named("F_Description").withIndex(42));
    public final StringColumn fThumbnailUrl = createStringColumn(ColumnMetadata.named("F_Thumbnail_Url").withIndex(43));
    public final ObjectIDColumn fThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("F_Thumbnail_FP_ID").withIndex(44));

    /**
     * Builds an extra instance under the given alias, so the view can appear twice in one query or
     * be referred to by a chosen name. Each instance gets its own set of column fields, because
     * they are instance fields created on every construction.
     */
    public QUserFolderPermissionsQView(String alias) {
        super(QUserFolderPermissionsQView.class, alias, TABLE_NAME);
    }

    /**
     * Used to create TABLE; unlike the constructor above, it passes no alias to the base class.
     */
    public QUserFolderPermissionsQView() {
        super(QUserFolderPermissionsQView.class, TABLE_NAME);
    }

}
