/*
 * Maps ProjectWorkflow objects to and from the PROJECT_WORKFLOW table through the base class
 * hooks: tableName, makeItem, loadData to read a row, and setupData to list the columns to write.
 * Both finders go through the private query method. It binds a single string parameter, turns each
 * accepted row into a fresh object and calls successfulUpdate on it before collecting it. Reads
 * always return a Vector, or null for a single lookup that finds nothing.
 */
package com.dorviza.webcenter.projectworkflow;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the workflow connections of projects (table PROJECT_WORKFLOW).
 */
public class ProjectWorkflowDB extends BaseObjectDB<ProjectWorkflow>
{
	private static final Logger log = LogMgr.getLogger(ProjectWorkflowDB.class);

	public static final String TABLENAME = "PROJECT_WORKFLOW";

	/**
	 * These column names serve both loadData and setupData, so renaming one changes reading and
	 * writing together. ON_PROJ_STATUS_CHANGE holds the synced-on-completed-project-only flag.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_ID";
		public static final String WORKFLOW_ID = "Workflow_ID";
		public static final String TASKTYPE_ID = "Tasktype_ID";
		public static final String COPY_DOC_OPTION = "Copy_Doc_Option";
		public static final String ALLOW_MANUAL_SYNC = "Allow_Manual_Sync";
		public static final String TEMPLATE_NAME = "Template_Name";
		public static final String ORDER_ID = "order_id";
		public static final String SUBORDER_ID = "suborder_id";
		public static final String ON_PROJ_STATUS_CHANGE = "On_Proj_Status_Change";
		public static final String DOC_FOLDER_ID = "Doc_Folder_ID";
		public static final String SPLIT_COMPANY_LOCATION_ID = "SplitCompanyLocationID";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ProjectWorkflow makeItem()
	{
		return new ProjectWorkflow();
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectWorkflow workflow) throws SQLException
	{
		// The base class reads its own columns first. If it reports false, no workflow column is
		// read and query skips the row.
		boolean retval = super.loadData(rs, workflow);
		if (retval) {
			workflow.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
			workflow.setWorkflowID(JdbcUtility.getString(rs, Columns.WORKFLOW_ID));
			workflow.setTaskTypeID(JdbcUtility.getString(rs, Columns.TASKTYPE_ID));
			// rs.getShort returns 0 for SQL NULL, which matches the field's default.
			workflow.setCopyDocOption(rs.getShort(Columns.COPY_DOC_OPTION));
			workflow.setAllowManualSync(JdbcUtility.getBoolean(rs, Columns.ALLOW_MANUAL_SYNC));
			workflow.setTemplate(JdbcUtility.getString(rs, Columns.TEMPLATE_NAME));
			workflow.setOrderID(JdbcUtility.getString(rs, Columns.ORDER_ID));
			workflow.setSubOrderID(JdbcUtility.getString(rs, Columns.SUBORDER_ID));
			workflow.setSyncedOnCompletedProjectOnly(JdbcUtility.getBoolean(rs, Columns.ON_PROJ_STATUS_CHANGE));
			workflow.setDocFolderID(JdbcUtility.getString(rs, Columns.DOC_FOLDER_ID));
			workflow.setSplitCompanyLocationID(JdbcUtility.getBoolean(rs, Columns.SPLIT_COMPANY_LOCATION_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectWorkflow workflow)
	{
		// The deleted flag is written here along with the workflow columns, so the finders'
		// DELETED = 0 filters see whatever isDeleted() held at save time.
		formatter.addBooleanField(DELETED, workflow.isDeleted());
		formatter.addIdField(Columns.PROJECT_ID, workflow.getProjectID());
		formatter.addIdField(Columns.WORKFLOW_ID, workflow.getWorkflowID());
		formatter.addIdField(Columns.TASKTYPE_ID, workflow.getTaskTypeID());
		formatter.addShortField(Columns.COPY_DOC_OPTION, workflow.getCopyDocOption());
		formatter.addBooleanField(Columns.ALLOW_MANUAL_SYNC, workflow.isAllowManualSync());
		formatter.addStringField(Columns.TEMPLATE_NAME, workflow.getTemplate(), false);
		formatter.addStringField(Columns.ORDER_ID, workflow.getOrderID(), false);
		formatter.addStringField(Columns.SUBORDER_ID, workflow.getSubOrderID(), false);
		formatter.addBooleanField(Columns.ON_PROJ_STATUS_CHANGE, workflow.isSyncedOnCompletedProjectOnly());
		formatter.addIdField(Columns.DOC_FOLDER_ID, workflow.getDocFolderID());
		formatter.addBooleanField(Columns.SPLIT_COMPANY_LOCATION_ID, workflow.isSplitCompanyLocationID());
	}

	/**
	 * The workflow connection of the project; with nonDeletedOnly a deleted one is not returned.
	 * Null when there is none.
	 */
	public ProjectWorkflow loadByProjectID(AppContext ctx, String projectID, boolean nonDeletedOnly) throws SQLException
	{
		// Only constants are concatenated; the project ID is bound as a parameter. With
		// nonDeletedOnly true the text reads "SELECT * FROM PROJECT_WORKFLOW WHERE Project_ID = ?
		// AND " plus the deleted column and " = 0". There is no ORDER BY, so if several rows
		// match, get(0) takes whichever row the database returns first.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ?"
				+ (nonDeletedOnly ? " AND " + DELETED + " = 0" : "");
		Vector<ProjectWorkflow> found = query(ctx, statementString, projectID);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The non deleted workflow connections of all projects that use the given connection.
	 */
	public Vector<ProjectWorkflow> loadProjectIDsByWFID(AppContext ctx, String workflowID) throws SQLException
	{
		// Returns full ProjectWorkflow objects, not just IDs, and always leaves out deleted rows.
		// No match gives an empty Vector, not null.
		return query(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + Columns.WORKFLOW_ID + " = ? AND " + DELETED + " = 0", workflowID);
	}

	private Vector<ProjectWorkflow> query(AppContext ctx, String statementString, String value) throws SQLException
	{
		Vector<ProjectWorkflow> result = new Vector<ProjectWorkflow>();
		// Try-with-resources closes the statement and the result set even when an exception is
		// thrown. The connection belongs to ctx and stays open.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, value);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ProjectWorkflow workflow = new ProjectWorkflow();
					// loadData fills a fresh object through the setters, which mark it modified
					// wherever a column differs from the defaults. successfulUpdate is called only
					// on rows that loadData accepts, just before each is added.
					if (loadData(rs, workflow)) {
						workflow.successfulUpdate();
						result.add(workflow);
					}
				}
			}
		} catch (SQLException ex) {
			// The statement text is logged with its "?" placeholder, not the bound value. The same
			// exception is then rethrown to the caller.
			log.logp(Level.SEVERE, ProjectWorkflowDB.class.getSimpleName(), "query", statementString, ex);
			throw ex;
		}
		return result;
	}
}
