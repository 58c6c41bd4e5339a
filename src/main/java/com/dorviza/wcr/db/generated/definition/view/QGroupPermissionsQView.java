/*
 * Maps the Group_PermissionsQ view to 22 typed column fields for Querydsl queries through
 * WRelationalPath. The PR_ columns, at positions 1–17, hold identifiers, a deleted flag, a
 * timestamp and a run of one- and two-letter value columns. The G_ columns, at 18–21, hold the
 * group's identifier, deleted flag, timestamp and name. Fields are initialized in declaration
 * order after the superclass constructor, and TABLE offers a shared instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QGroupPermissionsQView extends WRelationalPath<QGroupPermissionsQView>
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Group_PermissionsQ";;
	/**
	 * Shared instance built by the no-argument constructor once TABLE_NAME is already set.
	 */
	public static final QGroupPermissionsQView TABLE = new QGroupPermissionsQView();

	public final ObjectIDColumn prID = createObjectIDColumn(ColumnMetadata.named("PR_Id").withIndex(1));
	public final BooleanColumn prDeleted = createBooleanColumn(ColumnMetadata.named("PR_Deleted").withIndex(2));
	public final TimestampColumn prLastModified = createTimestampColumn(
			ColumnMetadata.named("PR_Last_Modified").withIndex(3));
	/**
	 * Names go to ColumnMetadata exactly as written, so PR_Member_id and PR_Project_id keep their
	 * lowercase suffix while PR_Group_Id does not. The Java field names have no effect on the SQL
	 * name.
	 */
	public final ObjectIDColumn prMemberID = createObjectIDColumn(ColumnMetadata.named("PR_Member_id").withIndex(4));
	public final ObjectIDColumn prProjectID = createObjectIDColumn(ColumnMetadata.named("PR_Project_id").withIndex(5));
	public final ObjectIDColumn prGroupID = createObjectIDColumn(ColumnMetadata.named("PR_Group_Id").withIndex(6));

	/**
	 * Not every column from here to position 17 is a boolean. PR_SA and PR_CB are SMALLINT columns
	 * read as short, and PR_isAdmin is an int, so compare them with numbers rather than with true
	 * or false.
	 */
	public final BooleanColumn prV = createBooleanColumn(ColumnMetadata.named("PR_V").withIndex(7));
	public final BooleanColumn prA = createBooleanColumn(ColumnMetadata.named("PR_A").withIndex(8));
	public final BooleanColumn prU = createBooleanColumn(ColumnMetadata.named("PR_U").withIndex(9));
	public final BooleanColumn prD = createBooleanColumn(ColumnMetadata.named("PR_D").withIndex(10));
	public final BooleanColumn prCH = createBooleanColumn(ColumnMetadata.named("PR_CH").withIndex(11));
	public final ShortColumn prSA = createSmallIntColumn(ColumnMetadata.named("PR_SA").withIndex(12));
	public final BooleanColumn prDL = createBooleanColumn(ColumnMetadata.named("PR_DL").withIndex(13));
	public final BooleanColumn prT = createBooleanColumn(ColumnMetadata.named("PR_T").withIndex(14));
	public final BooleanColumn prCA = createBooleanColumn(ColumnMetadata.named("PR_CA").withIndex(15));
	public final ShortColumn prCB = createSmallIntColumn(ColumnMetadata.named("PR_CB").withIndex(16));
	public final IntColumn prIsAdmin = createIntColumn(ColumnMetadata.named("PR_isAdmin").withIndex(17));

	/**
	 * G_ positions continue from 18, so the whole index sequence stays 1 to 22 without gaps.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(18));
	public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(19));
	public final TimestampColumn gLastModified = createTimestampColumn(
			ColumnMetadata.named("G_Last_Modified").withIndex(20));
	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(21));

	/**
	 * Hands the caller's variable to WRelationalPath together with the class and view name.
	 */
	public QGroupPermissionsQView(String variable)
	{
		super(QGroupPermissionsQView.class, variable, TABLE_NAME);
	}

	/**
	 * Leaves the variable to WRelationalPath, as TABLE does.
	 */
	public QGroupPermissionsQView()
	{
		super(QGroupPermissionsQView.class, TABLE_NAME);
	}
}
