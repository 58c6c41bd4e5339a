/*
 * Describes the database view project_usersQ as a typed query path, so queries can use its 51
 * columns through Java fields instead of raw SQL names. Each public final field pairs a column
 * name and 1-based position, built with QueryDSL ColumnMetadata, with a typed column object made
 * by the inherited create methods. Callers either use the shared TABLE instance or construct their
 * own with a variable name, then select, filter or join on the fields. After the leading
 * Project_ID, the columns fall into groups by name prefix (P_, M_, U_, G_), so one row carries
 * several kinds of record side by side.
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

public class QProjectUsersQView extends WRelationalPath<QProjectUsersQView> {

	/**
	 * Fixes the serialization version at 1, so adding or renaming columns does not by itself
	 * change the value Java would otherwise compute from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass this name, so changing it points every instance, TABLE included, at a
	 * different view. As a compile-time constant it is set before TABLE below is initialized, so
	 * the static order here works.
	 */
	public static final String TABLE_NAME = "project_usersQ"; 

	
	/**
	 * Shared default instance built with the no-argument constructor, for queries that refer to
	 * this view only once.
	 */
	public static final QProjectUsersQView TABLE = new QProjectUsersQView();
	
	/**
	 * These are instance fields, so each new instance builds its own column objects. The string is
	 * the exact SQL column name and withIndex gives its 1-based position. Positions here run from
	 * 1 to 51 without gaps, so a new column needs index 52 and a name that matches the view.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_ID").withIndex(1));
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(2));
	public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(3));
	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(4));
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(5));
	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(6));
	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(7));
	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(8));
	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(9));
	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(10));
	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(11));
	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(12));
	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(13));
	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(14));
	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(15));
	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(16));
	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(17));
	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(18));
	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(19));
	/**
	 * The Java name and the SQL name differ here: the field is pSDisplayOrder but the column is
	 * PS_Display_Order, so search by the string when tracing it. A smallint column is exposed as a
	 * ShortColumn.
	 */
	public final ShortColumn pSDisplayOrder = createSmallIntColumn(ColumnMetadata.named("PS_Display_Order").withIndex(20));
	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(21));
	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(22));
	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(23));
	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(24));
	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(25));
	/**
	 * This column is typed as a smallint, not a boolean, so comparisons need a short value rather
	 * than true or false.
	 */
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(26));
	public final ObjectIDColumn mUserID = createObjectIDColumn(ColumnMetadata.named("M_User_Id").withIndex(27));
	/**
	 * Unlike the boolean flags around it, this column is a string column, so filters on it must
	 * compare against string values.
	 */
	public final StringColumn mIsManager = createStringColumn(ColumnMetadata.named("M_Is_Manager").withIndex(28));
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(29));
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(30));
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(31));
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(32));
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(33));
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(34));
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(35));
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(36));
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(37));
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(38));
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(39));
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(40));
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(41));
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(42));
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(43));
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(44));
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(45));
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(46));
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(47));
	/**
	 * The G_ group closes the view, and G_Last_Modified at index 51 is the last position.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(48));
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(49));
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(50));
	public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(51));
    
    
    /**
     * Passes the class, a caller-chosen variable and TABLE_NAME to the base. A distinct variable
     * lets the same view appear more than once in one query, for example in a self-join.
     */
    public QProjectUsersQView(String variable) {
        super(QProjectUsersQView.class, variable, TABLE_NAME);
    }    

    /**
     * Calls the base constructor without a variable; TABLE is built this way.
     */
    public QProjectUsersQView() {
        super(QProjectUsersQView.class, TABLE_NAME);
    }
    

}
