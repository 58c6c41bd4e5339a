/*
 * Maps the database view named by TABLE_NAME to typed QueryDSL column paths for queries. Indexes 1
 * to 13 hold the pt_ columns, with the same names and indexes as in QProjectTaskDocumentQView.
 * Indexes 14 to 32 hold the U_ columns. Each column is an instance field built at construction.
 * Callers use either the shared TABLE instance or one made with a variable.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectTaskQView extends WRelationalPath<QProjectTaskQView> {
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors pass this name to the base class, so changing it is how the class is
	 * pointed at a renamed view.
	 */
	public static final String TABLE_NAME = "Project_TaskQ";
	/**
	 * Built during class initialization by the no-argument constructor; the constant TABLE_NAME is
	 * already fixed at that point.
	 */
	public static final QProjectTaskQView TABLE = new QProjectTaskQView();

	/**
	 * withIndex stores each column's position, numbered 1 to 32 in declaration order without gaps;
	 * a new column needs the next free number.
	 */
	public final StringColumn ptTaskName = createStringColumn(ColumnMetadata.named("pt_Task_Name").withIndex(1));
	public final ObjectIDColumn ptID = createObjectIDColumn(ColumnMetadata.named("pt_Id").withIndex(2));
	public final BooleanColumn ptDeleted = createBooleanColumn(ColumnMetadata.named("pt_Deleted").withIndex(3));
	public final TimestampColumn ptLastModified = createTimestampColumn(ColumnMetadata.named("pt_Last_Modified").withIndex(4));
	public final ObjectIDColumn ptProjectID = createObjectIDColumn(ColumnMetadata.named("pt_Project_Id").withIndex(5));
	public final ObjectIDColumn ptTaskID = createObjectIDColumn(ColumnMetadata.named("pt_Task_ID").withIndex(6));
	/**
	 * Named for a user id, and of the same ObjectIDColumn type as U_Id in the U_ group that starts
	 * at index 14.
	 */
	public final ObjectIDColumn ptLaunchedUserID = createObjectIDColumn(ColumnMetadata.named("pt_Launched_User_ID").withIndex(7));
	public final TimestampColumn ptStartedDate = createTimestampColumn(ColumnMetadata.named("pt_Started_Date").withIndex(8));
	public final TimestampColumn ptFinishedDate = createTimestampColumn(ColumnMetadata.named("pt_Finished_Date").withIndex(9));
	public final ObjectIDColumn ptStatusID = createObjectIDColumn(ColumnMetadata.named("pt_Status_ID").withIndex(10));
	public final StringColumn ptTicketEncodedName = createStringColumn(ColumnMetadata.named("pt_Ticket_Encoded_Name").withIndex(11));
	public final StringColumn ptStatusMessage = createStringColumn(ColumnMetadata.named("pt_Status_Message").withIndex(12));
	public final ObjectIDColumn ptResultDocVersionID = createObjectIDColumn(ColumnMetadata.named("pt_Result_Doc_Version_ID").withIndex(13));
	/**
	 * The U_ group runs from 14 to 32 and is mapped only through name, index and column type, like
	 * the pt_ group.
	 */
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(14));
	public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(15));
	public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(16));
	public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(17));
	/**
	 * Typed as a plain StringColumn like the other text columns.
	 */
	public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(18));
	public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(19));
	public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(20));
	public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(21));
	public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(22));
	public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(23));
	public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(24));
	public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(25));
	public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(26));
	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(27));
	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(28));
	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(29));
	/**
	 * U_Avatar_Filename and U_Avatar_ID are separate columns, one a string and one an id.
	 */
	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(30));
	/**
	 * Although named as an id, this column is a StringColumn, not an ObjectIDColumn, so
	 * comparisons against it take strings.
	 */
	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(31));
	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(32));

	/**
	 * Passes the caller's variable with TABLE_NAME to the base class, giving an instance separate
	 * from TABLE.
	 */
	public QProjectTaskQView(String variable) {
		super(QProjectTaskQView.class, variable, TABLE_NAME);
	}

	/**
	 * TABLE is created through this form, which passes only the class and TABLE_NAME.
	 */
	public QProjectTaskQView() {
		super(QProjectTaskQView.class, TABLE_NAME);
	}
}
