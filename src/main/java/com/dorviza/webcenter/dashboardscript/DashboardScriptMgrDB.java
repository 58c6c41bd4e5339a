/*
 * Maps Dashboard_Scripts rows onto DashboardScript objects. loadData extends the base loader with
 * the name, description, context, type and script columns, and loadByName runs a single select by
 * name through it. The script column holds GZIP bytes, which DashboardScriptUtil turns back into
 * text.
 */
package com.dorviza.webcenter.dashboardscript;

import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads Dashboard_Scripts rows through the JDBC base loader.
 */
public class DashboardScriptMgrDB extends BaseObjectDB<DashboardScript>
{
	private static final Logger log = LogMgr.getLogger(DashboardScriptMgrDB.class);

	public static final String TABLENAME = "Dashboard_Scripts";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String DESCRIPTION = "Description";
		public static final String CONTEXT = "Context";
		public static final String TYPE = "Type";
		public static final String SCRIPT = "Script";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DashboardScript makeItem()
	{
		return new DashboardScript();
	}

	@Override
	protected boolean loadData(ResultSet rs, DashboardScript script) throws SQLException
	{
		boolean retval = super.loadData(rs, script);
		if (retval) {
			script.setName(JdbcUtility.getString(rs, Columns.NAME));
			script.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			script.setContext(DashboardContext.fromString(JdbcUtility.getString(rs, Columns.CONTEXT)));
			script.setType(DashboardScriptType.fromString(JdbcUtility.getString(rs, Columns.TYPE)));
			// A NULL Script column gives a null script, since decompressScript returns null for
			// null input. Bytes that are not GZIP raise UncheckedIOException out of loadData.
			script.setScript(DashboardScriptUtil.decompressScript(JdbcUtility.getBytes(rs, Columns.SCRIPT)));
		}
		return retval;
	}

	/**
	 * The script with the given name, deleted or not; null when there is none.
	 */
	public DashboardScript loadByName(AppContext ctx, String name) throws SQLException
	{
		// The query has no deleted filter, so a script marked as deleted is still returned. If
		// several rows share the name, only the first one the database returns is used.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.NAME + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, name);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next())
					return null;
				DashboardScript script = new DashboardScript();
				if (!loadData(rs, script))
					return null;
				script.successfulUpdate();
				return script;
			}
		} catch (SQLException ex) {
			// The failure is logged at SEVERE together with the statement text, then rethrown
			// unchanged, so callers still get the SQLException.
			log.logp(Level.SEVERE, DashboardScriptMgrDB.class.getSimpleName(), "loadByName", statementString, ex);
			throw ex;
		}
	}
}
