/*
 * Gives query code typed column objects for the Approval_Master_resolvePMQ database view, so
 * queries can refer to its columns without raw SQL strings. Each public final field is built by a
 * factory inherited from WRelationalPath. The factory receives a QueryDSL ColumnMetadata holding
 * the SQL column name and a 1-based position. Most queries can use the shared TABLE instance. The
 * alias constructor makes a separately named copy for when the view appears twice in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QApprovalMasterResolvePMQView extends WRelationalPath<QApprovalMasterResolvePMQView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Approval_Master_resolvePMQ";

	public static final QApprovalMasterResolvePMQView TABLE = new QApprovalMasterResolvePMQView();

	/**
	 * Field initializers run after the WRelationalPath constructor returns, so each column is
	 * created against a path whose class, alias and view name are already set. Positions run 1
	 * through 8 in declaration order, and a new column would take position 9.
	 */
	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("ID").withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));
	public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("DocVersion_ID").withIndex(4));
	public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(5));
	public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(6));
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(7));
	public final BooleanColumn pmIsMaster = createBooleanColumn(ColumnMetadata.named("PMIsMaster").withIndex(8));

	public QApprovalMasterResolvePMQView(String alias) {
		super(QApprovalMasterResolvePMQView.class, alias, TABLE_NAME);
	}

	public QApprovalMasterResolvePMQView() {
		super(QApprovalMasterResolvePMQView.class, TABLE_NAME);
	}
}
