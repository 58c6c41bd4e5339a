/*
 * Describes the Approval_Stage table. Each stage row belongs to one approval rule through
 * approvalRuleID and carries a name, a counter, due-date and lead-time settings, rejection and
 * review-state behaviour, and approval-forwarding flags. foreignKeys links the rule and the
 * due-date attribute, indices covers those same two columns, and defaultData supplies no rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QApprovalStageTable extends QIdTable<QApprovalStageTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "Approval_Stage";

	public static final QApprovalStageTable TABLE = new QApprovalStageTable();
	
	// ==================================
	
	public final ObjectIDColumn approvalRuleID = objectIDColumn("Approval_Rule_ID").build();
	public final StringColumn stageName = stringColumn("Stage_Name").size(50).nullable().build();
	/**
	 * Starts at 1 when omitted, unlike the other short columns here, which default to 0.
	 */
	public final ShortColumn stageCounter = shortColumn("Stage_Counter").defaultValue(1).nullable().build();
	public final TimestampColumn dueDate = timestampColumn("Due_Date").nullable().build();
	public final IntColumn leadTime = intColumn("LEAD_TIME").defaultValue(0).nullable().build();
	/**
	 * The text '1' appears only in the description. The builder gets no defaultValue and no
	 * nullable call, unlike the other boolean columns in this class.
	 */
	public final BooleanColumn condApprovalAllowed = booleanColumn("Cond_Approval_Allowed")
			.description("Default value: '1'").build();
	public final ShortColumn uponRejection = shortColumn("Upon_Rejection").defaultValue(0).nullable().build();
	/**
	 * The constraint require_review_state_cons limits values to 0, 1 and 2, and nullable still
	 * admits null; 0 is used when the column is omitted.
	 */
	public final ShortColumn requireReviewState = shortColumn("Require_Review_State").defaultValue(0).restrictValues("require_review_state_cons", 0,1,2).nullable().build();
	
	//approval stages due date attribute
	public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
	/**
	 * Not nullable, so an offset of 0 is stored even when dueDateAttributeID is null.
	 */
	public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
	
	/**
	 * <li>1 - yes<br/>
	 * <li>0 - no<br/>
	 * No<br/>
	 */
	public final BooleanColumn inheritPreviousApprovals = booleanColumn("Inherit_Previous_Approvals").defaultValue(false).build();
	/**
	 * Both forwarding flags are nullable, so readers may see null as well as true or false, while
	 * inheritPreviousApprovals is never null.
	 */
	public final BooleanColumn fwdApprovalLinkAllowed = booleanColumn("Fwd_Approval_Link_Allowed").defaultValue(false).nullable().build();
	public final BooleanColumn keepFwdAppUponNewVersion = booleanColumn("Keep_Fwd_App_Upon_New_Version").defaultValue(false).nullable().build();

	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Pairs this table with the lastCAppStageIndex column of QSitesTable.
		return sites.lastCAppStageIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		QApprovalRuleTable approvalRule = new QApprovalRuleTable();
		QAttributesTable attributes = new QAttributesTable();
		return List.of(
				QLink.hardLink(approvalRuleID, approvalRule).build(),
				QLink.hardLink(dueDateAttributeID, attributes).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		return List.of(
				QIndex.builder("appstage_ruleid_index")
				.columns(approvalRuleID)
				.build(),
				
				QIndex.builder("App_Stage_DueDate_Attr_Index")
				.columns(dueDateAttributeID)
				.build()
			);
	}

	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QApprovalStageTable(String alias) {
		super(QApprovalStageTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QApprovalStageTable() {
		super(QApprovalStageTable.class, TABLE_NAME);
	}

}
