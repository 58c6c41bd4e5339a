/*
 * Maps the database view named by TABLE_NAME to typed QueryDSL column paths, so queries can select
 * and filter its rows by column type. The 32 columns fall into three prefixed groups: pt_ (1 to
 * 13), ptd_ (14 to 19) and D_ (20 to 32). Every column field is an instance field built when an
 * instance is created. Callers either share the static TABLE instance or construct their own with
 * a variable.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectTaskDocumentQView extends WRelationalPath<QProjectTaskDocumentQView> {
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors pass this constant to the base class, so it is the only place the view's
	 * name appears and the only thing to change if the view is renamed.
	 */
	public static final String TABLE_NAME = "Project_Task_DocumentQ";
	/**
	 * Built during class initialization by the no-argument constructor; TABLE_NAME is a
	 * compile-time constant, so it is already set when this runs.
	 */
	public static final QProjectTaskDocumentQView TABLE = new QProjectTaskDocumentQView();

	/**
	 * Each column couples its exact database name with withIndex, which records its position;
	 * positions run 1 to 32 in declaration order with no gaps, so a new column takes the next free
	 * index.
	 */
	public final StringColumn ptTaskName = createStringColumn(ColumnMetadata.named("pt_Task_Name").withIndex(1));
	/**
	 * The factory method picks the column class, here ObjectIDColumn for id values, alongside
	 * String, Boolean and Timestamp columns elsewhere.
	 */
	public final ObjectIDColumn ptID = createObjectIDColumn(ColumnMetadata.named("pt_Id").withIndex(2));
	public final BooleanColumn ptDeleted = createBooleanColumn(ColumnMetadata.named("pt_Deleted").withIndex(3));
	public final TimestampColumn ptLastModified = createTimestampColumn(ColumnMetadata.named("pt_Last_Modified").withIndex(4));
	public final ObjectIDColumn ptProjectID = createObjectIDColumn(ColumnMetadata.named("pt_Project_Id").withIndex(5));
	public final ObjectIDColumn ptTaskID = createObjectIDColumn(ColumnMetadata.named("pt_Task_ID").withIndex(6));
	public final ObjectIDColumn ptLaunchedUserID = createObjectIDColumn(ColumnMetadata.named("pt_Launched_User_ID").withIndex(7));
	public final TimestampColumn ptStartedDate = createTimestampColumn(ColumnMetadata.named("pt_Started_Date").withIndex(8));
	public final TimestampColumn ptFinishedDate = createTimestampColumn(ColumnMetadata.named("pt_Finished_Date").withIndex(9));
	public final ObjectIDColumn ptStatusID = createObjectIDColumn(ColumnMetadata.named("pt_Status_ID").withIndex(10));
	public final StringColumn ptTicketEncodedName = createStringColumn(ColumnMetadata.named("pt_Ticket_Encoded_Name").withIndex(11));
	public final StringColumn ptStatusMessage = createStringColumn(ColumnMetadata.named("pt_Status_Message").withIndex(12));
	public final ObjectIDColumn ptResultDocVersionID = createObjectIDColumn(ColumnMetadata.named("pt_Result_Doc_Version_ID").withIndex(13));
	/**
	 * The ptd_ group starts at 14; ptd_Project_Task_ID and ptd_Doc_ID are named after the pt_ and
	 * D_ ids, which ties the three groups together by name.
	 */
	public final ObjectIDColumn ptdID = createObjectIDColumn(ColumnMetadata.named("ptd_Id").withIndex(14));
	public final BooleanColumn ptdDeleted = createBooleanColumn(ColumnMetadata.named("ptd_Deleted").withIndex(15));
	public final TimestampColumn ptdLastModified = createTimestampColumn(ColumnMetadata.named("ptd_Last_Modified").withIndex(16));
	public final ObjectIDColumn ptdProjectTaskID = createObjectIDColumn(ColumnMetadata.named("ptd_Project_Task_ID").withIndex(17));
	public final ObjectIDColumn ptdDocID = createObjectIDColumn(ColumnMetadata.named("ptd_Doc_ID").withIndex(18));
	public final ObjectIDColumn ptdVersionID = createObjectIDColumn(ColumnMetadata.named("ptd_Version_ID").withIndex(19));
	public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(20));
	public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(21));
	public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(22));
	public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(23));
	public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(24));
	public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(25));
	public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(26));
	public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(27));
	public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(28));
	/**
	 * This column carries a V_ prefix, unlike its D_ neighbours, but takes index 29 within the
	 * same run.
	 */
	public final ObjectIDColumn vDocTypeID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Type_Id").withIndex(29));
	/**
	 * The smallint column is created through createSmallIntColumn and typed as ShortColumn rather
	 * than a numeric id.
	 */
	public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(30));
	public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(31));
	public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(32));

	/**
	 * Passes the caller's variable with TABLE_NAME to the base class, giving an instance separate
	 * from TABLE with its own set of column fields.
	 */
	public QProjectTaskDocumentQView(String variable) {
		super(QProjectTaskDocumentQView.class, variable, TABLE_NAME);
	}

	/**
	 * TABLE uses this form, which passes only the class and TABLE_NAME to the base class.
	 */
	public QProjectTaskDocumentQView() {
		super(QProjectTaskDocumentQView.class, TABLE_NAME);
	}
}
