/*
 * Stores Dashboard records in the Dashboards table by supplying table and column specifics to the
 * inherited BaseObjectDB load, insert, update and delete routines. On read, loadData fills a
 * Dashboard from a result row; the configuration column is decoded from UTF-8 bytes, parsed as
 * JSON and passed through DashboardMigration before it is set. On write, setupData maps the same
 * fields back to columns, with the configuration encoded as UTF-8 bytes. Deleting a dashboard
 * first marks its Dashboard_User_Settings rows, then the dashboard row.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDB extends BaseObjectDB<Dashboard> {

	private static final Logger _logger = LogMgr.getLogger(DashboardDB.class);
	public static final String TABLENAME = "Dashboards";

	/**
	 * Column names shared by loadData and setupData, so a field is read from the same column it is
	 * written to.
	 */
	public class Columns {
		public static final String CONFIGURATION = "Configuration";
		public static final String USER_ID ="User_ID";
		public static final String COMPANY_ID ="Company_ID";
		public static final String NAME ="Name";
		public static final String CONTEXT ="Context";
	}

	@Override
	public void insert(AppContext ctx, String Id, Dashboard base) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, base);
	}

	public boolean load(AppContext ctx, String Id, Dashboard base) throws SQLException {
		return super.load(ctx, TABLENAME, Id, base);
	}

	public FetchResult<Dashboard> load(FetchHandler fh, AppContext ctx, String Id) {
		return fh.requestItem(ctx, Id, new DashboardFetcher());
	}

	/**
	 * Lets the FetchHandler path build empty Dashboard items for the Dashboards table, matching
	 * what the synchronous load uses.
	 */
	private class DashboardFetcher extends BaseObjectDBFetcher<Dashboard> {
		public DashboardFetcher() {
			super(TABLENAME);
		}

		@Override
		protected Dashboard makeItem() {
			return new Dashboard();
		}
	}

	@Override
	public boolean loadData(ResultSet rs, Dashboard dashboard) throws SQLException {
		boolean retval = false;
		// Dashboard-specific columns are read only when the base class reports a loaded row;
		// otherwise false is returned without touching the dashboard.
		retval = super.loadData(rs, dashboard);
		if (retval) {
			try {
				dashboard.setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
				dashboard.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
				
				// Decoded as UTF-8, the same charset setupData encodes with, so non-ASCII text
				// survives a save and reload.
				String configurationStr = new String(JdbcUtility.getBytes(rs, Columns.CONFIGURATION), StandardCharsets.UTF_8);
				JSONObject configurationJSON = new JSONObject(configurationStr);
				// Migration runs on every load, so callers always receive the migrated JSON form
				// even if the stored bytes are older.
				JSONObject migratedJSON = DashboardMigration.migrateDashboardJSON(configurationJSON);
				dashboard.setConfiguration(migratedJSON.toString());
				
				dashboard.setName(JdbcUtility.getString(rs, Columns.NAME));
				dashboard.setContext(JdbcUtility.getString(rs, Columns.CONTEXT));
				
				dashboard.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, ex.getMessage());
				throw ex;
			} catch (JSONException ex) {
				_logger.log(Level.SEVERE, ex.getMessage());
				throw new SQLException(ex.getMessage());
			}
			return retval;
		} else {
			return retval;
		}
	}

	@Override
	public void update(AppContext ctx, Dashboard base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Dashboard dashboard) {
		formatter.addIdField(Columns.USER_ID, dashboard.getUserID());
		formatter.addIdField(Columns.COMPANY_ID, dashboard.getCompanyID());
		formatter.addStringField(Columns.NAME, dashboard.getName(), false);
		formatter.addStringField(Columns.CONTEXT, dashboard.getContext(), false);
		// Requires a non-null configuration string, otherwise getBytes throws a
		// NullPointerException before the row is written.
		formatter.addPreparedByteArrayField(Columns.CONFIGURATION, dashboard.getConfiguration().getBytes(StandardCharsets.UTF_8));
		formatter.addBooleanField("Deleted", dashboard.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, Dashboard object) throws SQLException, Exception {
	}

	public void markAsDeleted(AppContext ctx, String dashboardID) throws SQLException, Exception {
		// Before marking the dashboard as deleted, mark its Dashboard_User_Settings rows as deleted
		Hashtable<String, String> foreignKeyTable = new Hashtable<>();
		foreignKeyTable.put("Dashboard_ID", dashboardID);

		markAsDeletedByForeignKey(ctx, foreignKeyTable, "Dashboard_User_Settings", null, false);

		super.markAsDeleted(ctx, dashboardID, TABLENAME);
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected Dashboard makeItem() {
		return new Dashboard();
	}
}
