/*
 * Reads company data through the application's SQL select formatter and turns result rows into
 * Company, Location, Menu and User objects; it also has one update that rewrites menu references
 * on companies. Each query method clears the formatter taken from the AppContext, names a view or
 * table, adds result fields, where-clauses and ordering, then runs the generated text on a plain
 * Statement from the context's connection. Several methods fold result rows that repeat the same
 * company ID into one Company and append a location per row. Caller-supplied collections are
 * emptied and refilled in place. Failures are logged with the SQL text where one was built, then
 * rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager class for Company objects. Contains methods to manage collections of Company objects within the database.
 */
public class CompanyMgrDB extends BaseMgr {

    /**
     * Shared by every method of an instance; each entry names this class and the failing method,
     * and most entries also carry the SQL text that was being run.
     */
    private Logger _logger = Logger.getLogger(CompanyMgrDB.class.getName());

    // <editor-fold defaultstate="collapsed" desc="Public Methods for Company List Access">
    public void getCompanyList(
            AppContext appContext,
            Vector<Company> companyList,
            Vector<Criteria> filterList,
            boolean useOrFilter)
            throws SQLException, Exception {

        // Loads non-deleted companies from the company-location view, sorted by company name,
        // adding one Company per accepted row. Unlike getCompanyListWithLocations, it neither
        // groups rows by company ID nor attaches locations or menus, and it applies no
        // location-deleted condition.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try {
            // clear() comes first so that fields left on this formatter by an earlier use do not
            // carry over into this statement.
            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();

            formatter.clear();
            formatter.setView("company_list_with_locationsQ");
            setupResultFields(formatter);

            // A null or empty filter list adds no clause. When one is given, useOrFilter picks the
            // Filter(2) form over the default constructor, and either form appends its conditions
            // to the formatter.
            if ((filterList != null) && (filterList.size() > 0)) {
                Filter filter = null;
                if (useOrFilter) {
                    filter = new Filter(2);
                } else {
                    filter = new Filter();
                }

                filter.buildWhereClause(formatter, filterList);
            }

            // This condition is added after any filter clauses, so soft-deleted companies stay
            // excluded whatever the filters say.
            formatter.addBooleanWhereField(false, "C_Deleted");
            formatter.addOrderByField("C_CompanyName", (short) 4);
            statementString = formatter.getStatement();

            // Only the statement and the result set are closed by this method; the connection is
            // left open for the context that owns it.
            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            CompanyDB companyDB = new CompanyDB();
            Company company = null;

            // The caller's vector is emptied before any row is read, so after an exception it may
            // be empty or only partly filled.
            companyList.removeAllElements();
            while (rs.next()) {
                company = new Company();
                // Rows that loadDataFromView rejects are skipped. successfulUpdate is called on
                // each accepted Company before it is added.
                retval = companyDB.loadDataFromView(rs, company);
                if (retval) {
                    company.successfulUpdate();
                    companyList.addElement(company);
                }

            }

            // The finally block closes the result set again; JDBC defines closing an already
            // closed ResultSet as having no effect.
            rs.close();
        } catch (SQLException ex) {
            // Both catch blocks log the statement text and rethrow the same exception unchanged,
            // so callers see the original failure.
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyList", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyList", statementString, ex);
            throw ex;
        } finally {
            // Exceptions from closing are swallowed, so they cannot replace an exception already
            // on its way out of the method.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }

    }

    /**
     * Ordered by legal name, with no filters and no modified-since limit, through the
     * five-argument overload.
     */
    public void getCompanyListWithLocationsByLegalName(
            AppContext appContext,
            Vector<Company> companyList)
            throws SQLException, Exception {
        this.getCompanyListWithLocations(appContext, companyList, false, null, 0l);
    }

    /**
     * Ordered by company name, with no filters and no modified-since limit.
     */
    public void getCompanyListWithLocations(
            AppContext appContext,
            Vector<Company> companyList)
            throws SQLException, Exception {
        this.getCompanyListWithLocations(appContext, companyList, true, null, 0l);
    }

    /**
     * Ordered by company name, with the caller's filters and no modified-since limit.
     */
    public void getCompanyListWithLocations(
            AppContext appContext,
            Vector<Company> companyList,
            Vector<Criteria> filterList)
            throws SQLException, Exception {
        this.getCompanyListWithLocations(appContext, companyList, true, filterList, 0l);
    }

    /**
     * Runs a query over non-deleted Companies rows and returns the integer read from the first
     * column of the first row.
     */
    public int getTotalCompanies(AppContext appContext)
            throws SQLException, Exception {

        int totalCompanies = 0;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Companies");
            formatter.addResultField("ID", (short) 9);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Only the first row is read. When the query returns no row, the method returns 0.
            if (rs.next()) {
                totalCompanies = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getTotalCompanies", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getTotalCompanies", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }

        return totalCompanies;
    }

    /**
     * Loads companies with their locations and a menu, folding view rows into one Company per
     * company ID. isOrderByName sorts by company name, otherwise by legal name, and location name
     * comes next. filterList always uses the default Filter form. A null list adds nothing, but an
     * empty one still reaches buildWhereClause. modifiedSinceLong limits the result by
     * C_Last_Modified only when it is positive.
     */
    public void getCompanyListWithLocations(
            AppContext appContext,
            Vector<Company> companyList,
            boolean isOrderByName,
            Vector<Criteria> filterList,
            long modifiedSinceLong)
            throws SQLException, Exception {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("company_list_with_locationsQ");
            setupResultFields(formatter);

            // Rows whose company or location is flagged deleted are excluded before the caller's
            // filters are applied.
            formatter.addBooleanWhereField(false, "C_Deleted");
            formatter.addBooleanWhereField(false, "L_Deleted");

            if (filterList != null) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }

            // The value is milliseconds since the epoch, which is what java.sql.Timestamp takes.
            // Zero or a negative value disables the condition.
            if (modifiedSinceLong > 0l) {
                formatter.addTimestampWhereField(new Timestamp(modifiedSinceLong), "C_Last_Modified", (short) 3);
            }

            if (isOrderByName) {
                formatter.addOrderByField("C_CompanyName", (short) 4);
            } else {
                formatter.addOrderByField("C_LegalName", (short) 4);
            }
            // The grouping loop below starts a new Company whenever the ID changes. It therefore
            // relies on each company's rows arriving next to each other, which the primary sort on
            // a company column is meant to keep. The secondary sort orders locations within a
            // company.
            formatter.addOrderByField("L_LocationName", (short) 4);
            statementString = formatter.getStatement();

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            CompanyDB companyDB = new CompanyDB();
            Company company = null;
            Location location = null;
            LocationDB locationDB = new LocationDB();
            Menu menu = null;
            MenuDB menuDB = new MenuDB();
            // prevId holds the ID of the company being filled. It moves forward only when a row's
            // company loads successfully.
            String prevId = "";
            String nextId = "";

            companyList.removeAllElements();
            while (rs.next()) {
                nextId = JdbcUtility.getID(rs, "C_Id");
                // The comparison ignores case. For example, rows with IDs A, A, B give two Company
                // objects: A with two locations and B with one.
                if (0 != nextId.compareToIgnoreCase(prevId)) {
                    company = new Company();
                    retval = companyDB.loadDataFromView(rs, company);
                    if (retval) {
                        company.successfulUpdate();
                        companyList.addElement(company);
                        prevId = nextId;
                    }
                }

                // Every row adds one Location to the current company, including the row that
                // started it. The location's own load result is not checked; retval from the last
                // company load decides.
                location = new Location();
                locationDB.loadDataFromView(rs, location);
                if (retval) {
                    location.successfulUpdate();
                    company.getLocationList().addElement(location);
                }

                // Each row sets the company's menu again, so the company keeps the menu from its
                // last row.
                menu = new Menu();
                menuDB.loadDataFromView(rs, menu);
                if (retval) {
                    menu.successfulUpdate();
                    company.setMenu(menu);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyListWithLocations", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getCompanyListWithLocations", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }
    }

    public void findCompanyByName(
            AppContext appContext,
            Vector<Company> companyList,
            Vector<Criteria> filterList)
            throws SQLException, Exception {
        // Defaults to ordering by company name.
        this.findCompanyByName(appContext, companyList, filterList, true);
    }

    public void findCompanyByLegalName(
            AppContext appContext,
            Vector<Company> companyList,
            Vector<Criteria> filterList)
            throws SQLException, Exception {
        // Same search, with the result ordered by legal name first.
        this.findCompanyByName(appContext, companyList, filterList, false);
    }

    /**
     * Builds two queries over the same view and joins them with UNION. The first uses filterList
     * element 0 and the second uses element 1, so a row matches if either criterion holds.
     * filterList needs at least two elements, or elementAt throws; later elements are ignored. The
     * rows are then folded into companies as in getCompanyListWithLocations.
     */
    public void findCompanyByName(
            AppContext appContext,
            Vector<Company> companyList,
            Vector<Criteria> filterList,
            boolean isOrderByName)
            throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        // One default Filter serves both halves; each call only appends its conditions to whatever
        // the formatter currently holds.
        Filter filter = new Filter();
        Vector<Criteria> nameFilter = new Vector<Criteria>();
        nameFilter.addElement(filterList.elementAt(0));
        Vector<Criteria> legalNameFilter = new Vector<Criteria>();
        legalNameFilter.addElement(filterList.elementAt(1));

        try {
            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("company_list_with_locationsQ");
            setupResultFields(formatter);
            filter.buildWhereClause(formatter, nameFilter);
            formatter.addBooleanWhereField(false, "C_Deleted");
            formatter.addBooleanWhereField(false, "L_Deleted");
            // The first half's text is captured here because the formatter is cleared and reused
            // to build the second half.
            statementString = formatter.getStatement();

            formatter.clear();
            formatter.setView("company_list_with_locationsQ");
            setupResultFields(formatter);
            filter.buildWhereClause(formatter, legalNameFilter);
            formatter.addBooleanWhereField(false, "C_Deleted");
            formatter.addBooleanWhereField(false, "L_Deleted");
            // Positional ORDER BY applies to the whole UNION result. The positions follow
            // setupResultFields: 1 is C_CompanyName, 2 is L_LocationName and 3 is C_LegalName. So
            // "3, 1, 2" sorts by legal name, then company name, then location name.
            if (isOrderByName) {
                formatter.addOrderByField("1, 2");
            } else {
                formatter.addOrderByField("3, 1, 2");
            }
            // UNION, as opposed to UNION ALL, removes duplicate rows, so a row matching both
            // criteria comes back once.
            statementString += " UNION " + formatter.getStatement();

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            CompanyDB companyDB = new CompanyDB();
            MenuDB menuDB = new MenuDB();
            Company company = null;
            Location location = null;
            LocationDB locationDB = new LocationDB();
            Menu menu = null;

            String prevId = "";
            String nextId = "";

            // The same case-insensitive grouping as getCompanyListWithLocations: one Company per
            // run of equal C_Id values, one location per row, and the last row's menu.
            companyList.removeAllElements();
            while (rs.next()) {
                nextId = JdbcUtility.getID(rs, "C_Id");
                if (0 != nextId.compareToIgnoreCase(prevId)) {
                    company = new Company();
                    retval = companyDB.loadDataFromView(rs, company);
                    if (retval) {
                        company.successfulUpdate();
                        companyList.addElement(company);
                        prevId = nextId;
                    }
                }

                location = new Location();
                locationDB.loadDataFromView(rs, location);
                if (retval) {
                    location.successfulUpdate();
                    company.getLocationList().addElement(location);
                }

                menu = new Menu();
                menuDB.loadDataFromView(rs, menu);
                if (retval) {
                    menu.successfulUpdate();
                    company.setMenu(menu);
                }
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByName", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByName", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }

    }

    /**
     * Fills companyList with the object IDs, not the Company objects, of non-deleted companies
     * whose Menu_ID matches, ordered by CompanyName. It returns true once every row has been read.
     * Errors are thrown rather than reported as false.
     */
    public boolean findCompanyByMenuID(
            AppContext appContext,
            Vector<String> companyList,
            String menuID)
            throws SQLException, Exception {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try {
            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
            formatter.clear();

            CompanyDB companyDB = new CompanyDB();
            formatter.setView("Companies");
            // Uses CompanyDB's field list for the Companies table, which matches the loadData call
            // below that reads table rows rather than view rows.
            companyDB.setupResultFields(formatter);

            formatter.addStringWhereField(menuID, "Menu_ID", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("CompanyName");
            statementString = formatter.getStatement();

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            Company company = new Company();

            companyList.removeAllElements();
            while (rs.next()) {
                company = new Company();
                if (true == companyDB.loadData(rs, company)) {
                    companyList.addElement(company.getObjectID());
                }
            }

            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByMenuID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "findCompanyByMenuID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }
        return retval;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Internal Utility Methods">
    protected void setupResultFields(SqlSelectFormatter formatter) {
        // Define fields to be pulled out of the result set
        formatter.addResultField("C_CompanyName", (short) 4);
        // Result-field order matters, because findCompanyByName sorts by column position and
        // expects columns 1, 2 and 3 to be company name, location name and legal name. Adding or
        // moving fields ahead of C_LegalName changes those sorts. C_CompanyName is added twice,
        // first with a short argument and again plainly.
        formatter.addResultField("L_LocationName");
        formatter.addResultField("C_LegalName");
        formatter.addResultField("C_Id");
        formatter.addResultField("C_Deleted");
        formatter.addResultField("C_Last_Modified");
        formatter.addResultField("C_CompanyName");
        formatter.addResultField("C_Menu_ID");
        formatter.addResultField("M_Id");
        formatter.addResultField("M_Deleted");
        formatter.addResultField("M_Last_Modified");
        formatter.addResultField("M_Menu_Name");
        formatter.addResultField("M_Menu_Description");
        formatter.addResultField("L_LocationShortName");
        formatter.addResultField("L_Id");
        formatter.addResultField("L_Deleted");
        formatter.addResultField("L_Last_Modified");
        formatter.addResultField("L_Addr1");
        formatter.addResultField("L_Addr2");
        formatter.addResultField("L_City");
        formatter.addResultField("L_Country");
        formatter.addResultField("L_Fax");
        formatter.addResultField("L_Phone");
        formatter.addResultField("L_Zip");
        formatter.addResultField("L_LocationState");
        formatter.addResultField("L_Company_ID");
    }

    /**
     * Returns one LocationView per distinct location of the given company, each holding the users
     * found at that location. Filters are always combined through the Filter(2) form. Only the
     * first row's company data is loaded, and every LocationView shares that one Company.
     * Locations appear in the order they first occur in the result, and no rows gives an empty
     * list.
     */
    public List<LocationView> getAssociatedLocationsWithUsers(AppContext appContext, String companyId, Vector<Criteria> filterList, boolean activeUsersOnly, boolean shouldOrder) throws SQLException {
        Company company = null;
        CompanyDB companyDB = new CompanyDB();
        LocationDB locationDB = new LocationDB();
        UserDB userDB = new UserDB();
        List<LocationView> locationViews = new ArrayList<>();
        // Maps location ID to its index in locationViews, so a location's rows need not be
        // adjacent. For example, rows for L1, L2, L1 give two views, with L1 holding two users.
        Map<String, Integer> locationIndexMap = new HashMap<>();

        // The statement is built before the try block, so a failure while building it is not
        // logged here.
        String statement = getAssociatedStatement(appContext, companyId, filterList, false, true, activeUsersOnly, shouldOrder);
        try{
            try (Statement s = appContext.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(statement)) {
                while (rs.next()) {
                    if (company == null) {
                        company = new Company();
                        companyDB.loadDataFromView(rs, company);
                    }
                    
                    String locationId = JdbcUtility.getString(rs, "L_Id");
                    Integer locIndex = locationIndexMap.get(locationId);
                    LocationView locView = null;

                    if (locIndex == null) {
                        locView = new LocationView();
                        Location location = new Location();
                        locationDB.loadDataFromView(rs, location);
                        locView.setLocation(location);
                        locView.setCompany(company);

                        locationIndexMap.put(locationId, locationViews.size());
                        locationViews.add(locView);
                    } else {
                        locView = locationViews.get(locIndex);
                    }

                    // Every row adds a user to its location's view; nothing removes repeats.
                    User user = new User();
                    userDB.loadDataFromView(rs, user);
                    locView.addMember(user);
                }
            }
        }catch (SQLException e){
            _logger.log(Level.SEVERE, "CompanyMgrDB:getAssociatedLocationsWithUsers", e);
            throw e;
        }
        return locationViews;
    }

    /**
     * Builds the SQL for the company_userQ view, limited to one company ID and to non-deleted
     * companies and locations. onlyUserInfo adds UserDB's user result fields; otherwise no result
     * fields are added here. orderByAllFields puts company name, location name, last name and
     * first name ahead of the user-name order that is always present.
     */
    private String getAssociatedStatement(AppContext appContext, String companyId, Vector<Criteria> filterList, boolean onlyUserInfo, boolean useOrFilter, boolean activeUsersOnly, boolean orderByAllFields){

        SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("company_userQ");
        if (onlyUserInfo) {
            UserDB.setupViewResultFields(formatter, true);
        }
        formatter.addIdWhereField(companyId, "C_Id", (short) 1);

        formatter.addBooleanWhereField(false, "C_Deleted");
        formatter.addBooleanWhereField(false, "L_Deleted");

        if (orderByAllFields){
            formatter.addOrderByField("C_CompanyName");
            formatter.addOrderByField("L_LocationName");
            formatter.addOrderByField("U_LastName");
            formatter.addOrderByField("U_FirstName");
        }
        formatter.addOrderByField("U_UserName");

        // A null or empty filter list adds nothing; useOrFilter picks the Filter(2) form.
        if ((filterList != null) && (filterList.size() > 0)) {
            Filter filter = null;
            if (useOrFilter) {
                filter = new Filter(2);
            } else {
                filter = new Filter();
            }

            filter.buildWhereClause(formatter, filterList);
        }

        // The row must satisfy the database function webcenter.is_user_active applied to
        // U_Active_Until.
        if (activeUsersOnly) {
            formatter.addBooleanWhereField(true, "webcenter.is_user_active(U_Active_Until)");
        }

        return formatter.getStatement();
    }

    /**
     * Returns one UserView per result row, ordered by user name only. Location and Company objects
     * are cached by ID, so users at the same location share one Location instance, and all users
     * share one Company per company ID.
     */
    public List<UserView> getAssociatedUsersListWithCompanyData(AppContext appContext, String companyId, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
            throws SQLException {
        List<UserView> userViews;
        
        String statement = getAssociatedStatement(appContext, companyId, filterList, false, useOrFilter, activeUsersOnly, false);
        try (Statement s = appContext.getConnection().createStatement();
                ResultSet rs = s.executeQuery(statement);) {

            userViews = new ArrayList<>();
            // Caches keyed by ID; later rows for a cached location or company reuse the objects
            // loaded from its first row.
            Map<String, Location> locationMap = new HashMap<>();
            Map<String, Company> companyMap = new HashMap<>();
            LocationDB locationDB = new LocationDB();
            CompanyDB companyDB = new CompanyDB();
            UserDB userDB = new UserDB();

            while (rs.next()) {
                // retrieve location
                String locationID = JdbcUtility.getID(rs, "L_Id");
                Location location = locationMap.get(locationID);
                if (location == null) {
                    location = new Location();
                    locationDB.loadDataFromView(rs, location);
                    locationMap.put(locationID, location);
                }

                // retrieve company
                String companyID = JdbcUtility.getID(rs, "C_Id");
                Company company = companyMap.get(companyID);
                if (company == null) {
                    company = new Company();
                    companyDB.loadDataFromView(rs, company);
                    companyMap.put(companyID, company);
                }

                // retrieve user
                User user = new User();
                userDB.loadDataFromView(rs, user);

                // A new LocationView is made for each user, unlike
                // getAssociatedLocationsWithUsers, which shares one view per location.
                LocationView locationView = new LocationView();
                locationView.setCompany(company);
                locationView.setLocation(location);

                UserView userView = new UserView();
                userView.setUser(user);
                userView.setLocationView(locationView);

                userViews.add(userView);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "CompanyMgrDB:getAssociatedUsersListWithCompanyData", ex);
            throw ex;
        }
        return userViews;
    }

    /**
     * Fills userList with users from the view, selecting user fields only. The return value is the
     * load result of the last row read, so it is false when there are no rows.
     */
    public boolean getAssociatedUsersList(AppContext appContext, String companyId, Vector<User> userList, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
            throws SQLException, Exception {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try {
            statementString = getAssociatedStatement(appContext, companyId, filterList, true, useOrFilter, activeUsersOnly, false);

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            UserDB userDB = new UserDB();
            User user = new User();

            // The vector is emptied before reading, as in the other list loaders.
            userList.removeAllElements();
            while (rs.next()) {
                user = new User();
                retval = userDB.loadDataFromView(rs, user);
                if (retval) {
                    user.successfulUpdate();
                    userList.addElement(user);
                }
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }
        return retval;
    }

    /**
     * Loads the companies whose IDs are in companyIdList. Without locations, it reads the
     * Companies table and adds one Company per accepted row. With locations, it reads the
     * company-location view, keeps one Company per ID and attaches each row's location. No
     * company-deleted condition is added. It returns true once all rows are read.
     */
    public boolean loadSpecifiedCompanyList(
            AppContext appContext,
            List<String> companyIdList,
            List<Company> companyList,
            boolean includeLocations)
            throws SQLException, Exception {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try {
            CompanyDB companyDB = new CompanyDB();
            LocationDB locationDB = new LocationDB();

            SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
            formatter.clear();

            // The view and the table name their columns differently (C_ prefix versus plain), so
            // each field name below is chosen by the same flag.
            formatter.setView(includeLocations ? "company_list_with_locationsQ" : "Companies");
            if (includeLocations) {
                setupResultFields(formatter);
            } else {
                companyDB.setupResultFields(formatter);
            }

            formatter.addIdSetWhereField(companyIdList, includeLocations ? "C_Id" : "ID");
            formatter.addOrderByField(includeLocations ? "C_CompanyName" : "CompanyName", (short) 4);
            if (includeLocations) {
                formatter.addBooleanWhereField(false, "L_Deleted");
            }

            statementString = formatter.getStatement();

            s = appContext.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            Company company = null;

            companyList.clear();

            // Records IDs already added, sized to the requested ID count.
            Set<String> loadedCompanies = new HashSet<String>(companyIdList.size());
            while (rs.next()) {
                company = new Company();
                if (!includeLocations) {
                    if (companyDB.loadData(rs, company)) {
                        companyList.add(company);
                    }
                } else if (companyDB.loadDataFromView(rs, company)) {
                    company.successfulUpdate();

                    String curCompanyID = company.getObjectID();

                    // Membership is checked by set rather than by comparing with the previous row,
                    // so a company's rows need not be adjacent. For example, rows (C1, L1), (C2,
                    // L2), (C1, L3) give C1 with L1 and L3. On a repeat, the freshly loaded
                    // Company is dropped and the one already in the list receives the location.
                    if (!loadedCompanies.contains(curCompanyID)) {
                        companyList.add(company);
                        loadedCompanies.add(curCompanyID);
                    } else {
                        company = BaseObject.getObjectByID(companyList, curCompanyID);
                        if (company == null) {
                            // Should never get here
                            continue;
                        }
                    }

                    // Unlike the other grouping loops, a location is added only when its own load
                    // succeeds.
                    Location location = new Location();
                    if (locationDB.loadDataFromView(rs, location)) {
                        location.successfulUpdate();
                        company.getLocationList().addElement(location);
                    }

                }
            }

            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "loadSpecifiedCompanyList", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "loadSpecifiedCompanyList", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }
        return retval;
    }

    // </editor-fold>
    public void replaceCompanyMenuIDValues(AppContext appContext, String newMenuID, String oldMenuID) throws SQLException, Exception {
        // Sets Menu_ID to newMenuID on every Companies row whose Menu_ID equals oldMenuID, and
        // adds last_modified to the SET list, all in one UPDATE. No Deleted condition is added,
        // and the number of changed rows is not returned.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlUpdateFormatter formatter = appContext.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("Companies");
            formatter.addTimestampField("last_modified");
            formatter.addStringField("Menu_ID", newMenuID, true);
            // The where-field matches the old value while the SET field writes the new one; both
            // name the same column.
            formatter.addStringWhereField(oldMenuID, "Menu_ID", (short) 1, (short) -1);

            statementString = formatter.getUpdateStatement();

            s = appContext.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "replaceCompanyMenuIDValues", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CompanyMgrDB", "replaceCompanyMenuIDValues", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqlex) {
            }
        }
    }

    /**
     * Passes maxAge and running through unchanged to the inherited cleanup, naming the Companies
     * table and a CompanyDB for it.
     */
    public static void cleanup(AppContext appContext, int maxAge, AtomicBoolean running) throws SQLException, Exception {
        cleanup(appContext, maxAge, running, "Companies", new CompanyDB());
    }
    
	/**
	 * Returns the ID of the company that UserDB.loadUserLocation fills for the given user. It
	 * returns null when that call returns false or the company is not marked loaded. The extra
	 * User and Location arguments are throwaway holders.
	 */
	public String getCompanyIDForUser(AppContext appContext, String userID) throws SQLException, Exception {
		String result = null;
		UserDB userDB = new UserDB();
		Company userCompany = new Company();
		
		if ( userDB.loadUserLocation(appContext, userID, new User(), new Location(), userCompany, new User()) ) {
			// isLoaded decides whether the filled Company holds real data.
			if ( userCompany != null && userCompany.isLoaded() ) {
				result = userCompany.getObjectID();
			}
		}
		
		return result;
	}
    
}
