/*
 * Exposes one database view as a typed query path whose five columns all hold object IDs, so joins
 * and filters on them stay typed. Queries either reuse the shared TABLE instance or build one with
 * their own variable name through the String constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QIndirectRoleAssignmentsQView extends WRelationalPath<QIndirectRoleAssignmentsQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Indirect_Role_AssignmentsQ";

	/**
	 * TABLE is created when the class first loads, using the no-argument constructor. That
	 * constructor passes only the class and TABLE_NAME to the parent, so no caller-chosen variable
	 * name is involved.
	 */
	public static final QIndirectRoleAssignmentsQView TABLE = new QIndirectRoleAssignmentsQView();

	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(1));

	public final ObjectIDColumn rgID = createObjectIDColumn(ColumnMetadata.named("RG_Id").withIndex(2));

	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(3));

	/**
	 * Positions run 1 to 5 in declaration order. A new column should take the next free index and
	 * the exact database column name, with its case as written in named, for example "Assignee_ID"
	 * next to "Indirect_Assignee_User_Id".
	 */
	public final ObjectIDColumn assigneeID = createObjectIDColumn(ColumnMetadata.named("Assignee_ID").withIndex(4));

	public final ObjectIDColumn indirectAssigneeUserID = createObjectIDColumn(ColumnMetadata.named("Indirect_Assignee_User_Id").withIndex(5));

	public QIndirectRoleAssignmentsQView(String variable) {
		super(QIndirectRoleAssignmentsQView.class, variable, TABLE_NAME);
	}

	public QIndirectRoleAssignmentsQView() {
		super(QIndirectRoleAssignmentsQView.class, TABLE_NAME);
	}
}
