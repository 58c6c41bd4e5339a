/*
 * Maps the database view named by TABLE_NAME to typed QueryDSL column paths. Indexes 1 to 10 hold
 * the PTM_ columns and 11 to 16 hold the UPTM_ columns. Column fields are per instance, and
 * callers choose between the shared TABLE and an instance made with a variable.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectThreadMessagesQView extends WRelationalPath<QProjectThreadMessagesQView> {
	private static final long serialVersionUID = 1L;
	/**
	 * The only place the view's name appears; both constructors pass it to the base class.
	 */
	public static final String TABLE_NAME = "Project_Thread_MessagesQ";
	/**
	 * Built at class initialization with the no-argument constructor, after the constant
	 * TABLE_NAME is set.
	 */
	public static final QProjectThreadMessagesQView TABLE = new QProjectThreadMessagesQView();

	/**
	 * Column names use an upper-case PTM_ prefix that must be spelled as in the view, while the
	 * field names are lower camel case; withIndex numbers run 1 to 16 without gaps.
	 */
	public final ObjectIDColumn ptmID = createObjectIDColumn(ColumnMetadata.named("PTM_Id").withIndex(1));
	public final BooleanColumn ptmDeleted = createBooleanColumn(ColumnMetadata.named("PTM_Deleted").withIndex(2));
	public final TimestampColumn ptmLastModified = createTimestampColumn(ColumnMetadata.named("PTM_Last_Modified").withIndex(3));
	public final ObjectIDColumn ptmProjectID = createObjectIDColumn(ColumnMetadata.named("PTM_Project_Id").withIndex(4));
	public final ObjectIDColumn ptmThreadID = createObjectIDColumn(ColumnMetadata.named("PTM_Thread_Id").withIndex(5));
	/**
	 * PTM_Reply_Id is an ObjectIDColumn of the same type as PTM_Id.
	 */
	public final ObjectIDColumn ptmReplyID = createObjectIDColumn(ColumnMetadata.named("PTM_Reply_Id").withIndex(6));
	public final StringColumn ptmMessage = createStringColumn(ColumnMetadata.named("PTM_Message").withIndex(7));
	public final StringColumn ptmQuotedMessage = createStringColumn(ColumnMetadata.named("PTM_Quoted_Message").withIndex(8));
	public final ObjectIDColumn ptmAuthorID = createObjectIDColumn(ColumnMetadata.named("PTM_Author_Id").withIndex(9));
	public final TimestampColumn ptmPostedDate = createTimestampColumn(ColumnMetadata.named("PTM_Posted_Date").withIndex(10));
	/**
	 * The UPTM_ group holds only six columns, from 11 to 16, with no id column of its own.
	 */
	public final StringColumn uptmUserName = createStringColumn(ColumnMetadata.named("UPTM_UserName").withIndex(11));
	public final StringColumn uptmFirstName = createStringColumn(ColumnMetadata.named("UPTM_FirstName").withIndex(12));
	public final StringColumn uptmLastName = createStringColumn(ColumnMetadata.named("UPTM_LastName").withIndex(13));
	public final BooleanColumn uptmDeleted = createBooleanColumn(ColumnMetadata.named("UPTM_Deleted").withIndex(14));
	public final TimestampColumn uptmActiveUntil = createTimestampColumn(ColumnMetadata.named("UPTM_Active_Until").withIndex(15));
	public final BooleanColumn uptmRegisteredUser = createBooleanColumn(ColumnMetadata.named("UPTM_Registered_User").withIndex(16));

	/**
	 * Passes the caller's variable and TABLE_NAME to the base class, giving an instance separate
	 * from TABLE.
	 */
	public QProjectThreadMessagesQView(String variable) {
		super(QProjectThreadMessagesQView.class, variable, TABLE_NAME);
	}

	/**
	 * TABLE is created through this form, which passes only the class and TABLE_NAME.
	 */
	public QProjectThreadMessagesQView() {
		super(QProjectThreadMessagesQView.class, TABLE_NAME);
	}
}
