/*
 * Describes the database view Doc_ThreadsQ as a typed query path, so queries can refer to its
 * columns through fields instead of raw names. Each field is built by a create call inherited from
 * WRelationalPath, given the column's SQL name and its position. The fields fall into blocks by
 * the DT_, U_, DTM_ and UPTM_ name prefixes. Queries can use the shared TABLE instance, or build a
 * separately named instance with the String constructor when the view appears more than once in
 * one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocThreadsQView extends WRelationalPath<QDocThreadsQView> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is a compile-time constant, so its value is already set when the TABLE initializer
	 * below runs during class initialization, and the shared instance gets the right view name.
	 */
	public static final String TABLE_NAME="Doc_ThreadsQ";
	/**
	 * Shared instance built with the no-argument constructor, for queries that need the view only
	 * once.
	 */
	public static final QDocThreadsQView TABLE = new QDocThreadsQView(); 
	
	
	/**
	 * The number given to withIndex is the column's position in the view, and the positions here
	 * run without gaps from 1 to 31 in declaration order. The string given to named must match the
	 * view's column name exactly, because that name is what the query refers to.
	 */
	public final TimestampColumn dtLastUpdatedDate=createTimestampColumn(ColumnMetadata.named("DT_Last_Updated_Date").withIndex(1));
	public final ObjectIDColumn dtID=createObjectIDColumn(ColumnMetadata.named("DT_Id").withIndex(2));
	public final BooleanColumn dtDeleted=createBooleanColumn(ColumnMetadata.named("DT_Deleted").withIndex(3));
	public final TimestampColumn dtLastModified=createTimestampColumn(ColumnMetadata.named("DT_Last_Modified").withIndex(4));
	public final ObjectIDColumn dtDocID=createObjectIDColumn(ColumnMetadata.named("DT_Doc_Id").withIndex(5));
	public final StringColumn dtTitle=createStringColumn(ColumnMetadata.named("DT_Title").withIndex(6));
	public final ObjectIDColumn dtAuthorID=createObjectIDColumn(ColumnMetadata.named("DT_Author_Id").withIndex(7));
	public final IntColumn dtTotalMessages=createIntColumn(ColumnMetadata.named("DT_Total_Messages").withIndex(8));
	public final TimestampColumn dtCreatedDate=createTimestampColumn(ColumnMetadata.named("DT_Created_Date").withIndex(9));
	public final BooleanColumn uDeleted=createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(10));
	public final StringColumn uUserName=createStringColumn(ColumnMetadata.named("U_UserName").withIndex(11));
	public final StringColumn uFirstName=createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(12));
	public final StringColumn uLastName=createStringColumn(ColumnMetadata.named("U_LastName").withIndex(13));
	
	public final TimestampColumn uActiveUntil=createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));
	public final BooleanColumn uRegisteredUser=createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));
	public final StringColumn uAvatarFilename=createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));
	public final ObjectIDColumn uAvatarID=createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));
	public final StringColumn uTimezoneID=createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));
	public final TimestampColumn uCreationDate=createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));
	

	/**
	 * The DTM_ block continues the numbering at 20. Its author ID is a column separate from
	 * dtAuthorID at position 7, so one row carries both IDs.
	 */
	public final ObjectIDColumn dtmID=createObjectIDColumn(ColumnMetadata.named("DTM_Id").withIndex(20));
	public final BooleanColumn dtmDeleted=createBooleanColumn(ColumnMetadata.named("DTM_Deleted").withIndex(21));
	public final TimestampColumn dtmLastModified=createTimestampColumn(ColumnMetadata.named("DTM_Last_Modified").withIndex(22));
	public final StringColumn dtmMessage=createStringColumn(ColumnMetadata.named("DTM_Message").withIndex(23));
	public final ObjectIDColumn dtmAuthorID=createObjectIDColumn(ColumnMetadata.named("DTM_Author_Id").withIndex(24));
	public final TimestampColumn dtmPostedDate=createTimestampColumn(ColumnMetadata.named("DTM_Posted_Date").withIndex(25));
	

	/**
	 * The UPTM_ block has positions 26 to 31 and, unlike the U_ block, has no avatar, timezone or
	 * creation-date columns. Position 31 is the last, so a column added at the end would take 32.
	 */
	public final BooleanColumn uptmDeleted=createBooleanColumn(ColumnMetadata.named("UPTM_Deleted").withIndex(26));
	public final StringColumn uptmUserName=createStringColumn(ColumnMetadata.named("UPTM_UserName").withIndex(27));
	public final StringColumn uptmFirstName=createStringColumn(ColumnMetadata.named("UPTM_FirstName").withIndex(28));
	public final StringColumn uptmLastName=createStringColumn(ColumnMetadata.named("UPTM_LastName").withIndex(29));
	
	public final TimestampColumn uptmActiveUntil=createTimestampColumn(ColumnMetadata.named("UPTM_Active_Until").withIndex(30));
	public final BooleanColumn uptmRegisteredUser=createBooleanColumn(ColumnMetadata.named("UPTM_Registered_User").withIndex(31));
	

	/**
	 * The variable names this instance. Field initializers run only after this super call returns,
	 * so each column is created for a path that already has its class, variable and view name.
	 */
	public QDocThreadsQView(String variable) {
		super(QDocThreadsQView.class, variable, TABLE_NAME);
	}

	/**
	 * The no-variable form, which the TABLE field uses.
	 */
	public QDocThreadsQView() {
		super(QDocThreadsQView.class, TABLE_NAME);
	}

}
