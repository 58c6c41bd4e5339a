/*
 * Describes the Approval_Master table, which ties a required document version to an optional user,
 * group and project, plus a PMIsMaster flag. All four ID columns are hard-linked to their tables.
 * Six indices cover lookups by those columns alone and in combination with the flag. No seed rows
 * are supplied, and queries get instances from TABLE or the alias constructor.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * 
 * Approval_Master
 */
public class QApprovalMasterTable extends QIdTable<QApprovalMasterTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "Approval_Master";

	public static final QApprovalMasterTable TABLE = new QApprovalMasterTable();
	
	// ==================================
	
	public final ObjectIDColumn docVersionID = objectIDColumn("DocVersion_ID").build();
	/**
	 * User, group and project are all nullable, so docVersionID is the only ID every row must
	 * carry.
	 */
	public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();
	public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").nullable().build();
	/**
	 * Not nullable and defaulting to false, so rows inserted without it read as false, never null.
	 */
	public final BooleanColumn pMIsMaster = booleanColumn("PMIsMaster").defaultValue(false).build();
	
	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastCAppMasterIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		QUsersTable users = new QUsersTable();
		QGroupsTable groups = new QGroupsTable();
		QProjectsTable projects = new QProjectsTable();
		return List.of(
				QLink.hardLink(docVersionID, docVersion).build(),
				QLink.hardLink(userID, users).build(),
				QLink.hardLink(groupID, groups).build(),
				QLink.hardLink(projectID, projects).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		// The single-column indices serve lookups by user, group or version alone. The composite
		// ones put userID or projectID first with pMIsMaster last, so a query filtering on the
		// leading column plus the flag can use them. Index names are fixed strings, and renaming
		// one would give the database a differently named index.
		return List.of(
				QIndex.builder("appmaster_userid_index")
				.columns(userID)
				.build(),
				
				QIndex.builder("appmaster_groupid_index")
				.columns(groupID)
				.build(),
				
				QIndex.builder("appmaster_versionid_index")
				.columns(docVersionID)
				.build(),
				
				QIndex.builder("index_102_07_00")
				.columns(pMIsMaster)
				.build(),
				
				QIndex.builder("index_102_07_02")
				.columns(userID, groupID, pMIsMaster)
				.build(),
				
				QIndex.builder("index_102_07_01")
				.columns(projectID, pMIsMaster)
				.build()
			);
	}

	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QApprovalMasterTable(String alias) {
		super(QApprovalMasterTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QApprovalMasterTable() {
		super(QApprovalMasterTable.class, TABLE_NAME);
	}

}
