package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.filestore.FileAPI;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;

import jakarta.enterprise.inject.Typed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Templates are the rows of Projects with IsTemplate set; they load and save as projects do. As a
 * CDI bean it is a TemplateDB only, so that an injected ProjectDB is the ProjectDB.
 */
@Typed(TemplateDB.class)
public class TemplateDB extends ProjectDB
{
	private static final Logger _logger = LogMgr.getLogger(TemplateDB.class);

	/** True for the document types whose documents are graphics. */
	public static final Predicate<String> isGraphicDocType = DocTypeIdUtils::isGraphics;

	/**
	 * True when the project projectId is a template, deleted or not.
	 */
	public boolean isTemplate(AppContext ctx, String projectId) throws SQLException
	{
		String statementString = "SELECT " + Columns.IS_TEMPLATE + " FROM " + TABLENAME + " WHERE " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectId);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && JdbcUtility.getBoolean(rs, Columns.IS_TEMPLATE);
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Same as isTemplate.
	 */
	public boolean isProjectTemplate(AppContext ctx, String projectId) throws SQLException
	{
		return isTemplate(ctx, projectId);
	}

	// Copying a project or template ///////////////////////////////////////////

	public Map<String, DocVersionPair> createProjectFromTemplate(AppContext ctx, Operator operator, CopyProject template, Project project)
			throws SQLException, Exception
	{
		return copyProject(ctx, operator, template, project, false);
	}

	public Map<String, DocVersionPair> createTemplateFromTemplate(AppContext ctx, Operator operator, CopyProject fromTemplate,
			Template template) throws SQLException, Exception
	{
		return copyProject(ctx, operator, fromTemplate, template, true);
	}

	public Map<String, DocVersionPair> createTemplateFromProject(AppContext ctx, Operator operator, CopyProject fromProject,
			Template template) throws SQLException, Exception
	{
		return copyProject(ctx, operator, fromProject, template, true);
	}

	/**
	 * One table whose rows a copy takes over: the rows of the source project (by projectColumn),
	 * or the rows under the copied rows of parentTable (by parentColumn), each under a new ID
	 * drawn from indexName. Each ID column of remapColumns ("column:table") points at the copy of
	 * the row of that table it named; the reset columns start empty.
	 */
	private static final class CopiedTable
	{
		final String table, projectColumn, parentColumn, parentTable, indexName, where;
		final String[] remapColumns, resetColumns;

		CopiedTable(String table, String projectColumn, String parent, String indexName, String where, String[] remapColumns,
				String... resetColumns)
		{
			this.table = table;
			this.projectColumn = projectColumn;
			this.parentColumn = null == parent ? null : parent.split(":")[0];
			this.parentTable = null == parent ? null : parent.split(":")[1];
			this.indexName = indexName;
			this.where = where;
			this.remapColumns = remapColumns;
			this.resetColumns = resetColumns;
		}
	}

	private static final String[] NONE = {};

	/** The set-up of a project, in the order the copies of referenced rows exist before their users. */
	private static final CopiedTable[] COPIED_TABLES = {
			new CopiedTable("Project_User_Members", "Project_Id", null, "LastProjUserIndex", null, NONE),
			new CopiedTable("Project_Group_Members", "Project_Id", null, "LastProjGrpIndex", null, NONE),
			new CopiedTable("Project_User_Permissions", "Project_Id", null, "LastProjUserPermIndex", null,
					new String[] { "User_Member_Id:Project_User_Members" }),
			new CopiedTable("Project_Group_Permissions", "Project_Id", null, "LastProjGroupPermIndex", null,
					new String[] { "Group_Member_Id:Project_Group_Members" }),
			new CopiedTable("Project_Folder", "Project_Id", null, "LastFolderIndex", null, NONE),
			new CopiedTable("Folder_User_Permissions", "Project_Id", null, "LastFolderUserPermIndex", null,
					new String[] { "User_Member_Id:Project_User_Members", "Folder_Id:Project_Folder" }),
			new CopiedTable("Folder_Group_Permissions", "Project_Id", null, "LastFolderGroupPermIndex", null,
					new String[] { "Group_Member_Id:Project_Group_Members", "Folder_Id:Project_Folder" }),
			new CopiedTable("Project_Docs", "Project_Id", null, "LastProjDocIndex", null, new String[] { "Folder_Id:Project_Folder" }),
			new CopiedTable("Project_Attributes", "Project_Id", null, "LastProjAttrIndex", null, NONE),
			new CopiedTable("Project_Characteristics", "Project_Id", null, "LastProjCharIndex", null, NONE),
			new CopiedTable("Project_Wc_Event", "Project_id", null, "LastEventIndex", null, new String[] { "Folder_id:Project_Folder" }),
			new CopiedTable("Project_Creation_Roles_Setup", "Project_Id", null, "LastProjCreationRoleSetupIndex", null, NONE),
			new CopiedTable("Project_Statuses_List", "Project_Id", null, "LastProjStatusesListIndex", null, NONE),
			new CopiedTable("Doctype_AutoNaming", "Project_ID", null, "LastDocTypeAutoNamingIndex", null, NONE),
			new CopiedTable("Approval_Rule", "Project_ID", null, "LastCAppRuleIndex", "Document_ID IS NULL AND DocVersion_ID IS NULL",
					new String[] { "Folder_ID:Project_Folder" }),
			new CopiedTable("Approval_Stage", null, "Approval_Rule_ID:Approval_Rule", "LastCAppStageIndex", null, NONE),
			new CopiedTable("Stage_Approvers", null, "Stage_ID:Approval_Stage", "LastCStageApproverIndex", null, NONE),
			new CopiedTable("PROJECT_WCTasks", "Project_ID", null, "LastProjWcTaskIndex", null, NONE, "Started_Date", "Completed_DAte",
					"OverDue_Notification_Sent_At"),
			new CopiedTable("WcTasks_Relations", null, "WcTask_Id:PROJECT_WCTasks", "LastWcTasksRelationsIndex", null,
					new String[] { "Predecessor_Id:PROJECT_WCTasks" }),
			new CopiedTable("Project_WCTask_Specifications", "Project_ID", null, "LastProjWcTaskSpecIndex", null,
					new String[] { "Task_ID:PROJECT_WCTasks" }),
			new CopiedTable("Project_WCTask_Checklist", "Project_ID", null, "LastWcTaskCheckIndex", null,
					new String[] { "Task_ID:PROJECT_WCTasks" }, "Check_User_ID", "Check_Date", "Check_Delegate_ID"),
			new CopiedTable("Project_WCTask_Documents", "Project_Id", null, "LastProjWcTaskDocIndex", null,
					new String[] { "task_Id:PROJECT_WCTasks" }), };

