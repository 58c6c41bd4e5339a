/*
 * Describes one database view as a typed query path with four columns, so queries can refer to it
 * without hand-written names. TABLE is a shared instance; the String constructor builds another
 * instance under a separate variable name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QHomepageSectionRolesQView extends WRelationalPath<QHomepageSectionRolesQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Homepage_section_rolesQ";

	public static final QHomepageSectionRolesQView TABLE = new QHomepageSectionRolesQView();

	/**
	 * The string given to named is the column name used in SQL, and withIndex is its position, 1
	 * to 4 here in declaration order. Renaming the Java field does not change the SQL.
	 */
	public final ObjectIDColumn hpsrID = createObjectIDColumn(ColumnMetadata.named("HPSR_Id").withIndex(1));

	public final ObjectIDColumn hpsID = createObjectIDColumn(ColumnMetadata.named("HPS_Id").withIndex(2));

	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));

	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(4));

	/**
	 * Use this constructor when the view must appear twice in one query, such as in a self-join,
	 * so each occurrence has its own variable name.
	 */
	public QHomepageSectionRolesQView(String variable) {
		super(QHomepageSectionRolesQView.class, variable, TABLE_NAME);
	}

	public QHomepageSectionRolesQView() {
		super(QHomepageSectionRolesQView.class, TABLE_NAME);
	}
}
