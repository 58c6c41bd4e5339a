/*
 * Maps Dashboard objects to and from the Dashboards table on top of the shared BaseObjectDB
 * insert, load, update and delete routines. When a row is read, loadData lets the base class fill
 * the common fields and then reads the owner IDs, name, context and the UTF-8 Configuration bytes.
 * The configuration JSON goes through DashboardMigrationHF, so the Dashboard receives the migrated
 * form. setupData writes the same columns back, and markAsDeleted marks the dependent
 * user-settings rows before the dashboard row itself.
 */
package com.dorviza.webcenter.dashboard.hf;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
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

public class DashboardDBHF extends BaseObjectDB {

    private static final Logger _logger = LogMgr.getLogger(DashboardDBHF.class);
    public static final String TABLENAME = "Dashboards";

    /**
     * Column names shared with DashboardMgrDBHF, which builds its own queries against this table.
     */
    public class Columns {
        public static final String CONFIGURATION = "Configuration";
        public static final String USER_ID = "User_ID";
        public static final String COMPANY_ID = "Company_ID";
        public static final String NAME = "Name";
        public static final String CONTEXT = "Context";
    }

    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Dashboard columns are read only when the base load reports success; otherwise false is
     * returned untouched. A JSON parse failure is logged and rethrown as SQLException, so callers
     * deal with a single exception type. The casts require the BaseObject to be a Dashboard.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject dashboard) throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, dashboard);
        if (retval) {
            try {
                ((Dashboard) dashboard).setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
                ((Dashboard) dashboard).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));

                // The bytes are decoded as UTF-8, matching the encoding used in setupData; text
                // that is not a JSON object makes the JSONObject constructor throw JSONException.
                String configurationStr = new String(JdbcUtility.getBytes(rs, Columns.CONFIGURATION), StandardCharsets.UTF_8);
                JSONObject configurationJSON = new JSONObject(configurationStr);

                // Migration runs before the value is stored on the Dashboard, so callers only ever
                // see the migrated configuration; the row itself is not rewritten here.
                JSONObject migratedJSON = DashboardMigrationHF.migrateDashboardJSON(configurationJSON);
                ((Dashboard) dashboard).setConfiguration(migratedJSON.toString());

                ((Dashboard) dashboard).setName(JdbcUtility.getString(rs, Columns.NAME));
                ((Dashboard) dashboard).setContext(JdbcUtility.getString(rs, Columns.CONTEXT));

                dashboard.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage());
                throw ex;
            } catch (JSONException ex) {
                _logger.log(Level.SEVERE, ex.getMessage());
                throw new SQLException(ex.getMessage());
            }
        }
        return retval;
    }

    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // set-up basic database fields
        formatter.addIdField(Columns.USER_ID, ((Dashboard) object).getUserID());
        formatter.addIdField(Columns.COMPANY_ID, ((Dashboard) object).getCompanyID());

        formatter.addStringField(Columns.NAME, ((Dashboard) object).getName(), false);
        formatter.addStringField(Columns.CONTEXT, ((Dashboard) object).getContext(), false);
        // The configuration string is stored as UTF-8 bytes so that loadData can decode it
        // symmetrically; a null configuration fails here with a NullPointerException.
        formatter.addPreparedByteArrayField(Columns.CONFIGURATION, ((Dashboard) object).getConfiguration().getBytes(StandardCharsets.UTF_8));
    }

	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
		
	/**
	 * User settings that reference this dashboard through Dashboard_ID are marked deleted first,
	 * then the dashboard row, so no live settings point at a deleted dashboard.
	 */
	public void markAsDeleted( AppContext ctx, String dashboardID) throws SQLException, Exception{
		Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
		foreignKeyTable.put("Dashboard_ID", dashboardID);
		markAsDeletedByForeignKey(ctx, foreignKeyTable, "Dashboard_User_Settings", null, false);

		super.markAsDeleted(ctx, dashboardID, TABLENAME);
    }

}
