/*
 * Describes the deprecated approval_rules table. It holds at most one row per project and document
 * pair, which its unique index enforces, together with five short-valued notification settings.
 * Both ID columns are hard-linked to the documents and projects tables. No seed rows are supplied,
 * and the TABLE constant and the alias constructor provide instances as in the other table
 * definitions.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@Deprecated
public class QApprovalRulesTable extends QIdTable<QApprovalRulesTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "approval_rules";

	public static final QApprovalRulesTable TABLE = new QApprovalRulesTable();

	// ==================================
	
	public final ObjectIDColumn documentID = objectIDColumn("Document_ID").build();
	/**
	 * Both IDs are required, so every row names a concrete project and document.
	 */
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
	/**
	 * Each notification setting is a nullable short defaulting to 0. No restrictValues constraint
	 * is set, so this definition accepts any short value.
	 */
	public final ShortColumn notifyAppCycleStarted = shortColumn("Notify_AppCycleStarted").defaultValue(0).nullable().build();
	public final ShortColumn notifyAppCycleFinished = shortColumn("Notify_AppCycleFinished").defaultValue(0).nullable().build();
	public final ShortColumn notifyUserRejection = shortColumn("Notify_UserRejection").defaultValue(0).nullable().build();
	public final ShortColumn notifyUserStateChange = shortColumn("Notify_UserStateChange").defaultValue(0).nullable().build();
	public final ShortColumn notifyUserApproval = shortColumn("Notify_UserApproval").defaultValue(0).nullable().build();
	
	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Pairs this table with the lastDocApprovalRuleIndex column of QSitesTable.
		return sites.lastDocApprovalRuleIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		QDocumentsTable documents = new QDocumentsTable();
		QProjectsTable projects = new QProjectsTable();
		return List.of(
				QLink.hardLink(documentID, documents).build(),
				QLink.hardLink(projectID, projects).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		// The unique index rejects a second row with the same projectID and documentID, and with
		// projectID leading it also serves lookups by project alone.
		return List.of(
				QIndex.builder("docApprovalRulesIndex")
				.columns(projectID, documentID)
				.unique()
				.build()
			);
	}

	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QApprovalRulesTable(String alias) {
		super(QApprovalRulesTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QApprovalRulesTable() {
		super(QApprovalRulesTable.class, TABLE_NAME);
	}

}
