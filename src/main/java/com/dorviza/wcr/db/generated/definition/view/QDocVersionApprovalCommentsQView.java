/*
 * Maps the DocVersion_ApprovalCommentsQ view onto 35 typed column paths for queries built on
 * WRelationalPath. The shared TABLE instance or an aliased instance supplies the columns.
 * Construction builds each one with its exact SQL name and a 1-based index in declaration order.
 * The columns fall into DVAST_, DVAC_ and U_ groups, and each group opens with Id, Deleted and
 * Last_Modified.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDocVersionApprovalCommentsQView is a Querydsl query type for the DocVersion_ApprovalCommentsQ view.
 */
public class QDocVersionApprovalCommentsQView extends WRelationalPath<QDocVersionApprovalCommentsQView> {

    /**
     * Java serialization checks this value when reading an instance back, so it stays fixed.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "DocVersion_ApprovalCommentsQ";
    /**
     * Shared instance from the no-argument constructor. A second reference to the view in the same
     * query needs the alias constructor.
     */
    public static final QDocVersionApprovalCommentsQView TABLE = new QDocVersionApprovalCommentsQView();

    /**
     * The DVAST_ columns occupy indices 1 to 9. Only the name string reaches SQL, so renaming the
     * Java field leaves queries unchanged, while editing the string changes which column is read.
     */
    public final ObjectIDColumn dvastID = createObjectIDColumn(ColumnMetadata.named("DVAST_Id").withIndex(1));

    public final BooleanColumn dvastDeleted = createBooleanColumn(ColumnMetadata.named("DVAST_Deleted").withIndex(2));

    public final TimestampColumn dvastLastModified = createTimestampColumn(ColumnMetadata.named("DVAST_Last_Modified").withIndex(3));

    public final ObjectIDColumn dvastUserID = createObjectIDColumn(ColumnMetadata.named("DVAST_User_ID").withIndex(4));

    public final ObjectIDColumn dvastProjectID = createObjectIDColumn(ColumnMetadata.named("DVAST_Project_ID").withIndex(5));

    public final ObjectIDColumn dvastDocID = createObjectIDColumn(ColumnMetadata.named("DVAST_Doc_ID").withIndex(6));

    public final ObjectIDColumn dvastDocVerID = createObjectIDColumn(ColumnMetadata.named("DVAST_DocVer_ID").withIndex(7));

    public final ObjectIDColumn dvastOnBehalfOf = createObjectIDColumn(ColumnMetadata.named("DVAST_On_Behalf_Of").withIndex(8));

    public final ObjectIDColumn dvastApprovalStatus = createObjectIDColumn(ColumnMetadata.named("DVAST_Approval_Status").withIndex(9));

    /**
     * The DVAC_ group spans indices 10 to 16.
     */
    public final ObjectIDColumn dvacID = createObjectIDColumn(ColumnMetadata.named("DVAC_Id").withIndex(10));

    public final BooleanColumn dvacDeleted = createBooleanColumn(ColumnMetadata.named("DVAC_Deleted").withIndex(11));

    public final TimestampColumn dvacLastModified = createTimestampColumn(ColumnMetadata.named("DVAC_Last_Modified").withIndex(12));

    public final ObjectIDColumn dvacStatusID = createObjectIDColumn(ColumnMetadata.named("DVAC_Status_ID").withIndex(13));

    /**
     * The field name dvacComment differs from its SQL name DVAC_ApprovalComment. Anything that
     * looks a column up by SQL name must use the string, not the field name.
     */
    public final StringColumn dvacComment = createStringColumn(ColumnMetadata.named("DVAC_ApprovalComment").withIndex(14));

    public final ObjectIDColumn dvacPostedCommentStatusID = createObjectIDColumn(ColumnMetadata.named("DVAC_posted_comment_status_ID").withIndex(15));

    /**
     * The field name says TimeStamp, but the SQL column is DVAC_Comment_TS. It is a
     * TimestampColumn like the other date columns here.
     */
    public final TimestampColumn dvacCommentTimeStamp = createTimestampColumn(ColumnMetadata.named("DVAC_Comment_TS").withIndex(16));

    /**
     * The U_ group spans indices 17 to 35 and ends the view. The same U_ names appear at other
     * positions in other views, so an index only holds within this class.
     */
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
     * Builds an instance under the given alias with its own 35 column fields, so a query can
     * reference this view more than once.
     */
    public QDocVersionApprovalCommentsQView(String alias) {
        super(QDocVersionApprovalCommentsQView.class, alias, TABLE_NAME);
    }

    /**
     * Passes no alias to WRelationalPath. TABLE is built through this constructor.
     */
    public QDocVersionApprovalCommentsQView() {
        super(QDocVersionApprovalCommentsQView.class, TABLE_NAME);
    }

}
