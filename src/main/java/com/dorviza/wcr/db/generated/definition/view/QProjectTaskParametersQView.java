/*
 * Maps the database view named by TABLE_NAME to typed QueryDSL column paths for building queries
 * over it. The 41 columns form four prefixed groups: tp_ (1 to 7), pt_ (8 to 19), ptp_ (20 to 29)
 * and D_ (30 to 41). Column fields are instance fields set up at construction. Callers can share
 * the static TABLE instance or make their own with a variable.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectTaskParametersQView extends WRelationalPath<QProjectTaskParametersQView> {
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors hand this constant to the base class, so it alone names the view.
	 */
	public static final String TABLE_NAME = "Project_Task_ParametersQ";
	/**
	 * Created during class initialization by the no-argument constructor, after the constant
	 * TABLE_NAME is available.
	 */
	public static final QProjectTaskParametersQView TABLE = new QProjectTaskParametersQView();

	/**
	 * withIndex records each column's position; the numbers run 1 to 41 in declaration order with
	 * no gaps, so inserting a column means renumbering everything after it.
	 */
	public final ObjectIDColumn tpID = createObjectIDColumn(ColumnMetadata.named("tp_Id").withIndex(1));
	public final BooleanColumn tpDeleted = createBooleanColumn(ColumnMetadata.named("tp_Deleted").withIndex(2));
	public final TimestampColumn tpLastModified = createTimestampColumn(ColumnMetadata.named("tp_Last_Modified").withIndex(3));
	public final ObjectIDColumn tpTaskID = createObjectIDColumn(ColumnMetadata.named("tp_Task_Id").withIndex(4));
	public final StringColumn tpParamName = createStringColumn(ColumnMetadata.named("tp_Param_Name").withIndex(5));
	public final StringColumn tpParamLabelTag = createStringColumn(ColumnMetadata.named("tp_Param_Label_Tag").withIndex(6));
	/**
	 * Created with createSmallIntColumn, so its Java type is ShortColumn and not a string or id
	 * column.
	 */
	public final ShortColumn tpParamType = createSmallIntColumn(ColumnMetadata.named("tp_Param_Type").withIndex(7));
	/**
	 * The pt_ group here runs from 8 to 19 and has no pt_Task_Name, so its indexes are not those
	 * of the same pt_ columns in QProjectTaskQView, where they start at 2.
	 */
	public final ObjectIDColumn ptID = createObjectIDColumn(ColumnMetadata.named("pt_Id").withIndex(8));
	public final BooleanColumn ptDeleted = createBooleanColumn(ColumnMetadata.named("pt_Deleted").withIndex(9));
	public final TimestampColumn ptLastModified = createTimestampColumn(ColumnMetadata.named("pt_Last_Modified").withIndex(10));
	public final ObjectIDColumn ptProjectID = createObjectIDColumn(ColumnMetadata.named("pt_Project_Id").withIndex(11));
	public final ObjectIDColumn ptTaskID = createObjectIDColumn(ColumnMetadata.named("pt_Task_ID").withIndex(12));
	public final ObjectIDColumn ptLaunchedUserID = createObjectIDColumn(ColumnMetadata.named("pt_Launched_User_ID").withIndex(13));
	public final TimestampColumn ptStartedDate = createTimestampColumn(ColumnMetadata.named("pt_Started_Date").withIndex(14));
	public final TimestampColumn ptFinishedDate = createTimestampColumn(ColumnMetadata.named("pt_Finished_Date").withIndex(15));
	public final ObjectIDColumn ptStatusID = createObjectIDColumn(ColumnMetadata.named("pt_Status_ID").withIndex(16));
	public final StringColumn ptTicketEncodedName = createStringColumn(ColumnMetadata.named("pt_Ticket_Encoded_Name").withIndex(17));
	public final StringColumn ptStatusMessage = createStringColumn(ColumnMetadata.named("pt_Status_Message").withIndex(18));
	public final ObjectIDColumn ptResultDocVersionID = createObjectIDColumn(ColumnMetadata.named("pt_Result_Doc_Version_ID").withIndex(19));
	/**
	 * The ptp_ group spans indexes 20 to 29; by name, ptp_Project_Task_ID matches pt_Id,
	 * ptp_Doc_ID matches D_Id and ptp_Task_Param_Id matches tp_Id.
	 */
	public final ObjectIDColumn ptpID = createObjectIDColumn(ColumnMetadata.named("ptp_Id").withIndex(20));
	public final BooleanColumn ptpDeleted = createBooleanColumn(ColumnMetadata.named("ptp_Deleted").withIndex(21));
	public final TimestampColumn ptpLastModified = createTimestampColumn(ColumnMetadata.named("ptp_Last_Modified").withIndex(22));
	public final ObjectIDColumn ptpProjectTaskID = createObjectIDColumn(ColumnMetadata.named("ptp_Project_Task_ID").withIndex(23));
	public final ObjectIDColumn ptpDocID = createObjectIDColumn(ColumnMetadata.named("ptp_Doc_ID").withIndex(24));
	public final ObjectIDColumn ptpVersionID = createObjectIDColumn(ColumnMetadata.named("ptp_Version_ID").withIndex(25));
	public final ObjectIDColumn ptpTaskParamID = createObjectIDColumn(ColumnMetadata.named("ptp_Task_Param_Id").withIndex(26));
	/**
	 * Two separate string columns, ptp_Param_Value and ptp_Param_Value_Two, each carry a value;
	 * both are plain StringColumn paths.
	 */
	public final StringColumn ptpParamValue = createStringColumn(ColumnMetadata.named("ptp_Param_Value").withIndex(27));
	public final StringColumn ptpParamValueTwo = createStringColumn(ColumnMetadata.named("ptp_Param_Value_Two").withIndex(28));
	/**
	 * A smallint column typed as ShortColumn through createSmallIntColumn.
	 */
	public final ShortColumn ptpGridOrder = createSmallIntColumn(ColumnMetadata.named("ptp_Grid_Order").withIndex(29));
	/**
	 * The D_ group here has no V_Doc_Type_Id, so its indexes differ from the D_ group in
	 * QProjectTaskDocumentQView even where the names match.
	 */
	public final ObjectIDColumn dID = createObjectIDColumn(ColumnMetadata.named("D_Id").withIndex(30));
	public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(31));
	public final TimestampColumn dLastModified = createTimestampColumn(ColumnMetadata.named("D_Last_Modified").withIndex(32));
	public final StringColumn dDocName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(33));
	public final StringColumn dDescription = createStringColumn(ColumnMetadata.named("D_Description").withIndex(34));
	public final ObjectIDColumn dCheckedOwnerID = createObjectIDColumn(ColumnMetadata.named("D_Checked_Owner_Id").withIndex(35));
	public final TimestampColumn dCheckedTS = createTimestampColumn(ColumnMetadata.named("D_Checked_TS").withIndex(36));
	public final StringColumn dThumbnailUrl = createStringColumn(ColumnMetadata.named("D_Thumbnail_Url").withIndex(37));
	public final ObjectIDColumn dThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("D_Thumbnail_FP_ID").withIndex(38));
	public final ShortColumn dLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("D_Last_Version_Index").withIndex(39));
	public final BooleanColumn dIsUrl = createBooleanColumn(ColumnMetadata.named("D_IsUrl").withIndex(40));
	public final StringColumn dURLName = createStringColumn(ColumnMetadata.named("D_URLName").withIndex(41));

	/**
	 * Passes the caller's variable along with TABLE_NAME to the base class, giving an instance
	 * separate from TABLE with its own column fields.
	 */
	public QProjectTaskParametersQView(String variable) {
		super(QProjectTaskParametersQView.class, variable, TABLE_NAME);
	}

	/**
	 * TABLE uses this form, passing only the class and TABLE_NAME.
	 */
	public QProjectTaskParametersQView() {
		super(QProjectTaskParametersQView.class, TABLE_NAME);
	}
}
