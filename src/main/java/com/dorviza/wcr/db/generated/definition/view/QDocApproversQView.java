/*
 * Exposes the Doc_ApproversQ view as typed Querydsl columns: DA_ columns first, then the U_ and G_
 * groups, 32 in all. Each field is built in declaration order through a WRelationalPath create
 * method that receives the column's name and position. The class offers the shared TABLE instance
 * plus an alias constructor for further instances, each of which owns its own column fields.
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
 * QDocApproversQView is a Querydsl query type for the Doc_ApproversQ view.
 */
public class QDocApproversQView extends WRelationalPath<QDocApproversQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_ApproversQ";
    /**
     * This static instance is built at class loading with the no-alias constructor. A second
     * reference to the view within one query needs an aliased instance.
     */
    public static final QDocApproversQView TABLE = new QDocApproversQView();

    /**
     * Positions run from 1 to 32 in declaration order, so a new field should follow that sequence
     * and take the next index.
     */
    public final ObjectIDColumn daID = createObjectIDColumn(ColumnMetadata.named("DA_Id").withIndex(1));

    public final BooleanColumn daDeleted = createBooleanColumn(ColumnMetadata.named("DA_Deleted").withIndex(2));

    public final TimestampColumn daLastModified = createTimestampColumn(ColumnMetadata.named("DA_Last_Modified").withIndex(3));

    public final ObjectIDColumn daDocumentID = createObjectIDColumn(ColumnMetadata.named("DA_Document_ID").withIndex(4));

    public final ObjectIDColumn daUserID = createObjectIDColumn(ColumnMetadata.named("DA_User_ID").withIndex(5));

    public final ObjectIDColumn daProjectID = createObjectIDColumn(ColumnMetadata.named("DA_Project_ID").withIndex(6));

    public final ObjectIDColumn daGroupID = createObjectIDColumn(ColumnMetadata.named("DA_Group_ID").withIndex(7));

    /**
     * DA_Group_User_Flag is a smallint column exposed as ShortColumn, so conditions compare it
     * with short values. This type assigns no meaning to those values.
     */
    public final ShortColumn daGroupUserFlag = createSmallIntColumn(ColumnMetadata.named("DA_Group_User_Flag").withIndex(8));

    /**
     * The U_ columns span positions 9 to 27. Unlike the user columns in
     * QDiscussionMentionListQView, this group includes U_Id and U_Last_Modified. It also spells
     * the user name as U_UserName with the field uUserName, where that view uses U_USERNAME and
     * uUsername.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(9));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(10));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(11));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(12));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(13));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(14));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(15));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(16));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(17));

    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(18));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(19));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(20));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(21));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(22));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(23));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(24));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(25));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(26));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(27));

    /**
     * The G_ columns fill positions 28 to 32 and end at gVisType, another smallint column read as
     * ShortColumn.
     */
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(28));

    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(29));

    public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(30));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(31));

    public final ShortColumn gVisType = createSmallIntColumn(ColumnMetadata.named("G_Vis_Type").withIndex(32));

    /**
     * The alias and view name are passed to the base class before any of the column fields above
     * are initialized.
     */
    public QDocApproversQView(String alias) {
        super(QDocApproversQView.class, alias, TABLE_NAME);
    }

    /**
     * TABLE is built through this form, which leaves the alias handling to the base class.
     */
    public QDocApproversQView() {
        super(QDocApproversQView.class, TABLE_NAME);
    }

}
