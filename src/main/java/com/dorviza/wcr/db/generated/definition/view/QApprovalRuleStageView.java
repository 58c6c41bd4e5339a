/*
 * Gives query code typed access to the seven columns of the Approval_Rule_Stage view: the id, the
 * deletion flag, the project, folder, document and stage ids, and the stage name. Each column is
 * built from its SQL name and its 1-based position, and queries use either TABLE or an aliased
 * instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QApprovalRuleStageView extends WRelationalPath<QApprovalRuleStageView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Approval_Rule_Stage";

	public static final QApprovalRuleStageView TABLE = new QApprovalRuleStageView();

	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("id").withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("deleted").withIndex(2));
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("project_id").withIndex(3));
	public final ObjectIDColumn folderID = createObjectIDColumn(ColumnMetadata.named("folder_id").withIndex(4));
	public final ObjectIDColumn documentID = createObjectIDColumn(ColumnMetadata.named("document_id").withIndex(5));
	public final ObjectIDColumn stageID = createObjectIDColumn(ColumnMetadata.named("stage_id").withIndex(6));
	/**
	 * The string given to ColumnMetadata is the name used in generated SQL. It must match the
	 * view's column as the database resolves it, and it is lower case here while the Q view spells
	 * its stage name as Stage_Name.
	 */
	public final StringColumn stageName = createStringColumn(ColumnMetadata.named("stage_name").withIndex(7));

	public QApprovalRuleStageView(String alias) {
		super(QApprovalRuleStageView.class, alias, TABLE_NAME);
	}

	public QApprovalRuleStageView() {
		super(QApprovalRuleStageView.class, TABLE_NAME);
	}
}