	/** Copied only when the copy takes the bill of materials. */
	private static final CopiedTable BOM_TABLE = new CopiedTable("Project_Doc_Bom", "Project_Id", null, "LastProjDocBomIndex", null, NONE);

	/**
	 * Copies the project (or template) def.getFromProjectID() under def.getNewProjectId(), as a
	 * template when asTemplate, with the name, manager, customer and location of def where given,
	 * and loads the copy into project. The copy takes the members and their permissions, the
	 * folders, attributes, characteristics, events, role and status set-up, the approval rules of
	 * the project and its folders, the tasks, and the bill of materials when def asks for it; the
	 * documents are linked, not duplicated. Returns, by document version ID, the document versions
	 * the copy holds.
	 */
	public static Map<String, DocVersionPair> copyProject(AppContext ctx, Operator operator, CopyProject def, Project project,
			boolean asTemplate) throws SQLException, Exception
	{
		String fromID = def.getFromProjectID();
		String newID = def.getNewProjectId();
		boolean fromTemplate = new TemplateDB().isTemplate(ctx, fromID);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Map<String, Object> overrides = new HashMap<String, Object>();
		if (StringUtils.checkForValue(def.getProjectName()))
			overrides.put("ProjectName", def.getProjectName());
		if (IdGenerator.isIDFormat(def.getManagerId())) {
			overrides.put("Manager_Id", def.getManagerId());
			overrides.put("Group_PM", def.isNewPMisGroup());
		}
		if (IdGenerator.isIDFormat(def.getCustomerId()))
			overrides.put("Customer_Id", def.getCustomerId());
		if (IdGenerator.isIDFormat(def.getLocationId()))
			overrides.put("Location_Id", def.getLocationId());
		overrides.put("IsTemplate", asTemplate);
		overrides.put("Src_Project_ID", fromID);
		if (fromTemplate)
			overrides.put("Src_Template_Id", fromID);
		overrides.put("Created_Date", now);
		overrides.put("Modified_date", now);
		overrides.put("Creator_Id", operator.getUserID());
		overrides.put("Creator_Delegate_Id", operator.getDelegateID());
		Map<String, Map<String, String>> newIDs = new HashMap<String, Map<String, String>>();
		if (0 == copyRows(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + ID + " = ?", fromID, TABLENAME, null, null, newID,
				overrides, NONE, NONE, newIDs, null))
			return new HashMap<String, DocVersionPair>();

		overrides.clear();
		overrides.put("Template_Link", fromTemplate);
		for (CopiedTable table : COPIED_TABLES)
			copyTable(ctx, table, fromID, newID, "Project_Docs".equals(table.table) ? overrides : null, newIDs);
		if (def.getCopyBOM().isCopyBOM())
			copyTable(ctx, BOM_TABLE, fromID, newID, null, newIDs);

		Map<String, DocVersionPair> docVersions = new HashMap<String, DocVersionPair>();
		String statementString = "SELECT Doc_Id, Version_Id FROM Project_Docs WHERE Project_Id = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, newID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String versionID = JdbcUtility.getID(rs, "Version_Id");
					docVersions.put(versionID, new DocVersionPair(JdbcUtility.getID(rs, "Doc_Id"), versionID));
				}
			}
		}
		new ProjectDB().load(ctx, newID, project);
		return docVersions;
	}

	private static void copyTable(AppContext ctx, CopiedTable table, String fromID, String newID, Map<String, Object> overrides,
			Map<String, Map<String, String>> newIDs) throws SQLException
	{
		String condition = (null == table.where ? "" : " AND " + table.where) + " AND " + DELETED + " = 0";
		if (null != table.projectColumn) {
			copyRows(ctx, "SELECT * FROM " + table.table + " WHERE " + table.projectColumn + " = ?" + condition, fromID, table.table,
					table.projectColumn, newID, null, overrides, table.remapColumns, table.resetColumns, newIDs, table.indexName);
			return;
		}
		// Rows under a parent: one pass per copied parent row.
		Map<String, String> parents = newIDs.getOrDefault(table.parentTable, new HashMap<String, String>());
		for (Map.Entry<String, String> parent : parents.entrySet()) {
			copyRows(ctx, "SELECT * FROM " + table.table + " WHERE " + table.parentColumn + " = ?" + condition, parent.getKey(),
					table.table, table.parentColumn, parent.getValue(), null, overrides, table.remapColumns, table.resetColumns,
					newIDs, table.indexName);
		}
	}

	/**
	 * Inserts a copy of each row that select (one ? for key) returns into table: with ownerColumn
	 * set to ownerID, under fixedID (or a new ID of indexName), with the overrides, the remapped
	 * and the reset columns. Records old to new IDs of table in newIDs; returns how many rows it
	 * copied.
	 */
	private static int copyRows(AppContext ctx, String select, String key, String table, String ownerColumn, String ownerID,
			String fixedID, Map<String, Object> overrides, String[] remapColumns, String[] resetColumns,
			Map<String, Map<String, String>> newIDs, String indexName) throws SQLException
	{
		int copied = 0;
		Map<String, String> tableIDs = newIDs.computeIfAbsent(table, k -> new HashMap<String, String>());
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			pstmt.setString(1, key);
			try (ResultSet rs = pstmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				StringBuilder columns = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					columns.append(i == 1 ? "" : ", ").append(meta.getColumnName(i));
					marks.append(i == 1 ? "?" : ", ?");
				}
				String insert = "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")";
				while (rs.next()) {
					String oldID = rs.getString(ID);
					String id = null != fixedID ? fixedID
							: IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), indexName));
					try (PreparedStatement ins = ctx.getConnection().prepareStatement(insert)) {
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							String column = meta.getColumnName(i);
							Object value = rs.getObject(i);
							String remapTable = remapTable(remapColumns, column);
							if (column.equalsIgnoreCase(ID))
								value = id;
							else if (column.equalsIgnoreCase(LAST_MODIFIED))
								value = new Timestamp(System.currentTimeMillis());
							else if (null != ownerColumn && column.equalsIgnoreCase(ownerColumn))
								value = ownerID;
							else if (null != remapTable(resetColumns, column))
								value = null;
							else if (null != remapTable && null != value)
								value = newIDs.getOrDefault(remapTable, tableIDs).getOrDefault(value.toString(), value.toString());
							if (null != overrides) {
								for (Map.Entry<String, Object> override : overrides.entrySet()) {
									if (override.getKey().equalsIgnoreCase(column))
										value = override.getValue();
								}
							}
							if (null == value)
								ins.setNull(i, meta.getColumnType(i));
							else
								ins.setObject(i, value);
						}
						ins.executeUpdate();
					}
					tableIDs.put(oldID, id);
					copied++;
				}
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, select, ex);
			throw ex;
		}
		return copied;
	}

	/**
	 * The table that the entry ("column:table", or only "column") for column names, "" for an
	 * entry without table; null when column has no entry.
	 */
	private static String remapTable(String[] entries, String column)
	{
		for (String entry : entries) {
			String[] parts = (entry + ":").split(":", -1);
			if (parts[0].equalsIgnoreCase(column))
				return parts[1];
		}
		return null;
	}

	/**
	 * Copies the viewer data files of document version origVersionId to newVersionId, for a
	 * viewable document type only; the annotation files only with copyViewerAnnotations.
	 */
	public static void copyViewDataFiles(AppContext ctx, String origVersionId, String newVersionId, boolean viewableDocType,
			boolean copyViewerAnnotations) throws SQLException, Exception
	{
		if (!viewableDocType)
			return;
		FileAPI fileAPI = new FileAPI(ctx);
		ViewsAPI from = fileAPI.views(origVersionId);
		if (!from.exists())
			return;
		ViewsAPI to = fileAPI.views(newVersionId);
		if (from.copyContentTo(to, copyViewerAnnotations ? null : ViewFilePredicates.annotationFileExtension.negate()) > 0)
			to.storeLocationInDB();
	}
}
