package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * Forwarded_Actions Table definition file.
 *
 */
public class QForwardedActionsTable extends QIdTable<QForwardedActionsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Forwarded_Actions";
	public static final QForwardedActionsTable TABLE = new QForwardedActionsTable();

	/**
	 * Forwarded to.
	 */
	public final ObjectIDColumn forwardedToID = objectIDColumn("Forwarded_To_ID").build();
	/**
	 * Forwarded by.
	 */
	public final ObjectIDColumn forwardedByID = objectIDColumn("Forwarded_By_ID").build();
	/**
	 * Forwarded by (delegate user id)
	 */
	public final ObjectIDColumn forwardedByDelegateID = objectIDColumn("Forwarded_By_Delegate_ID").nullable().build();
	/**
	 * Identifier to find out the dropbox "that should be logged" in case of
	 * versionID is empty. It means the action was forwarded on a dropbox level.
	 */
	public final ObjectIDColumn orgForwardedActionID = objectIDColumn("Org_Forwarded_Action_ID").nullable().build();
	/**
	 * The version to approve. In case of empty -> forwarded to a dropbox.
	 */
	public final ObjectIDColumn versionID = objectIDColumn("Version_ID").build();
	/**
	 * Stage approver ID of the corresponding version to approve and stage.
	 */
	public final ObjectIDColumn stageApproverID = objectIDColumn("Stage_Approver_ID").nullable().build();
	/**
	 * User comment
	 */
	public final TextColumn comments = textColumn("Comments").nullable().build();
	/**
	 * Optional timestamp until this action is valid.
	 */
	public final TimestampColumn activeUntil = timestampColumn("Active_Until").nullable().build();
	/**
	 * Set when this forwarded action is active.
	 */
	public final BooleanColumn active = booleanColumn("Active").description("Default value: '1'").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// This counter column belongs only to forwarded actions.
		return sites.lastForwardedActionIndex;
	}

	@Override
	public List<QLink> foreignKeys() {

		final QUsersTable users = new QUsersTable();
		final QDocVersionTable docVersion = new QDocVersionTable();
		final QStageApproversTable stageApprovers = new QStageApproversTable();
		
		// orgForwardedActionID links back to this same table, so one forwarded action can
		// reference another. The delegate, original action and stage approver columns are nullable
		// and may stay empty despite their hard links.
		return List.of(QLink.hardLink(forwardedToID, users).build(), QLink.hardLink(forwardedByID, users).build(),
				QLink.hardLink(forwardedByDelegateID, users).build(),
				QLink.hardLink(orgForwardedActionID, this).build(), QLink.hardLink(versionID, docVersion).build(),
				QLink.hardLink(stageApproverID, stageApprovers).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {

		// Only one row may exist for each combination of forwarder, recipient, version and stage
		// approver. Forwarding the same version and stage again to the same user needs an update
		// rather than an insert.
		return List.of(QIndex.builder("idx_Forwarded_Action_Index")
				.columns(forwardedByID, forwardedToID, versionID, stageApproverID).unique().build());
	}

	public QForwardedActionsTable(String alias) {
		super(QForwardedActionsTable.class, alias, TABLE_NAME);
	}

	public QForwardedActionsTable() {
		super(QForwardedActionsTable.class, TABLE_NAME);
	}

}
