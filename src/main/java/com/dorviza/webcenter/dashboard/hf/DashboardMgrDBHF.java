/*
 * Loads, saves and deletes dashboards by building SELECT statements with the context's
 * SqlSelectFormatter and mapping each row through DashboardDBHF. A single dashboard is found
 * through a key whose column depends on its type. A user or company dashboard is found by its
 * owner ID, any other by its own ID, and with no usable key the query returns the unassigned,
 * unnamed dashboard. Global dashboards are named rows with neither owner and can be listed in
 * pages with a name filter. save looks up an existing row for the same key or name to choose
 * between update and insert.
 */
package com.dorviza.webcenter.dashboard.hf;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.exceptions.DashboardErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DashboardMgrDBHF extends BaseMgr {
	private static final Logger _logger = LogMgr.getLogger(DashboardMgrDBHF.class);

	private DashboardDBHF dashboardDB = new DashboardDBHF();

	/**
	 * Rows per page in the paged global listing; it is also used to work out whether more pages
	 * follow.
	 */
	private final static int PAGE_SIZE = 50;

	/**
	 * The key column is picked by type: USER matches User_ID, COMPANY matches Company_ID, and any
	 * other type matches ID only when the id has ID format. If no column applies, the query
	 * instead matches rows with no user, no company and no name. Only the first row is read, and
	 * null is returned when nothing matches.
	 */
	public Dashboard loadDashboard(AppContext ctx, Dashboard.Type type, String id) throws SQLException {
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DashboardDBHF.TABLENAME);

		String column = null;
		if (type == Dashboard.Type.USER) {
			column = DashboardDBHF.Columns.USER_ID;
		} else if (type == Dashboard.Type.COMPANY) {
			column = DashboardDBHF.Columns.COMPANY_ID;
		} else if (IdGenerator.isIDFormat(id)) {
			column = "ID";
		}
		if (column != null) {
			formatter.addIdWhereField(id, column, (short) 1);
		} else {
			// display unassigned dashboards
			formatter.addIdWhereField(null, DashboardDBHF.Columns.USER_ID, (short) 15);
			formatter.addIdWhereField(null, DashboardDBHF.Columns.COMPANY_ID, (short) 15);

			// exclude named (global) dashboards
			formatter.addIsNullWhereField(DashboardDBHF.Columns.NAME);
		}

		formatter.addNotDeletedWhereField();
		statementString = formatter.getStatement();
		_logger.log(Level.INFO, statementString);

		Dashboard dashboard = null;
		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)
		) {
			if (rs.next()) {
				dashboard = new Dashboard();
				dashboardDB.loadData(rs, dashboard);
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex; // not handled
		}
		return dashboard;
	}

	/**
	 * With loadConfig false only ID and Name are filled, which is all that save needs for its
	 * name-conflict checks; the first matching non-deleted row wins.
	 */
	public Dashboard loadDashboardByName(AppContext ctx, String name, boolean loadConfig) throws SQLException {
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DashboardDBHF.TABLENAME);
		formatter.addStringWhereField(name, DashboardDBHF.Columns.NAME);

		formatter.addNotDeletedWhereField();
		statementString = formatter.getStatement();
		_logger.log(Level.INFO, statementString);

		Dashboard dashboard = null;
		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)
		) {
			if (rs.next()) {
				dashboard = new Dashboard();
				if(loadConfig)
					dashboardDB.loadData(rs, dashboard);
				else {
					dashboard.setObjectID(JdbcUtility.getID(rs, "ID"));
					dashboard.setName(JdbcUtility.getString(rs, DashboardDBHF.Columns.NAME));
				}
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex; // not handled
		}
		return dashboard;
	}

	/**
	 * Unpaged form: page -1 and no filter or context preference, so every global dashboard is
	 * returned.
	 */
	public List<Dashboard> loadGlobalDashboards(AppContext ctx, boolean loadConfig) throws SQLException {
		return loadGlobalDashboards(ctx, loadConfig, null, -1, null).getLeft();
	}

	public Pair<List<Dashboard>, Boolean> loadGlobalDashboards(AppContext ctx, boolean loadConfig, String filter, int page, String[] preferredContext) throws SQLException {
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DashboardDBHF.TABLENAME);

		formatter.addResultField("ID");
		formatter.addResultField(DashboardDBHF.Columns.NAME);
		// A NULL Context is returned as the string 'none', so dashboards without a context still
		// get a non-null context value.
		formatter.addResultField(" CASE WHEN " + DashboardDBHF.Columns.CONTEXT + " IS NULL THEN 'none' ELSE " + DashboardDBHF.Columns.CONTEXT + " END AS " + DashboardDBHF.Columns.CONTEXT + " ");

		// The owner and configuration columns are selected only when full rows are mapped through
		// loadData.
		if(loadConfig) {
			formatter.addResultField(DashboardDBHF.Columns.COMPANY_ID);
			formatter.addResultField(DashboardDBHF.Columns.USER_ID);
			formatter.addResultField(DashboardDBHF.Columns.CONFIGURATION);
		}

		formatter.addIsNullWhereField(DashboardDBHF.Columns.USER_ID);
		formatter.addIsNullWhereField(DashboardDBHF.Columns.COMPANY_ID);
		formatter.addIsNotNullWhereField(DashboardDBHF.Columns.NAME);
		formatter.addNotDeletedWhereField();

		// A null, empty or "*" filter means no name filter.
		if(filter != null && !filter.equals("") && !filter.equals("*")) {
			formatter.addStringWhereField(filter, DashboardDBHF.Columns.NAME, (short) 10, (short) 4, 2, (short) -1);
		}

		// Each preferred context adds a CASE ordering term ahead of the plain Context and Name
		// ordering, so matching contexts take precedence.
		if(preferredContext != null)
			for(String context : preferredContext) {
				formatter.addOrderByCase(DashboardDBHF.Columns.CONTEXT, (short) 1, (short) -1, context);
			}
		formatter.addOrderByField(DashboardDBHF.Columns.CONTEXT);
		formatter.addOrderByField(DashboardDBHF.Columns.NAME);

		// A window count(1) over() places the total number of matching rows on every row of the
		// page; a negative page means the whole list is fetched unpaged.
		if(page >= 0) {
			formatter.addResultField(" count(1) over()", "totalItems");
			statementString = formatter.getPagedStatement(page, PAGE_SIZE);
		} else
			statementString = formatter.getStatement();

		_logger.log(Level.INFO, statementString);

		List<Dashboard> dashboards = new ArrayList<>();
		int totalCount = -1;
		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)
		) {
			while (rs.next()) {
				Dashboard dashboard = new Dashboard();

				// The total is identical on every row, so it is read once from the first row.
				if(page >= 0 && totalCount < 0)
					totalCount = rs.getInt("totalItems");

				if(!loadConfig) {
					dashboard.setObjectID(JdbcUtility.getID(rs, "ID"));
					dashboard.setName(JdbcUtility.getString(rs, DashboardDBHF.Columns.NAME));
					dashboard.setContext(JdbcUtility.getString(rs, DashboardDBHF.Columns.CONTEXT));
				} else {
					dashboardDB.loadData(rs, dashboard);
				}
				dashboards.add(dashboard);
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex; // not handled
		}
		// For example, with 120 rows in total, page 0 gives 50 < 120, so more follow, while page 2
		// gives 150 < 120, so none do. When unpaged or empty, totalCount stays -1 and the flag is
		// false.
		return new Pair<>(dashboards, (page + 1) * PAGE_SIZE < totalCount);
	}

	/**
	 * Returns at most one dashboard per type for the given user and optional company, keyed by
	 * Dashboard.getType().
	 */
	public Map<Dashboard.Type, Dashboard> loadDashboardsForUser(AppContext ctx, String userID, String companyID) throws SQLException {
		String statementString = "";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addIdWhereField(userID, DashboardDBHF.Columns.USER_ID, (short) 1, 2, (short) 0);
		// The company condition is added only when companyID has a value, so a user without a
		// company gets no company dashboard.
		if(StringUtils.checkForValue(companyID)) {
			formatter.addIdWhereField(companyID, DashboardDBHF.Columns.COMPANY_ID, (short) 1, 2, (short) 0);
		}
		formatter.addIdWhereField(null, DashboardDBHF.Columns.USER_ID, (short) 15, 1, (short) 1);
		formatter.addIsNullWhereField(DashboardDBHF.Columns.NAME, 1, (short) 0);
		formatter.addIdWhereField(null, DashboardDBHF.Columns.COMPANY_ID, (short) 15, 2, (short) 2);

		// The conditions built so far are captured as one parenthesized clause. The formatter is
		// then reset and reused for the full statement, where that clause sits as a single
		// condition next to the not-deleted filter.
		String whereClause = "(" + formatter.getWhereClause() + ")";
		formatter.clear();
		formatter.setView(DashboardDBHF.TABLENAME);
		formatter.addNotDeletedWhereField();
		formatter.addStatementWhereField(whereClause);
		statementString = formatter.getStatement();
		_logger.log(Level.INFO, statementString);

		Map<Dashboard.Type, Dashboard> dashboards = new HashMap<>();
		try (
				Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)
		) {
			while (rs.next()) {
				Dashboard dashboard = new Dashboard();
				dashboardDB.loadData(rs, dashboard);
				// If two rows have the same type, the later one overwrites the earlier in the map.
				dashboards.put(dashboard.getType(), dashboard);
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex; // not handled
		}
		return dashboards;
	}

	/**
	 * The key comes from the type: the user ID, the company ID, or the dashboard's own ID. If the
	 * key has ID format, the existing dashboard is looked up by that key. Otherwise a global
	 * dashboard is checked for a name clash, and a user or company dashboard falls back to the
	 * unassigned lookup in loadDashboard.
	 */
	public void save(AppContext ctx, Dashboard dashboard) throws SQLException, Exception {

		String id = null;
		if (dashboard.getType() == Dashboard.Type.USER) {
			id = dashboard.getUserID();
		} else if (dashboard.getType() == Dashboard.Type.COMPANY) {
			id = dashboard.getCompanyID();
		} else {
			id = dashboard.getObjectID();
		}
		Dashboard loadedDashboard = null;

		if(IdGenerator.isIDFormat(id)){//is updating existing dashboard
			if(dashboard.getType() == Dashboard.Type.GLOBAL) {
				Dashboard dashboarWithSameName = loadDashboardByName(ctx, dashboard.getName(), false);
				// A clash exists only when the name belongs to a different dashboard; renaming a
				// dashboard to its own name is allowed.
				if(dashboarWithSameName != null && !dashboarWithSameName.getObjectID().equals(id)){
					throw new WebCenterRemoteException(DashboardErrorTags.DASHBOARD_NAMECONFLICTEXCEPTION_TAG);
				}
				loadedDashboard = loadDashboard(ctx, dashboard.getType(), id);
			}
			else{
				loadedDashboard = loadDashboard(ctx, dashboard.getType(), id);
			}
		}
		else{ //is trying to save new dashboard
			if(dashboard.getType() == Dashboard.Type.GLOBAL){
				loadedDashboard = loadDashboardByName(ctx, dashboard.getName(), false);
				if(loadedDashboard != null) //must be new dashboard, but this name already exists, so return error
					throw new WebCenterRemoteException(DashboardErrorTags.DASHBOARD_NAMECONFLICTEXCEPTION_TAG);
			}
			else{//load possible dashboards with same user or company id
				loadedDashboard = loadDashboard(ctx, dashboard.getType(), id);
			}
		}

		// A found row lends its ID and is updated in place. Otherwise a fresh dashboard ID is
		// generated for the site and inserted, so repeated saves for one user or company keep a
		// single row.
		if (loadedDashboard != null) {
			dashboard.setObjectID(loadedDashboard.getObjectID());
			dashboardDB.update(ctx, dashboard);
		} else {
			id = ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID());
			dashboard.setObjectID(id);
			dashboardDB.insert(ctx, id, dashboard);
		}
	}

	/**
	 * The target is resolved with the same type rules as loadDashboard, so for USER and COMPANY
	 * the id is the owner's ID. Nothing happens when no dashboard matches.
	 */
	public void delete(AppContext ctx, Dashboard.Type type, String id) throws SQLException, Exception {
		Dashboard dashboard = loadDashboard(ctx, type, id);
		if (dashboard != null) {
			dashboardDB.markAsDeleted(ctx, dashboard.getObjectID());
		}
	}
}
