/*
 * Describes the Approval_Rule table. A rule is scoped by optional project, folder, document and
 * document-version columns and carries due-date, lead-time, stage-master and notification settings
 * plus a due-date attribute with an offset. foreignKeys declares hard links for six ID columns and
 * a soft link for docVersionID. indices adds five indices, two of which start with the deleted
 * column that comes from QIdTable rather than from this class. No seed rows are supplied.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * 
 * Approval_Rule
 *
 */
public class QApprovalRuleTable extends QIdTable<QApprovalRuleTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "Approval_Rule";

	public static final QApprovalRuleTable TABLE = new QApprovalRuleTable();
	
	// ==================================
	
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").nullable().build();
	public final ObjectIDColumn folderID = objectIDColumn("Folder_ID").nullable().build();
	public final ObjectIDColumn documentID = objectIDColumn("Document_ID").nullable().build();
	public final ShortColumn uponNewVersion = shortColumn("UponNewVersion").defaultValue(0).nullable().build();
	public final ShortColumn dueDateType = shortColumn("DueDateType").defaultValue(0).nullable().build();
	public final TimestampColumn dueDate = timestampColumn("DueDate").nullable().build();
	public final IntColumn leadTime = intColumn("LeadTime").defaultValue(0).nullable().build();
	/**
	 * The constraint named stagemastertype_check limits values to 0 through 3. Null is still
	 * allowed because of nullable, and 0 is used when an insert omits the column.
	 */
	public final ShortColumn sTAGEMASTERTYPE = shortColumn("STAGEMASTERTYPE").defaultValue(0).restrictValues("stagemastertype_check", 0,1,2,3).nullable().build();
	/**
	 * Both stage-master IDs are nullable and hard-linked, to groups and users respectively.
	 */
	public final ObjectIDColumn sTAGEMASTERGROUPID = objectIDColumn("STAGEMASTERGROUPID").nullable().build();
	public final ObjectIDColumn sTAGEMASTERUSERID = objectIDColumn("STAGEMASTERUSERID").nullable().build();
	public final ObjectIDColumn docVersionID = objectIDColumn("DocVersion_ID").nullable().build();
	public final ShortColumn notificationType = shortColumn("NotificationType").defaultValue(0).nullable().build();
	public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
	/**
	 * Not nullable, unlike leadTime, so every row stores an offset, 0 by default, even when
	 * dueDateAttributeID is null.
	 */
	public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
	

	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Pairs this table with the lastCAppRuleIndex column of QSitesTable.
		return sites.lastCAppRuleIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QProjectFolderTable projectFolder = new QProjectFolderTable();
		QDocumentsTable documents = new QDocumentsTable();
		QGroupsTable groups = new QGroupsTable();
		QUsersTable users = new QUsersTable();
		QAttributesTable attributes = new QAttributesTable();
		// docVersionID is declared as a soft link, while every other ID column here uses a hard
		// link. Its version table instance is created inline rather than in a local variable.
		return List.of(
				QLink.hardLink(projectID, projects).build(),
				QLink.hardLink(folderID, projectFolder).build(),
				QLink.hardLink(documentID, documents).build(),
				QLink.hardLink(sTAGEMASTERGROUPID, groups).build(),
				QLink.hardLink(sTAGEMASTERUSERID, users).build(),
				QLink.hardLink(dueDateAttributeID, attributes).build(),
				QLink.softLink(docVersionID, new QDocVersionTable()).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		// deleted is not declared in this class but inherited from QIdTable. The two indices that
		// lead with it suit lookups that filter on deleted first. apprule_projfoldocversion_index
		// follows the scope from project down to version, and App_Rule_DueDate_Attr_Index pairs
		// projectID with the due-date attribute.
		return List.of(
				QIndex.builder("index_102_01_01")
				.columns(deleted, folderID, documentID, docVersionID)
				.build(),
				
				QIndex.builder("apprule_version_index").columns(docVersionID).build(),
				
				QIndex.builder("apprule_projfoldocversion_index").columns(projectID, folderID, documentID, docVersionID).build(),
				
				QIndex.builder("index_102_01_00").columns(deleted, documentID, docVersionID).build(),
			
				QIndex.builder("App_Rule_DueDate_Attr_Index").columns(projectID, dueDateAttributeID).build()
			);
	}
	
	
	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QApprovalRuleTable(String alias) {
		super(QApprovalRuleTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QApprovalRuleTable() {
		super(QApprovalRuleTable.class, TABLE_NAME);
	}

}
