/*
 * Maps a two-column database view, an object ID and a group name, to a typed query path. The
 * shared TABLE instance serves most queries, and the String constructor gives an instance its own
 * variable name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QManagerGroupsQView extends WRelationalPath<QManagerGroupsQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "ManagerGroupsQ";

	public static final QManagerGroupsQView TABLE = new QManagerGroupsQView();

	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("Id").withIndex(1));

	/**
	 * This is a string column at position 2, after the ID column at position 1, which is the order
	 * set by withIndex.
	 */
	public final StringColumn groupName = createStringColumn(ColumnMetadata.named("GroupName").withIndex(2));

	public QManagerGroupsQView(String variable) {
		super(QManagerGroupsQView.class, variable, TABLE_NAME);
	}

	public QManagerGroupsQView() {
		super(QManagerGroupsQView.class, TABLE_NAME);
	}
}
