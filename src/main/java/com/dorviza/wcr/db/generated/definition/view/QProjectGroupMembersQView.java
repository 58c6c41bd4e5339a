/*
 * Describes the view Project_Group_MembersQ as a typed query path so that queries can refer to its
 * 67 columns by field rather than by name string. Each public final field pairs the column's exact
 * view name with its position and a column type. The fields fall into blocks whose names start
 * with M_, P_, U_, G_ and C_, and the positions run on from one block to the next. Queries
 * normally use the shared TABLE instance, and the alias constructor gives a separately named copy.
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
 * 
 * Auto generated class for View Project_Group_MembersQ
 * Don't manually modify!
 * 
 */
public class QProjectGroupMembersQView extends WRelationalPath<QProjectGroupMembersQView> {
    /**
     * Fixed at 1, so serialized instances stay readable as long as this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The view name is a compile-time constant, so it is already set when the static TABLE
     * instance below is built, even though both sit in the same static initialization.
     */
    public static final String TABLE_NAME = "Project_Group_MembersQ";
    /**
     * A shared default instance. A query that needs the view twice, for example to join it to
     * itself, should build a second instance with the alias constructor instead of reusing this
     * one.
     */
    public static final QProjectGroupMembersQView TABLE = new QProjectGroupMembersQView();
    
    /**
     * The withIndex values in this file run 1 to 67 in declaration order with no gaps or repeats.
     * A column added in the middle of the view means renumbering every later field, because each
     * index has to match that column's position.
     */
    public final ObjectIDColumn mID = createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(1));		// M_Id
	public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(2));		// M_Deleted
	public final TimestampColumn mLastModified = createTimestampColumn(ColumnMetadata.named("M_Last_Modified").withIndex(3));		// M_Last_Modified
	public final ObjectIDColumn mProjectID = createObjectIDColumn(ColumnMetadata.named("M_Project_id").withIndex(4));		// M_Project_id
	public final ObjectIDColumn mGroupID = createObjectIDColumn(ColumnMetadata.named("M_Group_Id").withIndex(5));		// M_Group_Id
	
	/**
	 * The P_ block goes on from index 6, directly after the five M_ columns. Its columns are
	 * counted from there, not from 1.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(6));		// P_Id
	public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(7));		// P_Deleted
	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(8));		// P_Last_Modified
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(9));		// P_ProjectName
	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(10));		// P_Manager_Id
	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(11));		// P_Description
	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(12));		// P_Thumbnail_Url
	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(13));		// P_Thumbnail_FP_ID
	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(14));		// P_IsTemplate
	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(15));		// P_Customer_Id
	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(16));		// P_Location_Id
	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(17));		// P_Salesperson_Id
	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(18));		// P_Modified_date
	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(19));		// P_Category_Id
	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(20));		// P_Created_Date
	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(21));		// P_Creator_Id
	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(22));		// P_Creator_Delegate_Id
	/**
	 * The Java names give every identifier suffix as ID, but the strings keep the view's own
	 * spelling, here "P_Status_id" and above "M_Project_id". The string is the name used in SQL,
	 * so the string is what must follow the view if a column is renamed.
	 */
	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(23));		// P_Status_id
	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(24));		// P_Due_date
	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(25));		// P_DueDate_Attribute_ID
	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(26));		// P_DueDate_Offset
	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(27));		// P_Group_PM
	/**
	 * Every ShortColumn field is made with createSmallIntColumn, not a method named after Short. A
	 * new column of this kind should be created the same way.
	 */
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(28));		// P_Is_project_status_active
	public final StringColumn pProjectCreationForm = createStringColumn(ColumnMetadata.named("P_Project_Creation_Form").withIndex(29));		// P_Project_Creation_Form
	/**
	 * These three names are fully upper case while their neighbours are mixed case. Each string is
	 * copied as the view spells it, and tidying the case would change the name that queries use.
	 */
	public final ObjectIDColumn pSrcProjectID = createObjectIDColumn(ColumnMetadata.named("P_SRC_PROJECT_ID").withIndex(30));		// P_SRC_PROJECT_ID
	public final ObjectIDColumn pSrcTemplateID = createObjectIDColumn(ColumnMetadata.named("P_SRC_TEMPLATE_ID").withIndex(31));		// P_SRC_TEMPLATE_ID
	public final ObjectIDColumn pDocLibTemplateID = createObjectIDColumn(ColumnMetadata.named("P_DOC_LIB_TEMPLATE_ID").withIndex(32));		// P_DOC_LIB_TEMPLATE_ID
	public final ShortColumn pDocLibTemplateType = createSmallIntColumn(ColumnMetadata.named("P_Doc_Lib_Template_Type").withIndex(33));		// P_Doc_Lib_Template_Type
	public final StringColumn pAutoNamePrefix = createStringColumn(ColumnMetadata.named("P_AutoName_Prefix").withIndex(34));		// P_AutoName_Prefix
	public final StringColumn pAutoNameSuffix = createStringColumn(ColumnMetadata.named("P_AutoName_Suffix").withIndex(35));		// P_AutoName_Suffix
	public final ShortColumn pAutoNameCounterLength = createSmallIntColumn(ColumnMetadata.named("P_AutoName_Counter_Length").withIndex(36));		// P_AutoName_Counter_Length
	public final ShortColumn pAutoNameOption = createSmallIntColumn(ColumnMetadata.named("P_AutoName_Option").withIndex(37));		// P_AutoName_Option
	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(38));		// P_Project_Priority
	
	/**
	 * The U_ block, indexes 39 to 57, has the same 19 columns, in the same order and with the same
	 * Java names, as the U_ blocks in the history and role assignment views. Only the indexes
	 * differ, so code written against uID or uEmail reads the same across those views.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(39));		// U_Id
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(40));		// U_Deleted
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(41));		// U_Last_Modified
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(42));		// U_UserName
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(43));		// U_Pwrd
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(44));		// U_Location_Id
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(45));		// U_LastName
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(46));		// U_FirstName
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(47));		// U_Email
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(48));		// U_Guaranteed_Access
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(49));		// U_PhoneNumber
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(50));		// U_MobileNumber
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(51));		// U_Function
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(52));		// U_Active_Until
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(53));		// U_Registered_User
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(54));		// U_Avatar_Filename
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(55));		// U_Avatar_ID
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(56));		// U_Timezone_Id
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(57));		// U_Creation_Date
	
	/**
	 * This G_ block has four columns. The G_ block in the role assignment view has a fifth,
	 * G_Vis_Type, so code written for that view's gVisType has no match here.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(58));		// G_Id
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(59));		// G_Deleted
	public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(60));		// G_Last_Modified
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(61));		// G_GroupName
	
	/**
	 * The C_ block ends the view at index 67, so any column appended after C_Menu_ID would take
	 * index 68.
	 */
	public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(62));		// C_Id
	public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(63));		// C_Deleted
	public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(64));		// C_Last_Modified
	public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(65));		// C_CompanyName
	public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(66));		// C_LegalName
	public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(67));		// C_Menu_ID

    // default instance
    public QProjectGroupMembersQView() {
        // Passes only the class and TABLE_NAME. This is how TABLE is built, and the column fields
        // are filled in after this call returns, in declaration order.
        super(QProjectGroupMembersQView.class, TABLE_NAME);
    }

    /**
     * Passes the alias along with the class and view name. Instances built with different aliases
     * can then appear together in one query.
     */
    public QProjectGroupMembersQView(String alias) {
        super(QProjectGroupMembersQView.class, alias, TABLE_NAME);
    }

}
