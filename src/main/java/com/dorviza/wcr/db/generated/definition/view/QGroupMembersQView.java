/*
 * Describes the Group_MembersQ view for queries built on the project's Querydsl-based
 * WRelationalPath, with each of its 38 columns exposed as a typed, final field. Each field comes
 * from a WRelationalPath factory method that takes a Querydsl ColumnMetadata holding the SQL
 * column name and its position. Java runs these field initializers in declaration order, right
 * after the superclass constructor has received the class and view name. Each column is therefore
 * created on a path that already knows its view. Callers either use the shared TABLE instance or
 * build their own through the String constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QGroupMembersQView extends WRelationalPath<QGroupMembersQView>
{
	private static final long serialVersionUID = 1L;
	/**
	 * View name passed to both constructors. It is a compile-time constant, so it is already set
	 * when TABLE below is built during class initialization.
	 */
	public static final String TABLE_NAME = "Group_MembersQ";;
	/**
	 * Shared instance made with the no-argument constructor. Code that needs its own instance
	 * under a chosen variable builds one with the String constructor instead.
	 */
	public static final QGroupMembersQView TABLE = new QGroupMembersQView();

	/**
	 * Column positions run 1 to 38 in declaration order with no gaps. M_ columns take 1–7, G_
	 * columns 8–13, RG_ columns 14–19 and U_ columns 20–38. A new column should take the next free
	 * index rather than reuse one.
	 */
	public final ObjectIDColumn mID = createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(1));
	public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(2));
	public final TimestampColumn mLastModified = createTimestampColumn(
			ColumnMetadata.named("M_Last_Modified").withIndex(3));
	public final ObjectIDColumn mProjectID = createObjectIDColumn(ColumnMetadata.named("M_Project_Id").withIndex(4));
	public final ObjectIDColumn mGroupID = createObjectIDColumn(ColumnMetadata.named("M_Group_Id").withIndex(5));
	public final ObjectIDColumn mRoleID = createObjectIDColumn(ColumnMetadata.named("M_Role_Id").withIndex(6));
	public final ObjectIDColumn mAssigneeID = createObjectIDColumn(ColumnMetadata.named("M_Assignee_Id").withIndex(7));

	/**
	 * G_Id repeats at position 8 after the M_ block. Queries reach it only through gID, which is a
	 * separate field from mGroupID.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(8));
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(9));
	public final TimestampColumn gLastModified = createTimestampColumn(
			ColumnMetadata.named("G_Last_Modified").withIndex(10));
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(11));
	/**
	 * createSmallIntColumn yields a ShortColumn, so G_Vis_Type values are handled as Java short,
	 * limited to -32768..32767.
	 */
	public final ShortColumn gVisType = createSmallIntColumn(ColumnMetadata.named("G_Vis_Type").withIndex(12));
	public final BooleanColumn gIsRole = createBooleanColumn(ColumnMetadata.named("G_IsRole").withIndex(13));

	public final ObjectIDColumn rgID = createObjectIDColumn(ColumnMetadata.named("RG_Id").withIndex(14));
	public final BooleanColumn rgDeleted = createBooleanColumn(ColumnMetadata.named("RG_Deleted").withIndex(15));
	public final TimestampColumn rgLastModified = createTimestampColumn(
			ColumnMetadata.named("RG_Last_Modified").withIndex(16));
	public final StringColumn rgGroupName = createStringColumn(ColumnMetadata.named("RG_GroupName").withIndex(17));
	/**
	 * Like gVisType, this is a SMALLINT column read as short. The RG_ block also ends with an
	 * extra ObjectID column that the G_ block does not have.
	 */
	public final ShortColumn rgVisType = createSmallIntColumn(ColumnMetadata.named("RG_Vis_Type").withIndex(18));
	public final ObjectIDColumn rgViewerWorkspace = createObjectIDColumn(
			ColumnMetadata.named("RG_Viewer_Workspace").withIndex(19));

	/**
	 * The U_ block is the largest group, covering 19 columns from position 20 to 38.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(20));
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(21));
	public final TimestampColumn uLastModified = createTimestampColumn(
			ColumnMetadata.named("U_Last_Modified").withIndex(22));
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(23));
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(24));
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(25));
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(26));
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(27));
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(28));
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(
			ColumnMetadata.named("U_Guaranteed_Access").withIndex(29));
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(30));
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(31));
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(32));
	public final TimestampColumn uActiveUntil = createTimestampColumn(
			ColumnMetadata.named("U_Active_Until").withIndex(33));
	public final BooleanColumn uRegisteredUser = createBooleanColumn(
			ColumnMetadata.named("U_Registered_User").withIndex(34));
	public final StringColumn uAvatarFilename = createStringColumn(
			ColumnMetadata.named("U_Avatar_Filename").withIndex(35));
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(36));
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(37));
	public final TimestampColumn uCreationDate = createTimestampColumn(
			ColumnMetadata.named("U_Creation_Date").withIndex(38));

	/**
	 * Passes the caller's variable along with the class and view name, so several instances of
	 * this view can exist under different variables.
	 */
	public QGroupMembersQView(String variable)
	{
		super(QGroupMembersQView.class, variable, TABLE_NAME);
	}

	/**
	 * Leaves the variable to WRelationalPath. TABLE is built this way.
	 */
	public QGroupMembersQView()
	{
		super(QGroupMembersQView.class, TABLE_NAME);
	}
}
