/*
 * Maps the Group_Task_PermissionsQ view to 15 typed column fields for Querydsl queries through
 * WRelationalPath. The PRT_ columns, at positions 1–11, hold identifiers, a deleted flag, a
 * timestamp, four boolean columns and an integer column. The G_ columns, at 12–15, repeat the
 * group identity and name. Fields are initialized in declaration order after the superclass
 * constructor, and TABLE is a shared instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QGroupTaskPermissionsQView extends WRelationalPath<QGroupTaskPermissionsQView>
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Group_Task_PermissionsQ";;
	public static final QGroupTaskPermissionsQView TABLE = new QGroupTaskPermissionsQView();

	public final ObjectIDColumn prtID = createObjectIDColumn(ColumnMetadata.named("PRT_Id").withIndex(1));
	public final BooleanColumn prtDeleted = createBooleanColumn(ColumnMetadata.named("PRT_Deleted").withIndex(2));
	public final TimestampColumn prtLastModified = createTimestampColumn(
			ColumnMetadata.named("PRT_Last_Modified").withIndex(3));
	/**
	 * PRT_Group_Member_Id is the member link here, whereas the PR_ view names it PR_Member_id.
	 * Each view keeps its own spelling.
	 */
	public final ObjectIDColumn prtGroupMemberID = createObjectIDColumn(
			ColumnMetadata.named("PRT_Group_Member_Id").withIndex(4));
	/**
	 * Lowercase id suffix is part of the SQL name as passed, unlike PRT_Group_Id on the next line.
	 */
	public final ObjectIDColumn prtProjectID = createObjectIDColumn(ColumnMetadata.named("PRT_Project_id").withIndex(5));
	public final ObjectIDColumn prtGroupID = createObjectIDColumn(ColumnMetadata.named("PRT_Group_Id").withIndex(6));
	public final BooleanColumn prtStep = createBooleanColumn(ColumnMetadata.named("PRT_Step").withIndex(7));
	public final BooleanColumn prtTemplateStep = createBooleanColumn(ColumnMetadata.named("PRT_TemplateStep").withIndex(8));
	public final BooleanColumn prtFTP = createBooleanColumn(ColumnMetadata.named("PRT_FTP").withIndex(9));
	public final BooleanColumn prtDeliverable = createBooleanColumn(ColumnMetadata.named("PRT_Deliverable").withIndex(10));
	/**
	 * PRT_isAdmin is an int, not a boolean like the four columns before it, so filters must
	 * compare it with a number.
	 */
	public final IntColumn prtIsAdmin = createIntColumn(ColumnMetadata.named("PRT_isAdmin").withIndex(11));

	/**
	 * Positions continue from 12, so the indexes run 1 to 15 with no gaps.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(12));
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(13));
	public final TimestampColumn gLastModified = createTimestampColumn(
			ColumnMetadata.named("G_Last_Modified").withIndex(14));
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(15));

	/**
	 * Passes the caller's variable along with the class and view name.
	 */
	public QGroupTaskPermissionsQView(String variable)
	{
		super(QGroupTaskPermissionsQView.class, variable, TABLE_NAME);
	}

	/**
	 * Leaves the variable to WRelationalPath. TABLE uses this form.
	 */
	public QGroupTaskPermissionsQView()
	{
		super(QGroupTaskPermissionsQView.class, TABLE_NAME);
	}
}
