/*
 * Maps the view Project_User_MembersQ, the widest here with 58 typed columns, for queries that
 * read through TABLE or an instance made with an alias. The columns fall into five prefix groups
 * in one position sequence: M at 1 to 5, P at 6 to 29, U at 30 to 48, G at 49 to 52 and C at 53 to
 * 58. Each field wraps a ColumnMetadata name and position in a column object from the
 * WRelationalPath factory method that matches the column's type.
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

public class QProjectUserMembersQView extends WRelationalPath<QProjectUserMembersQView> {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors pass this to the base class as the table name, so it must match the view's
     * name in the database. As a compile-time constant it is set before TABLE is built.
     */
    public static final String TABLE_NAME = "Project_User_MembersQ";
    /**
     * One shared instance is made at class load; a second reference to the view in one query needs
     * its own aliased instance.
     */
    public static final QProjectUserMembersQView TABLE = new QProjectUserMembersQView();

    /**
     * The M group takes positions 1 to 5. M_Project_id and M_User_Id are mapped as fields of their
     * own, separate from P_Id at 6 and U_Id at 30.
     */
    public final ObjectIDColumn mID =
            createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(1));
    public final BooleanColumn mDeleted =
            createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(2));
    public final TimestampColumn mLastModified =
            createTimestampColumn(ColumnMetadata.named("M_Last_Modified").withIndex(3));
    public final ObjectIDColumn mProjectID =
            createObjectIDColumn(ColumnMetadata.named("M_Project_id").withIndex(4));
    public final ObjectIDColumn mUserID =
            createObjectIDColumn(ColumnMetadata.named("M_User_Id").withIndex(5));
    /**
     * The P group takes positions 6 to 29, 24 columns in all.
     */
    public final ObjectIDColumn pID =
            createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(6));
    public final BooleanColumn pDeleted =
            createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(7));
    public final TimestampColumn pLastModified =
            createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(8));
    public final StringColumn pProjectName =
            createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(9));
    public final ObjectIDColumn pManagerID =
            createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(10));
    public final StringColumn pDescription =
            createStringColumn(ColumnMetadata.named("P_Description").withIndex(11));
    public final StringColumn pThumbnailUrl =
            createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(12));
    public final ObjectIDColumn pThumbnailFPID =
            createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(13));
    public final BooleanColumn pIsTemplate =
            createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(14));
    public final ObjectIDColumn pCustomerID =
            createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(15));
    public final ObjectIDColumn pLocationID =
            createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(16));
    public final ObjectIDColumn pSalespersonID =
            createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(17));
    /**
     * P_Modified_date at 18 is a separate column from P_Last_Modified at 8, and each is mapped as
     * its own timestamp field.
     */
    public final TimestampColumn pModifiedDate =
            createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(18));
    public final ObjectIDColumn pCategoryID =
            createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(19));
    public final TimestampColumn pCreatedDate =
            createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(20));
    public final ObjectIDColumn pCreatorID =
            createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(21));
    public final ObjectIDColumn pCreatorDelegateID =
            createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(22));
    /**
     * This is the only P column whose name starts with a lowercase p. The field name pStatusID
     * follows the usual pattern regardless, so the string, not the field, carries the casing.
     */
    public final ObjectIDColumn pStatusID =
            createObjectIDColumn(ColumnMetadata.named("p_Status_id").withIndex(23));
    public final TimestampColumn pDueDate =
            createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(24));
    public final ObjectIDColumn pDueDateAttributeID =
            createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(25));
    public final IntColumn pDueDateOffset =
            createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(26));
    public final BooleanColumn pGroupPM =
            createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(27));
    /**
     * The field is typed ShortColumn but built with createSmallIntColumn: the factory is named
     * after the SQL smallint type, which JDBC maps to Java short.
     */
    public final ShortColumn pProjectPriority =
            createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(28));
    /**
     * This is a ShortColumn, not a BooleanColumn like pDeleted or pIsTemplate, so conditions on it
     * compare short numbers rather than true and false.
     */
    public final ShortColumn pIsProjectStatusActive =
            createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(29));
    /**
     * The U group takes positions 30 to 48, with the same names and order as the U block of
     * project_user_group_memebersQ but 23 positions further on, so U_Id is 30 here and 7 there.
     */
    public final ObjectIDColumn uID =
            createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(30));
    public final BooleanColumn uDeleted =
            createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(31));
    public final TimestampColumn uLastModified =
            createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(32));
    public final StringColumn uUserName =
            createStringColumn(ColumnMetadata.named("U_UserName").withIndex(33));
    public final StringColumn uPwrd =
            createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(34));
    public final ObjectIDColumn uLocationID =
            createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(35));
    public final StringColumn uLastName =
            createStringColumn(ColumnMetadata.named("U_LastName").withIndex(36));
    public final StringColumn uFirstName =
            createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(37));
    public final StringColumn uEmail =
            createStringColumn(ColumnMetadata.named("U_Email").withIndex(38));
    public final BooleanColumn uGuaranteedAccess =
            createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(39));
    public final StringColumn uPhoneNumber =
            createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(40));
    public final StringColumn uMobileNumber =
            createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(41));
    public final StringColumn uFunction =
            createStringColumn(ColumnMetadata.named("U_Function").withIndex(42));
    public final TimestampColumn uActiveUntil =
            createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(43));
    public final BooleanColumn uRegisteredUser =
            createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(44));
    public final StringColumn uAvatarFilename =
            createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(45));
    public final ObjectIDColumn uAvatarID =
            createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(46));
    public final StringColumn uTimezoneID =
            createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(47));
    public final TimestampColumn uCreationDate =
            createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(48));
    /**
     * The G group takes positions 49 to 52, with the same four names that hold positions 3 to 6 of
     * project_user_group_memebersQ.
     */
    public final ObjectIDColumn gID =
            createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(49));
    public final BooleanColumn gDeleted =
            createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(50));
    public final TimestampColumn gLastModified =
            createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(51));
    public final StringColumn gGroupName =
            createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(52));
    /**
     * The C group takes positions 53 to 58. Since 58 is also the column count, a column appended
     * after C_Menu_ID would take position 59.
     */
    public final ObjectIDColumn cID =
            createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(53));
    public final BooleanColumn cDeleted =
            createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(54));
    public final TimestampColumn cLastModified =
            createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(55));
    public final StringColumn cCompanyName =
            createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(56));
    public final StringColumn cLegalName =
            createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(57));
    public final ObjectIDColumn cMenuID =
            createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(58));

    /**
     * Super runs before the field initializers, so all 58 column objects are made for each new
     * instance after the base path already holds the class, alias and table name.
     */
    public QProjectUserMembersQView(String alias) {
        super(QProjectUserMembersQView.class, alias, TABLE_NAME);
    }

    /**
     * No alias is passed here, and TABLE above is created through this constructor.
     */
    public QProjectUserMembersQView() {
        super(QProjectUserMembersQView.class, TABLE_NAME);
    }
}
