/*
 * Describes the approval_comment table: a required status column, an optional comment text of up
 * to 512 characters, a timestamp that defaults to the current date, and a second required status
 * column. Both ID columns are hard-linked, and no indices or seed rows are declared. Instances
 * come from the shared TABLE or from the alias constructor, as with the other QIdTable
 * definitions.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QApprovalCommentTable extends QIdTable<QApprovalCommentTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "approval_comment";

	public static final QApprovalCommentTable TABLE = new QApprovalCommentTable();

	// ==================================
	
	public final ObjectIDColumn statusID = objectIDColumn("Status_ID").build();
	public final StringColumn approvalComment = stringColumn("ApprovalComment").size(512).nullable().build();
	/**
	 * Inserts that omit this column take the current date as its default.
	 */
	public final TimestampColumn commentTS = timestampColumn("Comment_TS").defaultCurrentDate().build();
	/**
	 * Not nullable, so every comment row must carry it. foreignKeys links it to the approval type
	 * table rather than to the approval status table used by statusID.
	 */
	public final ObjectIDColumn postedCommentStatusID = objectIDColumn("posted_comment_status_ID").build();
	
	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Names the QSitesTable column this table is paired with, here lastApprovalCommentIndex.
		return sites.lastApprovalCommentIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		QApprovalStatusTable approvalStatus = new QApprovalStatusTable();
		QApprovalTypeTable approvalType = new QApprovalTypeTable();
		return List.of(
				QLink.hardLink(statusID, approvalStatus).build(),
				QLink.hardLink(postedCommentStatusID, approvalType).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		// No secondary index is declared, so queries filtering on statusID or
		// postedCommentStatusID get no index from this definition.
		return Collections.emptyList();
	}

	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QApprovalCommentTable(String alias) {
		super(QApprovalCommentTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QApprovalCommentTable() {
		super(QApprovalCommentTable.class, TABLE_NAME);
	}

}
