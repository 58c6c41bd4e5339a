/*
 * Describes the CheckedOutDocumentsQ view to the query layer as a WRelationalPath with 43 typed
 * column fields, placed at positions 1 to 43 in declaration order. The columns fall into groups by
 * prefix (U_, DEL_, D_, V_, pd_ and P_). Each field is tied to the database only through the exact
 * name given to ColumnMetadata.named. TABLE is one shared instance.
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
 * QCheckedOutDocumentsQView is a Querydsl query type for the CheckedOutDocumentsQ view.
 */
public class QCheckedOutDocumentsQView extends WRelationalPath<QCheckedOutDocumentsQView> {

    /**
     * Fixes the serial version instead of leaving Java to compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "CheckedOutDocumentsQ";
    /**
     * Built during class initialization with the no-argument constructor, by which time
     * TABLE_NAME, a compile-time constant, already holds the view name.
     */
    public static final QCheckedOutDocumentsQView TABLE = new QCheckedOutDocumentsQView();

    /**
     * The U_ and DEL_ columns form two separate groups. Each group has its own id, user name,
     * first and last name, e-mail, active-until and registered-user columns, so a condition must
     * pick the group it means.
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

    /**
     * Flags such as U_Guaranteed_Access and U_Registered_User are BooleanColumn fields, so
     * conditions compare them with true or false.
     */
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

    public final ObjectIDColumn delID = createObjectIDColumn(ColumnMetadata.named("DEL_Id").withIndex(20));

    public final StringColumn delUserName = createStringColumn(ColumnMetadata.named("DEL_UserName").withIndex(21));

    public final StringColumn delFirstName = createStringColumn(ColumnMetadata.named("DEL_FirstName").withIndex(22));

    public final StringColumn delLastName = createStringColumn(ColumnMetadata.named("DEL_LastName").withIndex(23));

    public final StringColumn delEmail = createStringColumn(ColumnMetadata.named("DEL_Email").withIndex(24));

    public final TimestampColumn delActiveUntil = createTimestampColumn(ColumnMetadata.named("DEL_Active_Until").withIndex(25));

    public final BooleanColumn delRegisteredUser = createBooleanColumn(ColumnMetadata.named("DEL_Registered_User").withIndex(26));

    /**
     * D_Id and V_Id, at positions 27 and 41, are distinct object id columns, as are
     * D_Checked_Owner_Id and U_Id.
     */
    public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(27));

    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(28));

    public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(29));

    public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(30));

    public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(31));

    public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(32));

    public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(33));

    public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(34));

    public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(35));

    /**
     * V_doc_type_id has position 36 among the D_ columns. Positions follow the view's column
     * order, not the prefixes, and named takes the column name in its exact case.
     */
    public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id").withIndex(36));

    /**
     * D_Last_Version_Index and D_last_revision are small-int columns exposed as ShortColumn, not
     * IntColumn.
     */
    public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(37));

    public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(38));

    public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(39));

    public final ShortColumn dLastRevision = createSmallIntColumn(ColumnMetadata.named("D_last_revision").withIndex(40));

    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(41));

    /**
     * pd_Project_Id, an object id, and P_ProjectName, a string, hold the last two positions, 42
     * and 43.
     */
    public final ObjectIDColumn pdProjectID = createObjectIDColumn(ColumnMetadata.named("pd_Project_Id").withIndex(42));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(43));

    /**
     * Makes a separate instance of the same view under the given alias, so that a query can use
     * the view twice, for example to join it to itself.
     */
    public QCheckedOutDocumentsQView(String alias) {
        super(QCheckedOutDocumentsQView.class, alias, TABLE_NAME);
    }

    /**
     * Constructor without an alias argument; TABLE uses it, and each call makes a new path object.
     */
    public QCheckedOutDocumentsQView() {
        super(QCheckedOutDocumentsQView.class, TABLE_NAME);
    }

}
