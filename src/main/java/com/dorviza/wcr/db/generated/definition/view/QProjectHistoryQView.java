/*
 * Describes the view Project_HistoryQ as a typed query path with 41 columns. Positions 1 to 14 are
 * the PH_ columns, 15 to 33 are a U_ block, and 34 to 41 are a DEL_ block. The U_ block repeats
 * the user columns found in the group member and role assignment views, while the DEL_ block holds
 * a shorter, differently ordered set. Queries use the shared TABLE instance, or an aliased
 * instance when the view must appear more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * 
 * Auto generated class for View Project_HistoryQ
 * Don't manually modify!
 * 
 */
public class QProjectHistoryQView extends WRelationalPath<QProjectHistoryQView> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_HistoryQ";
    public static final QProjectHistoryQView TABLE = new QProjectHistoryQView();
    
    /**
     * The indexes run 1 to 41 in declaration order with no gaps. A column inserted anywhere means
     * shifting every later withIndex value by one.
     */
    public final ObjectIDColumn phID = createObjectIDColumn(ColumnMetadata.named("PH_ID").withIndex(1));		// PH_ID
	public final BooleanColumn phDeleted = createBooleanColumn(ColumnMetadata.named("PH_Deleted").withIndex(2));		// PH_Deleted
	public final TimestampColumn phLastModified = createTimestampColumn(ColumnMetadata.named("PH_Last_Modified").withIndex(3));		// PH_Last_Modified
	/**
	 * The strings "PH_project_id" and "PH_event_id" keep the view's lower-case spelling, while the
	 * Java names use ProjectID and EventID. Edit the string, not the field name, if the view
	 * changes.
	 */
	public final ObjectIDColumn phProjectID = createObjectIDColumn(ColumnMetadata.named("PH_project_id").withIndex(4));		// PH_project_id
	public final ObjectIDColumn phDocVersionID = createObjectIDColumn(ColumnMetadata.named("PH_DocVersion_ID").withIndex(5));		// PH_DocVersion_ID
	public final ObjectIDColumn phTaskID = createObjectIDColumn(ColumnMetadata.named("PH_Task_ID").withIndex(6));		// PH_Task_ID
	public final ObjectIDColumn phEventID = createObjectIDColumn(ColumnMetadata.named("PH_event_id").withIndex(7));		// PH_event_id
	public final ObjectIDColumn phOperatorID = createObjectIDColumn(ColumnMetadata.named("PH_Operator_Id").withIndex(8));		// PH_Operator_Id
	public final ObjectIDColumn phDelegatorID = createObjectIDColumn(ColumnMetadata.named("PH_Delegator_Id").withIndex(9));		// PH_Delegator_Id
	public final TimestampColumn phEventDate = createTimestampColumn(ColumnMetadata.named("PH_Event_Date").withIndex(10));		// PH_Event_Date
	public final StringColumn phOldValue = createStringColumn(ColumnMetadata.named("PH_Old_Value").withIndex(11));		// PH_Old_Value
	public final StringColumn phNewValue = createStringColumn(ColumnMetadata.named("PH_New_Value").withIndex(12));		// PH_New_Value
	public final StringColumn phExtraInfo = createStringColumn(ColumnMetadata.named("PH_Extra_Info").withIndex(13));		// PH_Extra_Info
	/**
	 * PH_Min_ID closes the PH_ block at index 14. The U_ block therefore starts at 15.
	 */
	public final ObjectIDColumn phMinID = createObjectIDColumn(ColumnMetadata.named("PH_Min_ID").withIndex(14));		// PH_Min_ID
	
	/**
	 * The U_ block takes indexes 15 to 33, 19 columns with the same names and order as in the
	 * group member view, where the same block sits at 39 to 57.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(15));		// U_Id
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(16));		// U_Deleted
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(17));		// U_Last_Modified
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(18));		// U_UserName
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(19));		// U_Pwrd
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(20));		// U_Location_Id
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(21));		// U_LastName
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(22));		// U_FirstName
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(23));		// U_Email
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(24));		// U_Guaranteed_Access
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(25));		// U_PhoneNumber
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(26));		// U_MobileNumber
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(27));		// U_Function
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(28));		// U_Active_Until
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(29));		// U_Registered_User
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(30));		// U_Avatar_Filename
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(31));		// U_Avatar_ID
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(32));		// U_Timezone_Id
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(33));		// U_Creation_Date
	
	/**
	 * The DEL_ block has only 8 columns, and its order differs from the U_ block. DEL_Deleted
	 * comes last here, while U_Deleted is second, so code that pairs uX and delX fields should go
	 * by name, not by index offset.
	 */
	public final ObjectIDColumn delID = createObjectIDColumn(ColumnMetadata.named("DEL_Id").withIndex(34));		// DEL_Id
	public final StringColumn delUserName = createStringColumn(ColumnMetadata.named("DEL_UserName").withIndex(35));		// DEL_UserName
	public final StringColumn delFirstName = createStringColumn(ColumnMetadata.named("DEL_FirstName").withIndex(36));		// DEL_FirstName
	public final StringColumn delLastName = createStringColumn(ColumnMetadata.named("DEL_LastName").withIndex(37));		// DEL_LastName
	public final StringColumn delEmail = createStringColumn(ColumnMetadata.named("DEL_Email").withIndex(38));		// DEL_Email
	public final TimestampColumn delActiveUntil = createTimestampColumn(ColumnMetadata.named("DEL_Active_Until").withIndex(39));		// DEL_Active_Until
	public final BooleanColumn delRegisteredUser = createBooleanColumn(ColumnMetadata.named("DEL_Registered_User").withIndex(40));		// DEL_Registered_User
	/**
	 * This is the last column, at index 41.
	 */
	public final BooleanColumn delDeleted = createBooleanColumn(ColumnMetadata.named("DEL_Deleted").withIndex(41));		// DEL_Deleted

    // default instance
    public QProjectHistoryQView() {
        // Builds the default instance that TABLE holds. The column fields are created after the
        // super call returns.
        super(QProjectHistoryQView.class, TABLE_NAME);
    }

    /**
     * Builds an instance under its own alias, so that two copies of this view can appear in one
     * query without their columns clashing.
     */
    public QProjectHistoryQView(String alias) {
        super(QProjectHistoryQView.class, alias, TABLE_NAME);
    }

}
