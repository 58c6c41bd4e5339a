/*
 * Maps the favorite_ProjectsQ view onto 59 typed column paths for queries built on
 * WRelationalPath. Construction builds each column with its exact SQL name and a 1-based index in
 * declaration order. The columns fall into five prefix groups: F_ (1 to 6), U_ (7 to 25), G_ (26
 * to 29), P_ (30 to 53) and C_ (54 to 59). Each group opens with Id, Deleted and Last_Modified.
 * Use TABLE for a single reference, or an aliased instance when the view appears more than once in
 * a query.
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
 * QFavoriteProjectsQView is a Querydsl query type for the favorite_ProjectsQ view.
 */
public class QFavoriteProjectsQView extends WRelationalPath<QFavoriteProjectsQView> {

    /**
     * Java serialization checks this value when reading an instance back, so it stays fixed.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The view name begins in lower case and is passed to WRelationalPath exactly as written.
     */
    public static final String TABLE_NAME = "favorite_ProjectsQ";
    /**
     * Shared instance from the no-argument constructor. It is created during class initialization,
     * after TABLE_NAME, which as a constant is already available.
     */
    public static final QFavoriteProjectsQView TABLE = new QFavoriteProjectsQView();

    /**
     * The F_ group holds indices 1 to 6. F_Project_Id and F_User_Id are ObjectIDColumn fields, as
     * are the P_Id and U_Id columns later in this view.
     */
    public final ObjectIDColumn fID = createObjectIDColumn(ColumnMetadata.named("F_Id").withIndex(1));

    public final BooleanColumn fDeleted = createBooleanColumn(ColumnMetadata.named("F_Deleted").withIndex(2));

    public final TimestampColumn fLastModified = createTimestampColumn(ColumnMetadata.named("F_Last_Modified").withIndex(3));

    public final ObjectIDColumn fProjectID = createObjectIDColumn(ColumnMetadata.named("F_Project_Id").withIndex(4));

    public final ObjectIDColumn fUserID = createObjectIDColumn(ColumnMetadata.named("F_User_Id").withIndex(5));

    public final TimestampColumn fAddedDate = createTimestampColumn(ColumnMetadata.named("F_Added_Date").withIndex(6));

    /**
     * The U_ group runs from index 7 to 25. The same U_ column names sit at indices 17 to 35 in
     * DocVersion_ApprovalCommentsQ, so indices cannot be copied between views.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(7));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(8));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(9));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(10));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(11));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(12));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(13));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(14));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(15));

    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(16));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(17));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(18));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(19));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(20));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(21));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(22));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(23));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(24));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(25));

    /**
     * The G_ group is four columns, indices 26 to 29, ending with the G_GroupName string.
     */
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(26));

    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(27));

    public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(28));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(29));

    /**
     * The P_ group runs from index 30 to 53. Its names match those in DocVerProjectsInRevisionsQ,
     * but the positions are shifted by 29 (P_Id is 1 there and 30 here).
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(30));

    public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(31));

    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(32));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(33));

    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(34));

    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(35));

    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(36));

    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(37));

    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(38));

    public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(39));

    public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(40));

    public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(41));

    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(42));

    public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(43));

    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(44));

    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(45));

    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(46));

    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(47));

    /**
     * The SQL name is P_Due_date with a lower-case d, while DocVerProjectsInRevisionsQ uses
     * P_Due_Date. Each string is sent as written, so a name copied between these views must be
     * copied character for character.
     */
    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(48));

    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(49));

    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(50));

    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(51));

    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(52));

    /**
     * P_Is_project_status_active appears only in this view's P_ group. It is a ShortColumn, so it
     * is compared with short values.
     */
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(53));

    /**
     * The C_ group closes the view at indices 54 to 59, with two string name columns and an
     * ObjectIDColumn C_Menu_ID.
     */
    public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(54));

    public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(55));

    public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(56));

    public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(57));

    public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(58));

    public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(59));

    /**
     * Builds an instance under the given alias with its own 59 column fields, so the view can
     * appear more than once in a query.
     */
    public QFavoriteProjectsQView(String alias) {
        super(QFavoriteProjectsQView.class, alias, TABLE_NAME);
    }

    /**
     * Passes no alias to WRelationalPath. TABLE is built through this constructor.
     */
    public QFavoriteProjectsQView() {
        super(QFavoriteProjectsQView.class, TABLE_NAME);
    }

}
