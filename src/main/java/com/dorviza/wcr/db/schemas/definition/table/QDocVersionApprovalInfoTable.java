/*
 * Describes the docVersion_approval_info table, whose columns hold per-document-version approval
 * state, stage data, due dates and notification flags. foreignKeys links ten of its id columns to
 * other tables, six through hardLink and four through softLink. The table has no seed rows and
 * seven non-unique indices. id, deleted and lastModified are inherited from QIdTable and used in
 * the index definitions.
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

public class QDocVersionApprovalInfoTable extends QIdTable<QDocVersionApprovalInfoTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "docVersion_approval_info";
	public static final QDocVersionApprovalInfoTable TABLE = new QDocVersionApprovalInfoTable();
	/**
	 * projectID and docVerID are the only non-nullable id columns and both are hard-linked; they
	 * lead or appear in several indices below.
	 */
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
	public final ObjectIDColumn docVerID = objectIDColumn("DocVer_ID").build();
	/**
	 * Nullable yet hard-linked to the approval type table, as are dueDateAttributeID,
	 * startedDelegateID and workflowTaskID.
	 */
	public final ObjectIDColumn approvalState = objectIDColumn("ApprovalState").nullable().build();
	/**
	 * Defaults to 0 and is a key column in two indices, paired with deleted in one and with
	 * projectID and deleted in the other.
	 */
	public final ShortColumn approvalCycleState = shortColumn("ApprovalCycleState").defaultValue(0).nullable().build();
	public final TimestampColumn approvalDueDate = timestampColumn("Approval_Due_Date").nullable().build();
	public final BooleanColumn overDueNotificationSent = booleanColumn("OverDue_Notification_Sent").build();
	public final ObjectIDColumn docId = objectIDColumn("doc_id").nullable().build();
	public final IntColumn versionCounter = intColumn("version_counter").defaultValue(0).build();
	public final ObjectIDColumn authorId = objectIDColumn("author_id").nullable().build();
	public final ObjectIDColumn stageID = objectIDColumn("Stage_ID").nullable().build();
	public final StringColumn stageName = stringColumn("Stage_Name").size(50).nullable().build();
	/**
	 * stageCounter and isCurrentStage default to 1, unlike the other numeric defaults in this
	 * class, which are 0.
	 */
	public final ShortColumn stageCounter = shortColumn("Stage_Counter").defaultValue(1).nullable().build();
	public final ShortColumn isCurrentStage = shortColumn("Is_Current_Stage").defaultValue(1).nullable().build();
	/**
	 * Both defaults to true and allows null, so a stored null is possible only when written
	 * explicitly.
	 */
	public final BooleanColumn condApprovalAllowed = booleanColumn("Cond_Approval_Allowed").defaultValue(true)
	                                                                                       .nullable().build();
	public final StringColumn copiedFrom = stringColumn("CopiedFrom").size(50).nullable().build();
	public final TimestampColumn startedDate = timestampColumn("StartedDate").nullable().build();
	public final ObjectIDColumn startedUserID = objectIDColumn("StartedUserID").nullable().build();
	public final TimestampColumn overDueNotificationSentAt = timestampColumn("OverDue_Notification_Sent_At").nullable()
	                                                                                                        .build();
	public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
	/**
	 * Non-nullable with default 0, like versionCounter and newVersionPinStatus.
	 */
	public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
	public final ObjectIDColumn startedDelegateID = objectIDColumn("StartedDelegateID").nullable().build();
	public final ObjectIDColumn workflowTaskID = objectIDColumn("Workflow_Task_ID").nullable().build();
	public final IntColumn newVersionPinStatus = intColumn("NewVersionPinStatus").defaultValue(0).build();
	public final ShortColumn fwdApprovalLinkAllowed = shortColumn("Fwd_Approval_Link_Allowed").defaultValue(0)
	                                                                                           .nullable().build();
	public final ShortColumn keepFwdAppUponNewVersion = shortColumn("Keep_Fwd_App_Upon_New_Version").defaultValue(0)
	                                                                                                 .nullable()
	                                                                                                 .build();

	/**
	 * Hands the base class the lastDocVerAppInfoIndex column from the given sites table.
	 */
	@Override
	protected IntColumn getSiteIndex(final QSitesTable sites) {
		return sites.lastDocVerAppInfoIndex;
	}

	/**
	 * Builds fresh target table instances on each call, except stageID, which points at the shared
	 * QApprovalStageTable.TABLE instance.
	 */
	@Override
	public List<QLink> foreignKeys() {
		// These local instances are used only as link targets. The users instance serves three
		// links: startedDelegateID hard, authorId and startedUserID soft.
		final QProjectsTable projects = new QProjectsTable();
		final QDocVersionTable docVersion = new QDocVersionTable();
		final QApprovalTypeTable approvalType = new QApprovalTypeTable();
		final QAttributesTable attributes = new QAttributesTable();
		final QUsersTable users = new QUsersTable();
		final QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
		// Six hardLink entries (projectID, docVerID, approvalState, dueDateAttributeID,
		// startedDelegateID, workflowTaskID) followed by four softLink entries; docId builds its
		// QDocumentsTable inline.
		return List.of(QLink.hardLink(this.projectID, projects).build(), QLink.hardLink(this.docVerID, docVersion)
		                                                                      .build(),
		               QLink.hardLink(this.approvalState, approvalType).build(),
		               QLink.hardLink(this.dueDateAttributeID, attributes).build(),
		               QLink.hardLink(this.startedDelegateID, users).build(),
		               QLink.hardLink(this.workflowTaskID, pROJECTWCTasks).build(),
		               QLink.softLink(this.docId, new QDocumentsTable()).build(),
		               QLink.softLink(this.authorId, users).build(),
		               QLink.softLink(this.startedUserID, users).build(),
		               QLink.softLink(this.stageID, QApprovalStageTable.TABLE).build());
	}

	/**
	 * No seed rows are defined for this table.
	 */
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * None of the seven indices is unique. docVerID has its own index and is also second in
	 * DVAI_DueDate_Attr_Index, while projectID leads two indices.
	 */
	public List<QIndex> indices() {
		return List.of(QIndex.builder("appinfo_iscurrentstage_index").columns(this.isCurrentStage).build(),
		               QIndex.builder("index_102_11_00").columns(this.deleted, this.approvalCycleState).build(),
		               QIndex.builder("index_102_11_01").columns(this.stageID).build(),
		               QIndex.builder("DVAI_DueDate_Attr_Index")
		                     .columns(this.projectID, this.docVerID, this.dueDateAttributeID).build(),
		               QIndex.builder("IX_141_DOCVERSIONAPPROVAL1_3_9")
		                     .columns(this.projectID, this.approvalCycleState, this.deleted)
		                     .includes(this.id, this.lastModified, this.docVerID, this.approvalState,
		                               this.approvalDueDate, this.overDueNotificationSent, this.stageID,
		                               this.condApprovalAllowed, this.overDueNotificationSentAt).build(),
		               QIndex.builder("index_102_11_02").columns(this.docId).build(),
		               QIndex.builder("docverapprovalindex").columns(this.docVerID).build());
	}

	/**
	 * Aliased variant, so the table can appear under another name in a query.
	 */
	public QDocVersionApprovalInfoTable(final String alias) {
		super(QDocVersionApprovalInfoTable.class, alias, TABLE_NAME);
	}

	public QDocVersionApprovalInfoTable() {
		super(QDocVersionApprovalInfoTable.class, TABLE_NAME);
	}
}
