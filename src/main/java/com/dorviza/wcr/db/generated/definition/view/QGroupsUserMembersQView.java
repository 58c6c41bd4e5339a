/*
 * Maps the two-column Groups_User_MembersQ view for Querydsl queries through WRelationalPath. It
 * pairs a group identifier at position 1 with a user identifier at position 2.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QGroupsUserMembersQView extends WRelationalPath<QGroupsUserMembersQView>
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Groups_User_MembersQ";;
	public static final QGroupsUserMembersQView TABLE = new QGroupsUserMembersQView();

	/**
	 * Both names are upper-case G_ID and U_ID, passed verbatim, unlike the G_Id and U_Id spelling
	 * in the other group views.
	 */
	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_ID").withIndex(1));
	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_ID").withIndex(2));

	public QGroupsUserMembersQView(String variable)
	{
		super(QGroupsUserMembersQView.class, variable, TABLE_NAME);
	}

	public QGroupsUserMembersQView()
	{
		super(QGroupsUserMembersQView.class, TABLE_NAME);
	}
}
