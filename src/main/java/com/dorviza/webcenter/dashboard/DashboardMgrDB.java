/*
 * Loads, saves and deletes dashboard rows in the "Dashboards" view. Each query method clears the
 * formatter taken from the context, adds view, where and order clauses, logs the SQL, runs it on
 * the context's connection and maps rows into Dashboard objects, through DashboardDB or by setting
 * a few fields directly. Dashboards are found by owner (User_ID for user dashboards, Company_ID
 * for company ones) or, for ownerless global ones, by ID or Name. save relies on loadDashboard and
 * loadDashboardByName to choose between update and insert and to reject duplicate global names.
 * SQL failures are logged with the failing statement and rethrown.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DashboardErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DashboardMgrDB extends BaseMgr {
    private static final Logger _logger = LogMgr.getLogger(DashboardMgrDB.class);

    private DashboardDB dashboardDB = new DashboardDB();
    /**
     * Rows per page in loadGlobalDashboards; it is also used to work out whether another page
     * follows.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Returns the first matching non-deleted row, or null when none matches. The id is matched
     * against User_ID for user dashboards and Company_ID for company ones; for any other type it
     * is matched against ID only when it has ID format.
     */
    public Dashboard loadDashboard(AppContext ctx, Dashboard.Type type, String id) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Dashboards");

        String column = null;
        if (type == Dashboard.Type.USER) {
            column = "User_ID";
        } else if (type == Dashboard.Type.COMPANY) {
            column = "Company_ID";
        } else if (IdGenerator.isIDFormat(id)){
            column = "ID";
        }
        if (column != null) {
            formatter.addIdWhereField(id, column, (short) 1);
        } else {
            // Fallback when no column applied, such as a non-owner type with an id not in ID
            // format: the query then adds User_ID and Company_ID conditions with a null id and
            // mode 15, and requires Name to be null, instead of matching the id.
            formatter.addIdWhereField(null, "User_ID", (short) 15);
            formatter.addIdWhereField(null, "Company_ID", (short) 15);
            formatter.addIsNullWhereField("Name");
        }
        formatter.addNotDeletedWhereField();

        statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);

        Dashboard dashboard = null;

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
            // Only the first row is read; any further matching rows are ignored.
            if (rs.next()) {
                dashboard = new Dashboard();
                dashboardDB.loadData(rs, dashboard);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return dashboard;
    }

    /**
     * With loadConfig false only ID and Name are set, which is enough for the name-conflict checks
     * in save. Returns null when no non-deleted row has this name.
     */
    public Dashboard loadDashboardByName(AppContext ctx, String name, boolean loadConfig) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Dashboards");
        formatter.addStringWhereField(name, "Name");
        formatter.addNotDeletedWhereField();

        statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);

        Dashboard dashboard = null;

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
            if (rs.next()) {
                dashboard = new Dashboard();
                if (loadConfig) {
                    dashboardDB.loadData(rs, dashboard);
                } else {
                    dashboard.setObjectID(JdbcUtility.getID(rs, "ID"));
                    dashboard.setName(JdbcUtility.getString(rs, "Name"));
                    dashboard.successfulUpdate();
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return dashboard;
    }

    /**
     * Unpaged form: page -1, no filter and no context preference; only the list is returned and
     * the more-pages flag is dropped.
     */
    public List<Dashboard> loadGlobalDashboards(AppContext ctx, boolean loadConfig) throws SQLException {
        return loadGlobalDashboards(ctx, loadConfig, null, -1, null, false).getLeft();
    }

    public Pair<List<Dashboard>, Boolean> loadGlobalDashboards(AppContext ctx, boolean loadConfig, String filter,
            int page, String[] preferredContext, boolean limitToPreferedContext) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Dashboards");
        formatter.addResultField("ID");
        formatter.addResultField("Deleted");
        formatter.addResultField("last_modified");
        formatter.addResultField("Name");
        // A null Context comes back as 'none', so rows without a context still carry a value to
        // read and sort on.
        formatter.addResultField(" CASE WHEN Context IS NULL THEN 'none' ELSE Context END AS Context ");
        if (loadConfig) {
            formatter.addResultField("Company_ID");
            formatter.addResultField("User_ID");
            formatter.addResultField("Configuration");
        }
        formatter.addIsNullWhereField("User_ID");
        formatter.addIsNullWhereField("Company_ID");
        formatter.addIsNotNullWhereField("Name");

        formatter.addNotDeletedWhereField();

        // An empty filter or "*" means no name filter.
        if (filter != null && !filter.equals("") && !filter.equals("*")) {
            formatter.addStringWhereField(filter, "Name", (short) 10, (short) 4);
        }

        // Without the limit flag, each preferred context adds an order-by case ahead of the
        // Context and Name ordering; with it, rows are restricted to those contexts instead.
        if (preferredContext != null && !limitToPreferedContext) {
            for (String context : preferredContext) {
                formatter.addOrderByCase("Context", (short) 1, (short) -1, context);
            }
        } else if (preferredContext != null && limitToPreferedContext) {
            formatter.addStringSetWhereField(Arrays.asList(preferredContext), "Context");
        }
        formatter.addOrderByField("Context");
        formatter.addOrderByField("Name");

        if (page >= 0) {
            // The window count(1) over() puts the total number of matching rows on every row
            // before paging, so one query gives both the page and the total.
            formatter.addResultField(" count(1) over()", "totalItems");
            statementString = formatter.getPagedStatement(page, PAGE_SIZE);
        } else {
            statementString = formatter.getStatement();
        }
        _logger.log(Level.INFO, statementString);

        List<Dashboard> dashboards = new ArrayList<>();

        int totalCount = -1;
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                Dashboard dashboard = new Dashboard();
                // The total is the same on each row, so it is read only from the first one.
                if (page >= 0 && totalCount < 0) {
                    totalCount = rs.getInt("totalItems");
                }
                if (!loadConfig) {
                    dashboard.setObjectID(JdbcUtility.getID(rs, "ID"));
                    dashboard.setName(JdbcUtility.getString(rs, "Name"));
                    dashboard.setContext(JdbcUtility.getString(rs, "Context"));
                } else {
                    dashboardDB.loadData(rs, dashboard);
                }
                dashboards.add(dashboard);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        // More pages follow when the rows up to this page are fewer than the total. With page 2
        // and 160 rows, 3*50=150<160 gives true; with page 3, 200<160 gives false. When unpaged,
        // or when a page is empty, totalCount stays -1 and the flag is false.
        return new Pair<List<Dashboard>, Boolean>(dashboards, (page + 1) * PAGE_SIZE < totalCount);
    }

    /**
     * Combines the user-id condition, the optional company-id condition and the null-owner and
     * null-Name conditions through the formatter's grouping and connector arguments. Rows are
     * keyed by their loaded type, so a later row of the same type replaces an earlier one.
     */
    public Map<Dashboard.Type, Dashboard> loadDashboardsForUser(AppContext ctx, String userID, String companyID) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Dashboards");

        formatter.addNotDeletedWhereField();

        formatter.addGroupingWhereField((short) 1, 1);
        formatter.addIdWhereField(userID, "User_ID", (short) 1, 2, (short) 0);
        // With no company id value, only the user condition is added inside the first group.
        if (StringUtils.checkForValue(companyID)) {
            formatter.addIdWhereField(companyID, "Company_ID", (short) 1, 2, (short) 0);
        }

        formatter.addIdWhereField(null, "User_ID", (short) 15, 1, (short) 1);
        formatter.addIsNullWhereField("Name", 1, (short) 0);

        formatter.addIdWhereField(null, "Company_ID", (short) 15, 2, (short) 2);
        formatter.addGroupingWhereField((short) 2, 1);

        statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);

        Map<Dashboard.Type, Dashboard> dashboards = new HashMap<>();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                Dashboard dashboard = new Dashboard();
                dashboardDB.loadData(rs, dashboard);
                dashboards.put(dashboard.getType(), dashboard);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return dashboards;
    }

    /**
     * The lookup key depends on type: the user id, the company id, or the dashboard's own object
     * id for other types. An existing row found through the load methods is updated; otherwise a
     * new site-scoped ID is generated and the dashboard is inserted.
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
                // Renaming a global dashboard must not collide with another one. For example,
                // saving global dashboard A as "Sales" while dashboard B is already named "Sales"
                // throws the name-conflict error, while re-saving A under its own name passes.
                Dashboard dashboarWithSameName = loadDashboardByName(ctx, dashboard.getName(), false);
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
            // A new global dashboard whose name already exists is rejected instead of overwriting
            // the existing one.
            if(dashboard.getType() == Dashboard.Type.GLOBAL){
                loadedDashboard = loadDashboardByName(ctx, dashboard.getName(), false);
                if(loadedDashboard != null) //must be new dashboard, but this name already exists, so return error
                    throw new WebCenterRemoteException(DashboardErrorTags.DASHBOARD_NAMECONFLICTEXCEPTION_TAG);
            }
            else{//load possible dashboards with same user or company id
                // For user and company types, loadDashboard matches on the owner column, so a
                // second save for the same owner updates the existing row instead of adding
                // another.
                loadedDashboard = loadDashboard(ctx, dashboard.getType(), id);
            }
        }

        if (loadedDashboard != null) {
            // The stored row's ID is copied over, because for owner-keyed dashboards the incoming
            // object id may not match, or may not be set.
            dashboard.setObjectID(loadedDashboard.getObjectID());
            dashboardDB.update(ctx, dashboard);
        } else {
            id = ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID());
            dashboard.setObjectID(id);
            dashboardDB.insert(ctx, id, dashboard);
        }
    }

    /**
     * Resolves the row by the same type and id rules as loadDashboard and marks it deleted by its
     * stored object ID; nothing happens when no row matches.
     */
    public void delete(AppContext ctx, Dashboard.Type type, String id) throws SQLException, Exception {
        Dashboard dashboard = loadDashboard(ctx, type , id);
        if (dashboard != null) {
            dashboardDB.markAsDeleted(ctx, dashboard.getObjectID());
        }
    }

    public Map<String, DashboardValidationInformation> getValidationInformation(
            AppContext ctx, List<String> dashboardIds,
            Map<String, String> dashboardConfigurations, SearchInformationProviderFactory searchPagesInfoCollection)
            throws SQLException, Exception {

        // Given a FetchHandler, returns a per-id loader. An id with a configuration in
        // dashboardConfigurations gets an in-memory Dashboard that is resolved at once from that
        // JSON and takes precedence over the stored row; any other id is fetched through
        // dashboardDB.load with the handler.
        Function<FetchHandler, Function<String, FetchResult<Dashboard>>> loadDashboardFactory = fh -> dashboardId -> {
            if (dashboardConfigurations != null && dashboardConfigurations.get(dashboardId) != null) {
                /*@formatter:off : better readability*/
                FetchResult<Dashboard> result = new FetchResult<>();
                Dashboard dashboard = new Dashboard();
                dashboard.setConfiguration(dashboardConfigurations.get(dashboardId));
                dashboard.setObjectID(dashboardId);
                // optString returns an empty name when "dashboardName" is absent, while a
                // configuration that is not valid JSON makes the JSONObject constructor throw.
                String dashboardName = new JSONObject(dashboardConfigurations.get(dashboardId))
                        .optString("dashboardName");
                dashboard.setName(dashboardName);
                result.resolve(dashboard);
                return result;
                /*@formatter:on*/
            }
            return dashboardDB.load(fh, ctx, dashboardId);
        };
        
        // The loader receives the factory and the ids, and produces the per-dashboard validation
        // results.
        DashboardValidationInformationLoader loader =
                new DashboardValidationInformationLoader(loadDashboardFactory, searchPagesInfoCollection, dashboardIds);

        return loader.getValidationInformation();
    }
}
