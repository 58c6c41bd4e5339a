/*
 * Describes the view Project_Role_AssignmentsQ as a typed query path with 31 columns. The layout
 * is one P_Id column at index 1, an RG_ block at 2 to 7, a U_ block at 8 to 26 and a G_ block at
 * 27 to 31. Queries use the shared TABLE instance, or the alias constructor when a separately
 * named copy is needed.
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
 * 
 * Auto generated class for View Project_Role_AssignmentsQ
 * Don't manually modify!
 * 
 */
public class QProjectRoleAssignmentsQView extends WRelationalPath<QProjectRoleAssignmentsQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Role_AssignmentsQ";
    public static final QProjectRoleAssignmentsQView TABLE = new QProjectRoleAssignmentsQView();

	/**
	 * Unlike the group member view, only the P_Id column comes from the P_ set here. The other
	 * project fields such as pProjectName are not columns of this view.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(1));		// P_Id
	
	/**
	 * The RG_ block takes indexes 2 to 7 and pairs RG_GroupName with RG_Vis_Type, just as the G_
	 * block below pairs G_GroupName with G_Vis_Type.
	 */
	public final ObjectIDColumn rgID = createObjectIDColumn(ColumnMetadata.named("RG_Id").withIndex(2));		// RG_Id
	public final BooleanColumn rgDeleted = createBooleanColumn(ColumnMetadata.named("RG_Deleted").withIndex(3));		// RG_Deleted
	public final TimestampColumn rgLastModified = createTimestampColumn(ColumnMetadata.named("RG_Last_Modified").withIndex(4));		// RG_Last_Modified
	public final StringColumn rgGroupName = createStringColumn(ColumnMetadata.named("RG_GroupName").withIndex(5));		// RG_GroupName
	/**
	 * Made with createSmallIntColumn, which yields a ShortColumn. rgVisType and gVisType are the
	 * only short-valued fields in this view.
	 */
	public final ShortColumn rgVisType = createSmallIntColumn(ColumnMetadata.named("RG_Vis_Type").withIndex(6));		// RG_Vis_Type
	public final StringColumn rgAssignmentType = createStringColumn(ColumnMetadata.named("RG_Assignment_Type").withIndex(7));		// RG_Assignment_Type
	
	/**
	 * The U_ block takes indexes 8 to 26 with the same 19 columns and Java names as the U_ blocks
	 * of the history and group member views. Only the index offset differs.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(8));		// U_Id
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(9));		// U_Deleted
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(10));		// U_Last_Modified
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(11));		// U_UserName
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(12));		// U_Pwrd
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(13));		// U_Location_Id
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(14));		// U_LastName
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(15));		// U_FirstName
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(16));		// U_Email
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(17));		// U_Guaranteed_Access
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(18));		// U_PhoneNumber
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(19));		// U_MobileNumber
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(20));		// U_Function
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(21));		// U_Active_Until
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(22));		// U_Registered_User
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(23));		// U_Avatar_Filename
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(24));		// U_Avatar_ID
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(25));		// U_Timezone_Id
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(26));		// U_Creation_Date
	
	/**
	 * This G_ block has five columns, one more than the G_ block of the group member view, so
	 * G_Vis_Type at 31 is the last index.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(27));		// G_Id
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(28));		// G_Deleted
	public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(29));		// G_Last_Modified
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(30));		// G_GroupName
	public final ShortColumn gVisType = createSmallIntColumn(ColumnMetadata.named("G_Vis_Type").withIndex(31));		// G_Vis_Type

    // default instance
    public QProjectRoleAssignmentsQView() {
        // Builds the default instance that TABLE holds. The column fields are created after the
        // super call returns.
        super(QProjectRoleAssignmentsQView.class, TABLE_NAME);
    }

    /**
     * Builds an instance under its own alias, so that this view can be used more than once in one
     * query, each copy with its own name.
     */
    public QProjectRoleAssignmentsQView(String alias) {
        super(QProjectRoleAssignmentsQView.class, alias, TABLE_NAME);
    }

}
