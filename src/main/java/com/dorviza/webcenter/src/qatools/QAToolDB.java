/*
 * Maps QATool objects to QATools rows and adds queries that skip deleted tools. load reads one
 * tool by id through BaseObjectDB. loadByName and loadList run a parameterised SELECT through
 * query, which builds each tool with loadData and calls successfulUpdate on it. markAsDeleted and
 * destroy pass this table to the shared base code, and the static cleanup hands it to BaseMgr.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves QATool rows of the table QATools.
 */
public class QAToolDB extends BaseObjectDB<QATool> implements IDestroy
{
	private static final Logger log = LogMgr.getLogger(QAToolDB.class);

	public static final String TABLENAME = "QATools";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String URL = "Url";
		public static final String PROVIDER = "Provider";
		public static final String DATA = "Data";
		public static final String REPORT_SUFFIX = "ReportSuffix";
		public static final String REPORT_FOLDER_TYPE = "ReportFolderType";
		public static final String REPORT_FOLDER = "ReportFolder";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected QATool makeItem()
	{
		return new QATool();
	}

	@Override
	protected boolean loadData(ResultSet rs, QATool tool) throws SQLException
	{
		// Tool fields are read only when the base columns loaded.
		boolean retval = super.loadData(rs, tool);
		if (retval) {
			tool.setName(JdbcUtility.getString(rs, Columns.NAME));
			tool.setUrl(JdbcUtility.getString(rs, Columns.URL));
			tool.setProvider(JdbcUtility.getString(rs, Columns.PROVIDER));
			tool.setData(JdbcUtility.getString(rs, Columns.DATA));
			tool.setReportSuffix(JdbcUtility.getString(rs, Columns.REPORT_SUFFIX));
			// getInt returns 0 for SQL NULL, so a missing folder type reads as 0, which is neither
			// type 1 nor type 2.
			tool.setReportFolderType(rs.getInt(Columns.REPORT_FOLDER_TYPE));
			tool.setReportFolder(JdbcUtility.getString(rs, Columns.REPORT_FOLDER));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, QATool tool)
	{
		formatter.addBooleanField(DELETED, tool.isDeleted());
		formatter.addStringField(Columns.NAME, tool.getName(), false);
		formatter.addStringField(Columns.URL, tool.getUrl(), false);
		formatter.addStringField(Columns.PROVIDER, tool.getProvider(), false);
		// The settings JSON is written as a CLOB field, not through addStringField like the other
		// texts.
		formatter.addClobField(Columns.DATA, tool.getData());
		formatter.addStringField(Columns.REPORT_SUFFIX, tool.getReportSuffix(), false);
		// The int is narrowed to short for the column; a value outside the short range wraps, for
		// example 65537 becomes 1.
		formatter.addShortField(Columns.REPORT_FOLDER_TYPE, (short) tool.getReportFolderType());
		formatter.addStringField(Columns.REPORT_FOLDER, tool.getReportFolder(), false);
	}

	public boolean load(AppContext ctx, String id, QATool tool) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, tool);
	}

	/**
	 * The non deleted tool with the given name.
	 */
	public Optional<QATool> loadByName(AppContext ctx, String name) throws SQLException
	{
		// The name is bound as a parameter, not joined into the SQL. With several live tools of
		// the same name, the first row returned wins, and this query sets no order.
		List<QATool> found = query(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0 AND " + Columns.NAME + " = ?", name);
		return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
	}

	/**
	 * Adds every non deleted tool to tools, ordered by name.
	 */
	public void loadList(AppContext ctx, List<QATool> tools) throws SQLException
	{
		// Results are appended, so anything already in tools stays in front of them.
		tools.addAll(query(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0 ORDER BY " + Columns.NAME));
	}

	private List<QATool> query(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		List<QATool> tools = new ArrayList<QATool>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// JDBC parameters are 1-based, so values[0] fills the first placeholder; when no
			// values are given, nothing is bound.
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					QATool tool = new QATool();
					// Rows that loadData rejects are skipped. successfulUpdate is called on each
					// kept tool after its setters have run.
					if (loadData(rs, tool)) {
						tool.successfulUpdate();
						tools.add(tool);
					}
				}
			}
		} catch (SQLException ex) {
			// The SQL text is logged with the exception, which is then rethrown, so callers still
			// see the failure.
			log.logp(Level.SEVERE, QAToolDB.class.getSimpleName(), "query", statementString, ex);
			throw ex;
		}
		return tools;
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME, Columns.NAME, false);
	}

	@Override
	public void destroy(AppContext ctx, String id) throws Exception
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Destroys the tools that were marked as deleted more than age ago.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Static, so callers need no instance; a new QAToolDB is created here and passed to
		// BaseMgr.cleanup together with the table name and the running flag.
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new QAToolDB());
	}
}
