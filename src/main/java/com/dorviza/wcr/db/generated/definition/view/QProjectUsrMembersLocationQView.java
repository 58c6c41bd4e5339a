/*
 * Describes the database view Project_UsrMembers_LocationQ as a typed query path whose 51 columns
 * are exposed as Java fields. Each field couples a SQL column name and a 1-based position, set
 * through QueryDSL ColumnMetadata, with a typed column made by the inherited create methods. The
 * columns come in prefix groups (M_, U_, C_, L_, RG_), so a single row combines several kinds of
 * record, and M_User_Id sits next to U_Id in the same row. Queries use the shared TABLE or a new
 * instance given a variable name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectUsrMembersLocationQView extends WRelationalPath<QProjectUsrMembersLocationQView> {

	/**
	 * Pins the serialization version at 1, so column edits do not shift the value Java would
	 * otherwise compute from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Mixed case and underscores are kept exactly as written. Both constructors pass this value,
	 * so it is the only place the view name is set.
	 */
	public static final String TABLE_NAME = "Project_UsrMembers_LocationQ"; 

	
	/**
	 * Shared instance created by the no-argument constructor, for queries that need this view
	 * once.
	 */
	public static final QProjectUsrMembersLocationQView TABLE = new QProjectUsrMembersLocationQView();
	
	/**
	 * Each field is created per instance, so an aliased instance gets its own columns. Positions
	 * run from 1 to 51 in declaration order with no gaps, and a new column takes the next index
	 * along with the exact view column name.
	 */
	public final ObjectIDColumn mID = createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(1));
	public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(2));
	public final TimestampColumn mLastModified = createTimestampColumn(ColumnMetadata.named("M_Last_Modified").withIndex(3));
	/**
	 * The SQL name ends in lower-case id while the field ends in ID, so search by the string when
	 * matching against the view.
	 */
	public final ObjectIDColumn mProjectID = createObjectIDColumn(ColumnMetadata.named("M_Project_id").withIndex(4));
	public final ObjectIDColumn mUserID = createObjectIDColumn(ColumnMetadata.named("M_User_Id").withIndex(5));
	public final ObjectIDColumn mRoleID = createObjectIDColumn(ColumnMetadata.named("M_Role_Id").withIndex(6));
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
	 * The C_ group starts at index 26 and holds six columns, up to C_Menu_ID at index 31.
	 */
	public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(26));
	public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(27));
	public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(28));
	public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(29));
	public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(30));
	public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(31));
	public final ObjectIDColumn lID = createObjectIDColumn(ColumnMetadata.named("L_Id").withIndex(32));
	public final BooleanColumn lDeleted = createBooleanColumn(ColumnMetadata.named("L_Deleted").withIndex(33));
	public final TimestampColumn lLastModified = createTimestampColumn(ColumnMetadata.named("L_Last_Modified").withIndex(34));
	public final StringColumn lLocationName = createStringColumn(ColumnMetadata.named("L_LocationName").withIndex(35));
	public final StringColumn lLocationShortName = createStringColumn(ColumnMetadata.named("L_LocationShortName").withIndex(36));
	public final ObjectIDColumn lCompanyID = createObjectIDColumn(ColumnMetadata.named("L_Company_ID").withIndex(37));
	/**
	 * The address is split over two separate string columns, L_Addr1 and L_Addr2, each filtered
	 * independently.
	 */
	public final StringColumn lAddr1 = createStringColumn(ColumnMetadata.named("L_Addr1").withIndex(38));
	public final StringColumn lAddr2 = createStringColumn(ColumnMetadata.named("L_Addr2").withIndex(39));
	public final StringColumn lCity = createStringColumn(ColumnMetadata.named("L_City").withIndex(40));
	public final StringColumn lLocationState = createStringColumn(ColumnMetadata.named("L_LocationState").withIndex(41));
	public final StringColumn lZip = createStringColumn(ColumnMetadata.named("L_Zip").withIndex(42));
	public final StringColumn lCountry = createStringColumn(ColumnMetadata.named("L_Country").withIndex(43));
	public final StringColumn lPhone = createStringColumn(ColumnMetadata.named("L_Phone").withIndex(44));
	public final StringColumn lFax = createStringColumn(ColumnMetadata.named("L_Fax").withIndex(45));
	/**
	 * RG_ columns map to fields with an rg prefix. This group closes the view at index 51.
	 */
	public final ObjectIDColumn rgID = createObjectIDColumn(ColumnMetadata.named("RG_Id").withIndex(46));
	public final BooleanColumn rgDeleted = createBooleanColumn(ColumnMetadata.named("RG_Deleted").withIndex(47));
	public final TimestampColumn rgLastModified = createTimestampColumn(ColumnMetadata.named("RG_Last_Modified").withIndex(48));
	public final StringColumn rgGroupName = createStringColumn(ColumnMetadata.named("RG_GroupName").withIndex(49));
	/**
	 * This column is a smallint exposed as a ShortColumn, so comparisons use short values.
	 */
	public final ShortColumn rgVisType = createSmallIntColumn(ColumnMetadata.named("RG_Vis_Type").withIndex(50));
	/**
	 * The column is typed as an object ID even though its name has no _Id suffix, so it is
	 * compared as an ID rather than as text.
	 */
	public final ObjectIDColumn rgViewerWorkspace = createObjectIDColumn(ColumnMetadata.named("RG_Viewer_Workspace").withIndex(51));
    
    
    /**
     * Hands the class, a caller-chosen variable and TABLE_NAME to the base. A distinct variable
     * lets two instances of this view be told apart in one query.
     */
    public QProjectUsrMembersLocationQView(String variable) {
        super(QProjectUsrMembersLocationQView.class, variable, TABLE_NAME);
    }    

    /**
     * Base constructor without a variable, which is how TABLE is created.
     */
    public QProjectUsrMembersLocationQView() {
        super(QProjectUsrMembersLocationQView.class, TABLE_NAME);
    }
    

}
