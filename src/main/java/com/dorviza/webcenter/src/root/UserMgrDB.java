/*
 * Reads and updates user records by building SQL with the context's SqlSelectFormatter and
 * SqlUpdateFormatter and running the resulting text on statements from the context's connection.
 * Each query method clears the formatter, sets the view, joins, conditions and ordering, executes,
 * and turns rows into User, Location, Company, Group and UserView objects through UserDB,
 * LocationDB, CompanyDB and GroupDB. Role membership is either queried through UserRoleMgrDB or
 * rebuilt from flag columns of a resolved-roles view. Methods that need two statements build and
 * capture the first statement's text before clearing the formatter for the second. The convenience
 * overloads fill caller-supplied collections and funnel into a few full-argument methods, and the
 * write paths reassign projects between managers and force password expiry.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.PagedResultWrapper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserMgrDB extends BaseMgr {

    /**
     * Shared by the catch blocks that log a failed statement at SEVERE before rethrowing it to the
     * caller.
     */
    private static final Logger log = LogMgr.getLogger(UserMgrDB.class);


    /**
     * Passes sortingOrder 1, which matches no case in constructLoadListOfUsersQuery and so falls
     * to the default ordering by UserName.
     */
    public boolean loadListOfUsers(AppContext ctx, Vector<User> userList, Vector<Criteria> filterList)
            throws SQLException, Exception {
        return loadListOfUsers(ctx, userList, filterList, 1);
    }

    /**
     * Uses an AND-style Filter and includes inactive users, because both trailing flags are passed
     * as false.
     */
    public boolean loadListOfUsers(AppContext ctx, Vector<User> userList, Vector<Criteria> filterList,
                                   int sortingOrder) throws SQLException, Exception {
        return loadListOfUsers(ctx, userList, filterList, sortingOrder, false, false);
    }

    public boolean loadListOfUsers(AppContext ctx, Vector<User> userList, Vector<Criteria> filterList,
                                   int sortingOrder, boolean useOrFilter, boolean activeUsersOnly)
            throws SQLException, Exception {
        // False maps to ALL, not INACTIVE, so this overload can never request only inactive users.
        UserListType listType = activeUsersOnly ? UserListType.ACTIVE : UserListType.ALL;

        // Passes -1 as maxCount, which is handed unchanged to specifyResultCountLimit.
        return loadListOfUsers(ctx, userList, filterList, sortingOrder, useOrFilter, listType, -1);
    }

    /**
     * Selects the Active_Until condition in constructLoadListOfUsersQuery: ACTIVE and INACTIVE add
     * opposite tests, while ALL adds none. A null value also adds none, because both equals checks
     * are made on the constants and return false for null.
     */
    public enum UserListType {
        ACTIVE,
        INACTIVE,
        ALL
    }

    /**
     * Builds the SELECT text shared by loadListOfUsers and loadListOfUsersWithCompanyData and
     * returns it without running it. Conditions are added in a fixed sequence: caller filter,
     * deletion and registration flags, activity test, row limit, then one ordering field chosen by
     * sortingOrder.
     */
    private String constructLoadListOfUsersQuery(AppContext ctx, boolean includeCompanyData, UserListType listType,
                                                 List<Criteria> filterList, boolean useOrFilter,
                                                 int sortingOrder, int maxCount) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may still hold a previous build, so clearing it
        // first keeps earlier fields, joins or conditions out of this statement.
        formatter.clear();
        formatter.setView("Users");
        formatter.addResultField("Users.*");

        // Joins Locations on the user's Location_Id and then Companies on that location's
        // Company_ID, so the Companies join depends on the Locations join being added first.
        if (includeCompanyData) {
            formatter.addJoin("Locations", "Locations", "Locations.ID", "Users.Location_Id",
                    (short) 1);
            formatter.addJoin("Companies", "Companies", "Companies.ID", "Locations.Company_ID",
                    (short) 1);

            // Aliases with C_ and L_ prefixes keep these ID and name columns apart from the
            // Users.* columns, since Users, Locations and Companies all have an ID column;
            // loadListOfUsersWithCompanyData reads the rows back by exactly these aliases.
            formatter.addResultField("Companies.ID", "C_Id");
            formatter.addResultField("CompanyName", "C_CompanyName");
            formatter.addResultField("LegalName", "C_LegalName");

            formatter.addResultField("Locations.ID", "L_Id");
            formatter.addResultField("LocationName", "L_LocationName");
            formatter.addResultField("LocationShortName", "L_LocationShortName");
        }

        // A null or empty filter list adds no filter conditions, leaving only the fixed conditions
        // below.
        if (filterList != null && filterList.size() > 0) {
            Filter filter = null;
            // Filter(2) is built when useOrFilter is true and the no-argument Filter otherwise;
            // both write their conditions into the same formatter.
            if (useOrFilter) {
                filter = new Filter(2);
            } else {
                filter = new Filter();
            }

            filter.buildWhereClause(formatter, filterList);
        }

        // These two conditions are always added, so deleted and unregistered users never appear
        // here; unregistered users are read by loadListOfUnregisteredUsers instead.
        formatter.addBooleanWhereField(false, "Users.Deleted");
        formatter.addBooleanWhereField(true, "Users.Registered_User");

        // The CASE yields 1 when Active_Until is null or later than now. A user whose Active_Until
        // is yesterday yields 0, so that user is returned only for INACTIVE (or ALL), and a user
        // with no Active_Until is always treated as active.
        if (UserListType.ACTIVE.equals(listType)) {
            formatter.addBooleanWhereField(true, "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");

        } else if (UserListType.INACTIVE.equals(listType)) {
            formatter.addBooleanWhereField(false, "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
        }

        // maxCount is forwarded unchanged; the loadListOfUsers overloads pass -1.
        formatter.specifyResultCountLimit(maxCount);

        // Case 2 orders by UserName and case 4 by LastName, each with an extra (short) 1 argument;
        // case 3 orders by LastName without it. Every other value, including 1, orders by
        // UserName.
        switch (sortingOrder) {
            case 2:
                formatter.addOrderByField("UserName", (short) 4, (short) 1);
                break;

            case 3:
                formatter.addOrderByField("LastName", (short) 4);
                break;

            case 4:
                formatter.addOrderByField("LastName", (short) 4, (short) 1);
                break;

            default:
                formatter.addOrderByField("UserName", (short) 4);
                break;
        }

        return formatter.getStatement();
    }

    /**
     * Returns one UserView per user row, each with a LocationView holding the joined Location and
     * Company. The filter list is always combined with Filter(2), whatever the caller needs.
     */
    public List<UserView> loadListOfUsersWithCompanyData(AppContext ctx, UserListType userListType,
            List<Criteria> filterList, int sortingOrder, int maxCount) throws SQLException {

        // useOrFilter is fixed to true here, unlike loadListOfUsers, where the caller chooses.
        String query = constructLoadListOfUsersQuery(ctx, true, userListType, filterList, true, sortingOrder,
                maxCount);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            List<UserView> data = new ArrayList<>();

            // One UserDB instance reads every row, so the loop creates only the per-row domain
            // objects.
            UserDB userDB = new UserDB();
            while (rs.next()) {
                UserView userView = new UserView();
                User user = new User();
                userDB.loadData(rs, user);

                // A Location and a Company are built for every row from the aliased L_ and C_
                // columns, even when those columns come back empty for a user.
                Location loc = new Location();
                loc.setObjectID(JdbcUtility.getID(rs, "L_Id"));
                loc.setName(JdbcUtility.getString(rs, "L_LocationName"));
                loc.setShortName(JdbcUtility.getString(rs, "L_LocationShortName"));
                // Marks the freshly read objects as saved, the same step the other loaders take
                // after reading a row.
                loc.successfulUpdate();

                Company comp = new Company();
                comp.setObjectID(JdbcUtility.getID(rs, "C_Id"));
                comp.setName(JdbcUtility.getString(rs, "C_CompanyName"));
                comp.setLegalName(JdbcUtility.getString(rs, "C_LegalName"));
                comp.successfulUpdate();

                // The user, location and company of one row are wrapped together, so each UserView
                // carries its own Location and Company instances.
                LocationView locView = new LocationView();
                locView.setCompany(comp);
                locView.setLocation(loc);
                userView.setLocationView(locView);
                userView.setUser(user);
                data.add(userView);
            }

            return data;

        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB.loadListOfUsersWithCompanyData", e);
            throw e;
        }
    }

    /**
     * Appends matching users to userList without clearing it first. It returns only true, because
     * any SQLException or other exception propagates instead of leaving retval false.
     */
    public boolean loadListOfUsers(AppContext ctx, Vector<User> userList, Vector<Criteria> filterList,
            int sortingOrder, boolean useOrFilter, UserListType listType, int maxCount) throws SQLException,
                                                                                         Exception {
        String sql = constructLoadListOfUsersQuery(ctx, false, listType, filterList, useOrFilter, sortingOrder,
                maxCount);

        boolean retval = false;
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            UserDB userDB = new UserDB();
            while (rs.next()) {
                User user = new User();
                // Rows for which loadData reports failure are skipped rather than ending the loop.
                if (true == userDB.loadData(rs, user)) {
                    // Each kept user is flagged as loaded and unmodified, so it starts out
                    // matching its stored row.
                    user.setLoaded(true);
                    user.setModified(false);
                    userList.addElement(user);
                }
            }
            // Reached only after every row has been read; an empty result still yields true.
            retval = true;

        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB.loadListOfUsers", e);
            throw e;
        }

        return retval;
    }

    /**
     * Returns users that are not registered and not deleted and are the target of a
     * Forwarded_Actions entry whose FORWARDED_BY_ID is forwardedByUserID, ordered by Email. The
     * caller's filter list is combined with the AND-style Filter.
     */
    public List<User> loadListOfUnregisteredUsers(AppContext ctx, String forwardedByUserID, List<Criteria> filterList,
                                                    int maxCount) throws SQLException, Exception {
        UserDB userDB = new UserDB();

        List<User> userList = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Users");
        // The join gives one row per matching Forwarded_Actions entry. DISTINCT collapses them,
        // and the added FORWARDED_BY_ID column does not split them because the condition fixes it
        // to a single value; a user forwarded three actions by the same sender therefore appears
        // once.
        formatter.setDistinct(true);
        userDB.setupSimpleUserInfoQuery(formatter, "Users");
        formatter.addResultField("Forwarded_Actions.FORWARDED_BY_ID");
        formatter.addJoin("Forwarded_Actions", "Forwarded_Actions", "Forwarded_Actions.FORWARDED_TO_ID", "Users.ID",
                (short) 1);

        // This restricts the joined Forwarded_Actions rows, so only users reached from this
        // sender's forwarded actions remain.
        formatter.addIdWhereField(forwardedByUserID, "Forwarded_Actions.FORWARDED_BY_ID");

        if (filterList != null && filterList.size() > 0) {
            Filter filter = new Filter();

            filter.buildWhereClause(formatter, filterList);
        }

        formatter.addBooleanWhereField(false, "Users.Deleted");
        // Registered_User must be false here, the opposite of the registered-only listings in this
        // class.
        formatter.addBooleanWhereField(false, "Users.Registered_User");

        formatter.specifyResultCountLimit(maxCount);

        formatter.addOrderByField("Email", (short) -1, (short) 1);

        String statement = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement)) {

            while (rs.next()) {
                    // The "Users" prefix matches the one passed to setupSimpleUserInfoQuery, so
                    // the loader reads the columns that call added.
                    User user = userDB.loadSimpleUserInfo(rs, "Users");
                    userList.add(user);
            }

            return userList;

        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB.loadListOfUnregisteredUsers", e);
            throw e;
        }

    }

    /**
     * Replaces userList with one page of registered, non-deleted users, each carrying only the
     * seven columns listed below. It returns true only when the page holds at least one user.
     */
    public boolean loadPagedListOfUsers(AppContext ctx, String ownerID, List<User> userList,
                                        Vector<Criteria> filterList, int pageNumber, int pageSize) 
                                            throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // Only these columns are selected, so loadSimpleUserInfo gets no more than basic identity
        // and status data.
        formatter.addResultField("ID");
        formatter.addResultField("UserName");
        formatter.addResultField("FirstName");
        formatter.addResultField("LastName");
        formatter.addResultField("Email");
        formatter.addResultField("Active_Until");
        formatter.addResultField("Registered_User");

        formatter.setView("Users");

        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addBooleanWhereField(true, "Registered_User");
        // The owner condition is added only when ownerID passes IdGenerator.isIDFormat; a null or
        // malformed ownerID lists users of every owner instead of failing.
        if (IdGenerator.isIDFormat(ownerID)) {
            formatter.addIdWhereField(ownerID, "Owner_Id", (short) 1);
        }

        // Uses the same Filter(2) that constructLoadListOfUsersQuery chooses when useOrFilter is
        // true.
        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter(2);

            filter.buildWhereClause(formatter, filterList);
        }

        formatter.addOrderByField("LastName");
        formatter.addOrderByField("FirstName");
        formatter.addOrderByField("UserName");

        // pageNumber and pageSize are passed straight to getPagedStatement, and the ordering by
        // LastName, FirstName and UserName set above decides which rows each page holds.
        String statementString = formatter.getPagedStatement(pageNumber, pageSize);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {

            UserDB userDB = new UserDB();
            // The list is cleared only after the query has run, so a failing statement leaves the
            // caller's previous contents in place.
            userList.clear();

            while (rs.next()) {
                User user = userDB.loadSimpleUserInfo(rs, null);
                // A null user or one not marked loaded is dropped, so the page may hold fewer
                // users than rows.
                if (user != null && user.isLoaded()) {
                    userList.add(user);
                }
            }

            // The result reports whether any user was added, not whether the query succeeded.
            return CollectionUtils.checkForValue(userList);

        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadListOfUsers", statementString, ex);

            throw ex;

        } catch (Exception ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadListOfUsers", statementString, ex);

            throw ex;
        }
    }

    /**
     * Returns all users, including deleted ones, ordered by upper-cased UserName; when
     * modifiedSince is positive, only rows with last_modified at or after that time are included.
     */
    public Vector<User> loadListOfUsersModifiedSince(AppContext ctx, long modifiedSince) throws SQLException,
                                                                                                  Exception {
        String statementString = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        Vector<User> userList = new Vector<>();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Users");
            UserDB userDB = new UserDB();

            userDB.setupResultFields(formatter);
            // The WHERE and ORDER BY clauses are appended as raw text after getStatement, which
            // relies on the formatter having no conditions or ordering of its own at this point.
            statementString = formatter.getStatement();

            // Zero or a negative value adds no time condition, so every user row is returned.
            if (modifiedSince > 0) {
                statementString = statementString + " WHERE last_modified >= ? ";
            }

            // UPPER makes the ordering ignore letter case, so "adam" and "Adam" sort together.
            statementString = statementString + " ORDER BY UPPER(" + "UserName" + ")";

            pstmt = ctx.getConnection().prepareStatement(statementString);
            // The timestamp is bound through BaseObjectDB's helper, keeping the time value out of
            // the SQL text.
            BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "UserMgrDB");

            rs = pstmt.executeQuery();

            User user = null;

            userList.removeAllElements();

            while (rs.next()) {
                user = new User();
                // Users whose row loadData rejects are left out; the rest are not flagged as
                // loaded, unlike in loadListOfUsers.
                if (true == userDB.loadData(rs, user)) {
                    userList.addElement(user);
                }
            }

        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadListOfUsersModifiedSince", statementString, ex);

            throw ex;

        } catch (Exception ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadListOfUsersModifiedSince", statementString, ex);

            throw ex;
        }

        finally {
            // Closes the result set before its statement, and ignores close failures so they
            // cannot hide the outcome of the query.
            try {
                if (rs != null) {
                    rs.close();
                }

                if (pstmt != null) {
                    pstmt.close();
                }

            } catch (SQLException ex) {
            }
        }

        return userList;
    }

    /**
     * Sorts by default, ordering each query's users by LastName, FirstName and UserName.
     */
    public boolean loadSpecifiedUserList(AppContext ctx, Collection<String> userIdList, List<User> userList) throws
            SQLException, Exception {
        return loadSpecifiedUserList(ctx, userIdList, userList, true);
    }

    /**
     * The boolean result is dropped, so an empty list is the only sign that no user matched.
     */
    public List<User> getSpecifiedUserList(AppContext ctx, Collection<String> userIdList) throws Exception {
        List<User> userList = new ArrayList<>();
        loadSpecifiedUserList(ctx, userIdList, userList);
        return userList;
    }

    /**
     * Replaces userList with the users whose IDs are in userIdList. It queries in batches of at
     * most 999 IDs each and appends the rows of each batch in turn.
     */
    public boolean loadSpecifiedUserList(AppContext ctx, Collection<String> userIdList, List<User> userList,
                                         boolean applySort) throws SQLException, Exception {
        // Clearing happens before the empty check, so a null or empty ID collection returns true
        // with an empty list.
        userList.clear();
        if (!CollectionUtils.checkForValue(userIdList)) {
            return true;
        }

        // Splitting the IDs keeps each generated ID-set condition to at most 999 entries.
        List<List<String>> batchedUserIDList = CollectionUtils.batch(userIdList, 999);

        boolean retval = false;

        // Each batch runs as its own query with its own ORDER BY, so users are sorted within a
        // batch while the batches stay in the order batch returned them.
        for (List<String> userIDBatch : batchedUserIDList) {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Users");
            // setupResultFields is called on the freshly cleared formatter, so each batch's
            // statement selects the same columns.
            UserDB udb = new UserDB();
            udb.setupResultFields(formatter);

            formatter.addIdSetWhereField(userIDBatch, "ID");
            if (applySort) {
                formatter.addOrderByField("LastName", (short) 4);
                formatter.addOrderByField("FirstName", (short) 4);
                formatter.addOrderByField("UserName", (short) 4);
            }

            String statementString = formatter.getStatement();

            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(statementString)) {

                while (rs.next()) {
                    User user = new User();
                    if (true == udb.loadData(rs, user)) {
                        userList.add(user);
                    }
                }

                // Set after each successful batch; a failing batch throws, so reaching the return
                // means every batch ran.
                retval = true;

            } catch (SQLException ex) {
                log.log(Level.SEVERE, statementString, ex);

                throw ex;
            }
        }

        return retval;

    }

    /**
     * Uses the AND-style filter and includes inactive users.
     */
    public boolean loadProjectManagersList(AppContext ctx, Vector<User> list, Vector<Criteria> filterList) throws
            SQLException, Exception {

        return loadProjectManagersList(ctx, list, filterList, false, false);
    }

    public boolean loadProjectManagersList(AppContext ctx, Vector<User> list, Vector<Criteria> filterList,
                                           boolean useOrFilter, boolean activeUsersOnly) throws SQLException, Exception {
        // Only the role ID differs from loadProjectCreatorList and loadAdministratorsList, which
        // all delegate to loadUsersWithRoleList.
        return loadUsersWithRoleList(ctx, list, "00001_0000000002", filterList, useOrFilter, activeUsersOnly);
    }

    public boolean loadProjectCreatorList(AppContext ctx, Vector<User> list, Vector<Criteria> filterList, 
            boolean useOrFilter, boolean activeUsersOnly) throws SQLException, Exception {
        return loadUsersWithRoleList(ctx, list, "00001_0000000003", filterList, useOrFilter, 
                activeUsersOnly);
    }

    /**
     * Collects users holding roleID directly or through inherited roles into list, drops inherited
     * users already present by object ID, and sorts the whole list with User.compareTo. It returns
     * true when the list ends up non-empty, whatever the direct load reported.
     */
    public boolean loadUsersWithRoleList(AppContext ctx, Vector<User> list, String roleID, Vector<Criteria> filterList,
                                         boolean useOrFilter, boolean activeUsersOnly) throws SQLException {
        UserRoleMgrDB roleDB = new UserRoleMgrDB();
        // Users holding the role directly are loaded first, into the caller's list.
        boolean retval = roleDB.loadUsersInRole(ctx, roleID, list, filterList, useOrFilter, activeUsersOnly);

        // Maps object IDs to users so that inherited users already in the list are not added
        // twice.
        Hashtable<String, User> ht = new Hashtable<>();

        if (retval) {
            for (int i = 0; i < list.size(); i++) {
                User user = list.elementAt(i);

                ht.put(user.getObjectID(), user);
            }
        }

        Vector<User> inheritedList = new Vector<>();

        // Inherited role holders go into a separate vector so they can be checked against the map
        // before being appended.
        if (roleDB.loadInheritedUserRolesByUserid(ctx, roleID, inheritedList, filterList, useOrFilter, activeUsersOnly)) {
            for (int i = 0; i < inheritedList.size(); i++) {
                User user = inheritedList.elementAt(i);

                // Adding each new ID to the map also removes duplicates inside the inherited list
                // itself.
                if (!ht.containsKey(user.getObjectID())) {
                    list.addElement(user);
                    ht.put(user.getObjectID(), user);
                }
            }
        }
        // Sorting happens after merging, so direct and inherited users are interleaved by
        // User.compareTo rather than grouped by source.
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.compareTo(o2);
            }
        });

        // Also true when the caller passed a list that was already non-empty.
        return list.size() > 0;
    }

    /**
     * Uses the administrator role ID with the AND-style filter.
     */
    public boolean loadAdministratorsList(AppContext ctx, Vector<User> list, Vector<Criteria> filterList,
                                          boolean activeUsersOnly) throws SQLException {
        return loadUsersWithRoleList(ctx, list, "00001_0000000001", filterList, false, activeUsersOnly);
    }

    /**
     * Appends one UserView per readable row of company_userQ to userViewList, ordered by
     * U_LastName. It returns true once all rows are read, even when none matched.
     */
    public boolean loadUserListView(AppContext ctx, List<Criteria> filterList, List<UserView> userViewList) throws
            SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        LocationDB locDB = new LocationDB();
        CompanyDB companyDB = new CompanyDB();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // company_userQ supplies user, company, location and owner columns in one row, which
            // the view loaders below read by their own column names.
            formatter.setView("company_userQ");
            UserDB udb = new UserDB();
            udb.setupResultFields(formatter);

            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();

                filter.buildWhereClause(formatter, filterList);
            }

            formatter.addOrderByField("U_LastName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            User user = null;
            UserView userView = null;
            Location loc = null;
            Company company = null;
            LocationView locationView = null;
            User ownerUser = null;

            while (rs.next()) {
                user = new User();
                // Rows that loadDataFromView rejects produce no UserView at all, not even a
                // partial one.
                if (true == udb.loadDataFromView(rs, user, true)) {
                    user.successfulUpdate();

                    userView = new UserView();
                    // The view receives a clone, so the user object stays independent of the one
                    // read from the row.
                    userView.setUser(user.clone());

                    company = new Company();
                    // A LocationView is attached only when the company loads, and the location is
                    // added to it only when the location loads too; a user with a location but no
                    // company gets no LocationView.
                    if (true == companyDB.loadDataFromView(rs, company)) {
                        company.successfulUpdate();
                        locationView = new LocationView();
                        locationView.setCompany(company.clone(company));


                        loc = new Location();
                        if (true == locDB.loadDataFromView(rs, loc)) {
                            loc.successfulUpdate();
                            locationView.setLocation(loc.clone(loc));
                        }
                        userView.setLocationView(locationView);
                    }

                    ownerUser = new User();
                    // An owner is attached only when owner columns load for the row.
                    if (udb.loadOwnerUserFromView(rs, ownerUser)) {
                        userView.setOwnerUser(ownerUser);
                    }

                    userViewList.add(userView);
                }
            }

            // Reached only after the loop, so exceptions propagate instead of returning false.
            retval = true;

        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadUserListView", statementString, ex);

            throw ex;

        } finally {

            // Close failures are swallowed here, unlike in loadUserViewByIds.
            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }

            } catch (SQLException ex) {
            }

        }

        return retval;
    }

    /**
     * Appends the whole unpaged list of loadUserListViewForUserManagement to list.
     */
    public boolean loadUserListViewForUserManagement(AppContext ctx, List<Criteria> filterList, String ownerUserID,
            Vector<UserView> list) throws SQLException {
        // pageSize 0 also skips the count query in the paged overload. The result counts elements
        // the list already held, so a non-empty list passed in yields true even when nothing
        // matched.
        list.addAll(loadUserListViewForUserManagement(ctx, ownerUserID, filterList, 0).getResults());
        return !list.isEmpty();
    }

    /**
     * Passes null as filterIdList, so no ID-set condition is added.
     */
    public PagedResultWrapper<UserView> loadUserListViewForUserManagement(AppContext ctx, String ownerUserID,
                                                                          List<Criteria> filterList, int pageSize) throws SQLException {
        return loadUserListViewForUserManagement(ctx, ownerUserID, filterList, null, pageSize);
    }

    /**
     * Reads registered users from company_userQ joined to UserRolesResolvedQ, attaches company,
     * location, owner and a role list rebuilt from flag columns, and returns the rows with a total
     * count. The owner and ID-set conditions are added only when their arguments are usable.
     */
    public PagedResultWrapper<UserView> loadUserListViewForUserManagement(AppContext ctx, String ownerUserID,
            List<Criteria> filterList, List<String> filterIdList, int pageSize) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("company_userQ");

        // The role join supplies the URR_is* flag columns read below, so users' roles come from
        // this one query instead of one query per user.
        formatter.addJoin("UserRolesResolvedQ", "UserRolesResolvedQ", "U_Id", "URR_userID",
                (short) 1);

        // Filter(2) is used here, as in the other paged listings.
        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter(2);
            filter.buildWhereClause(formatter, filterList);
        }

        // An ownerUserID that fails IdGenerator.isIDFormat, including null, adds no owner
        // condition.
        if (IdGenerator.isIDFormat(ownerUserID)) {
            formatter.addIdWhereField(ownerUserID, "U_Owner_Id");
        }

        // A null or empty ID list adds no condition, so it widens rather than empties the result.
        if (CollectionUtils.checkForValue(filterIdList)) {
            formatter.addIdSetWhereField(filterIdList, "U_Id");
        }

        formatter.addBooleanWhereField(true, "U_Registered_User");

        formatter.addOrderByField("U_LastName", (short) 4);

        List<UserView> result = new ArrayList<>();
        UserDB userDB = new UserDB();
        LocationDB locationDB = new LocationDB();
        CompanyDB companyDB = new CompanyDB();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getPagedStatement(0, pageSize))) {
            while (rs.next()) {
                User user = new User();

                if (userDB.loadDataFromView(rs, user, true)) {

                    UserView userView = new UserView();
                    // The support flag comes from a view column that loadDataFromView does not
                    // set, so it is applied before successfulUpdate marks the user saved.
                    user.setIsSupportUser(JdbcUtility.getBoolean(rs, "U_Support_User"));
                    user.successfulUpdate();
                    userView.setUser(user);

                    Company company = new Company();
                    if (companyDB.loadDataFromView(rs, company)) {

                        LocationView locationView = new LocationView();
                        locationView.setCompany(company);

                        Location location = new Location();
                        if (locationDB.loadDataFromView(rs, location)) {
                            locationView.setLocation(location);
                        }

                        userView.setLocationView(locationView);
                    }

                    User owner = new User();
                    if (userDB.loadOwnerUserFromView(rs, owner)) {
                        userView.setOwnerUser(owner);
                    }

                    // Each true flag adds a UserRole with the role ID that loadAdministratorsList,
                    // loadProjectManagersList or loadProjectCreatorList uses, so a user with all
                    // three flags gets three roles and one with none gets an empty list.
                    Vector<UserRole> roles = new Vector<>();
                    if (JdbcUtility.getBoolean(rs, "URR_isAdmin")) {
                        UserRole adminRole = new UserRole();
                        adminRole.setUserID(user.getObjectID());
                        adminRole.setRoleDefinitionID("00001_0000000001");

                        roles.add(adminRole);
                    }

                    if (JdbcUtility.getBoolean(rs, "URR_isProjectManager")) {
                        UserRole pmRole = new UserRole();

                        pmRole.setUserID(user.getObjectID());
                        pmRole.setRoleDefinitionID("00001_0000000002");
                        roles.add(pmRole);
                    }

                    if (JdbcUtility.getBoolean(rs, "URR_isProjectCreator")) {
                        UserRole pcRole = new UserRole();

                        pcRole.setUserID(user.getObjectID());
                        pcRole.setRoleDefinitionID("00001_0000000003");
                        roles.add(pcRole);
                    }

                    // Any role list the loader set earlier is replaced by the one rebuilt from the
                    // flags.
                    user.setRoleList(roles);

                    result.add(userView);
                }
            }

        }

        // With pageSize 0 or less the count query is skipped, so 40 matching rows give a
        // totalAmount of 40.
        int totalAmount = result.size();
        // The count query reuses the same formatter, so clear() must come after the page has been
        // fully read. It applies the filter, owner, ID set and registration conditions. The role
        // join is not part of it.
        if (pageSize > 0) {
            formatter.clear();
            formatter.addResultField("U_Id", (short) 9);
            formatter.setView("company_userQ");

            if (CollectionUtils.checkForValue(filterList)) {
                Filter filter = new Filter(2);
                filter.buildWhereClause(formatter, filterList);
            }

            if (IdGenerator.isIDFormat(ownerUserID)) {
                formatter.addIdWhereField(ownerUserID, "U_Owner_Id");
            }

            if (CollectionUtils.checkForValue(filterIdList)) {
                formatter.addIdSetWhereField(filterIdList, "U_Id");
            }

            formatter.addBooleanWhereField(true, "U_Registered_User");

            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(formatter.getStatement())) {
                if (rs.next()) {
                    // The count query's single result column becomes the total; if it returns no
                    // row, the page size read above stands.
                    totalAmount = JdbcUtility.getInt(rs, 1);
                }

            }
        }

        // The wrapper pairs the total with only the rows of the page that was read.
        return new PagedResultWrapper<>(totalAmount, result);
    }

    /**
     * Replaces the role list of every user in list with the role IDs found for that user. Users
     * absent from the role data end up with an empty list; if list holds two users with the same
     * ID, only the later one, kept in the map, receives roles.
     */
    public static void loadUserRoles(AppContext ctx, List<User> list, boolean activeOnly) throws Exception {
        Map<String, User> userMap = new HashMap<>();
        for (User user: list) {
            // Resetting first means roles from an earlier load never mix with the ones added here.
            user.setRoleList(new Vector<>());
            userMap.put(user.getObjectID(), user);
        }

        UserMgrDB userMgrDB = new UserMgrDB();

        //load administrators
        Vector<User> adminUsers = new Vector<>();
        // Administrators are loaded through loadAdministratorsList, so inherited administrators
        // count too and activeOnly limits them to active users.
        userMgrDB.loadAdministratorsList(ctx, adminUsers, null, activeOnly);
        for (User adminUser: adminUsers) {
            String adminUserID = adminUser.getObjectID();
            if (userMap.containsKey(adminUserID)) {
                userMap.get(adminUserID).addRoleIntoList("00001_0000000001");
            }
        }

        //load the other user roles
        UserRoleMgrDB userRoleMgrDB = new UserRoleMgrDB();
        // The remaining roles come from one load of UserRoleMgrDB; entries for users not in list
        // are ignored.
        HashSet<UserRole> userRoles = userRoleMgrDB.loadUserRoles(ctx);
        for (UserRole userRole: userRoles) {
            String userRoleID = userRole.getUserID();
            if (userMap.containsKey(userRoleID)) {
                userMap.get(userRoleID).addRoleIntoList(userRole.getRoleDefinitionID());
            }
        }
    }


    /**
     * Puts one UserView per found, non-deleted user into result, keyed by object ID, and
     * optionally attaches the user's location and company. result is cleared only on the early
     * return; otherwise existing entries stay and matching keys are overwritten.
     */
    public boolean loadUserViewByIds(AppContext ctx, Collection<String> userIds,
                                     UserLoadCriteria userLoadCriteria, Map<String, UserView> result)
                                        throws SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        // No query runs when there is nothing to load or the criteria exclude users; result is
        // emptied and true returned.
        if (userIds.isEmpty() || !userLoadCriteria.isInclude()) {
            result.clear();

            return true;
        }

        LocationDB locationDB = new LocationDB();
        CompanyDB companyDB = new CompanyDB();

        UserDB userDB = new UserDB();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Users");
            formatter.addResultField("Users.*");
            // Deleted users are excluded, so some requested IDs may have no entry in result.
            formatter.addIdSetWhereField(userIds, "Users.Id");
            formatter.addBooleanWhereField(false, "Users.Deleted");

            // Both joins are added only on request, so plain loads select nothing but Users.* and
            // skip the location and company readers.
            if (userLoadCriteria.isIncludeAuthorLocationCompany()) {
                final String authorAs = "Locations_User";
                // The "U" and "A" prefixes given here must match the prefixes passed to
                // loadDataFromView below, or the loaders would look for the wrong columns.
                LocationDB.setupViewResultFields(formatter, "U", authorAs);
                formatter.addJoin("Locations", authorAs, "Users.Location_Id",
                        authorAs + "." + "ID", (short) 1);
                
                final String authorCompany = "Companies_Author";
                CompanyDB.setupViewResultFields(formatter, "A", authorCompany);
                formatter.addJoin("Companies", authorCompany, authorAs + "." + "Company_ID",
                        authorCompany + "." + "ID", (short) 1);
                
            }

            formatter.addOrderByField("Users.LastName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                User user = new User();
                UserView userView = new UserView();

                if (userDB.loadData(rs, user)) {
                    user.successfulUpdate();
                    userView.setUser(user);

                    if (userLoadCriteria.isIncludeAuthorLocationCompany()) {
                        Company company = new Company();
                        Location location = new Location();
                        LocationView locationView = new LocationView();

                        // A loaded object whose ID fails isIDFormat, as when the user has no
                        // matching location, is still attached but not marked saved; the same
                        // holds for the company.
                        if (locationDB.loadDataFromView(rs, location, "U")) {
                            if (IdGenerator.isIDFormat(location.getObjectID())) {
                                location.successfulUpdate();
                            }
                            locationView.setLocation(location);
                        }

                        if (companyDB.loadDataFromView(rs, company, "A")) {
                            if (IdGenerator.isIDFormat(company.getObjectID())) {
                                company.successfulUpdate();
                            }
                            locationView.setCompany(company);
                        }

                        userView.setLocationView(locationView);
                    }

                    // A duplicate ID would overwrite the earlier view, leaving one entry per user.
                    result.put(user.getObjectID(), userView);
                }
            }

            retval = true;

        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "loadUserViewByIds", statementString, ex);

            throw ex;

        } finally {

            // A close failure is logged and rethrown; by Java rules, an exception thrown in
            // finally replaces any exception the try block was propagating.
            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }

            } catch (SQLException ex) {
                log.logp(Level.SEVERE, "UserMgrDB", "loadUserViewByIds", statementString, ex);

                throw ex;
            }

        }

        return retval;
    }

    /**
     * Returns non-deleted groups with IsRole false for which no non-deleted Users_In_Group row
     * links userId to the group, ordered by GroupName. The subquery is built and captured as text
     * first, then the same formatter is cleared and reused for the main query.
     */
    public List<Group> loadPotentialGroupList(AppContext ctx, String userId, Vector<Criteria> filterList)
            throws SQLException, Exception {

        //Compose sub query
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // Selecting a constant is enough, because only the existence of a row matters to the outer
        // query.
        formatter.addResultField("1");
        formatter.setView("Users_In_Group");
        formatter.addIdWhereField(userId, "User_Id", (short) 1);
        // This compares Groups.ID from the outer query with Group_Id, so the subquery is evaluated
        // per group and its text only works inside the Groups query.
        formatter.addColumnWhereField("Groups.ID", "Group_Id");
        formatter.addBooleanWhereField(false, "Deleted");

        // The text must be captured before the next clear(), which discards everything built so
        // far.
        String subStatement = formatter.getStatement();

        //Compose main query      
        formatter.clear();
        formatter.setView("Groups");
        // The subquery text is embedded through addNotExistsStatement, so a group is kept only
        // when the subquery finds no row for it.
        formatter.addNotExistsStatement(subStatement);
        formatter.addBooleanWhereField(false, "Deleted");
        // Role groups are excluded, so only ordinary groups are offered.
        formatter.addBooleanWhereField(false, "IsRole");

        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter();
            filter.buildWhereClause(formatter, filterList);
        }

        formatter.addOrderByField("GroupName", (short) 4);

        String statement = formatter.getStatement();

        GroupDB groupDB = new GroupDB();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement)) {
            List<Group> groupList = new ArrayList<>();
            while (rs.next()) {
                Group group = new Group();
                if (true == groupDB.loadData(rs, group)) {
                    groupList.add(group);
                }
            }
            return groupList;
            
        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB:loadPotentialGroupList", e);

            throw e;
        }   
    }

    /**
     * Fails with an exception unless the new owner passes isProjectManager. It then marks the new
     * owner's permission and membership rows on the old owner's projects as deleted, and finally
     * moves those projects' Manager_Id to the new owner.
     */
    public void reassignProjectOwner(AppContext ctx, String oldProjectOwnerId, String newProjectOwnerId) throws
            Exception, SQLException {
        UserRole userRole = new UserRole();
        UserDB udb = new UserDB();
        if (!udb.isProjectManager(ctx, newProjectOwnerId, userRole)) {
            throw new Exception("User ID=" + newProjectOwnerId + " is not a project manager");
        }

        // The three deletions must come before the Projects update, because their subquery finds
        // projects by the old Manager_Id; after the update it would find none.
        markAsDeletedNewOwner(ctx, "Project_User_Permissions", oldProjectOwnerId, newProjectOwnerId);

        markAsDeletedNewOwner(ctx, "Folder_User_Permissions", oldProjectOwnerId, newProjectOwnerId);

        markAsDeletedNewOwner(ctx, "Project_User_Members", oldProjectOwnerId, newProjectOwnerId);

        // Rewrites every Projects row whose Manager_Id is the old owner.
        udb.updateByForeignKey(ctx, "Projects", "Manager_Id", oldProjectOwnerId, newProjectOwnerId);

    }

    /**
     * Flags every non-deleted user's password as force-expired and stamps last_modified in one
     * UPDATE, with no per-user condition.
     */
    public void expireAllPasswords(AppContext ctx) throws SQLException {
        String statementString = "";
        Statement s = null;

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();

            formatter.setView("Users");
            formatter.addTimestampField("last_modified");
            formatter.addBooleanField("Pwrd_Forced_Expired", true);

            // Deleted users keep their current flag and timestamp.
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getUpdateStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (SQLException ex) {
            log.log(Level.SEVERE, "UserMgrDB::expireAllPasswords", ex);

            throw ex;

        } finally {

            try {

                if (s != null) {
                    s.close();
                }

            } catch (SQLException ex) {
            }
        }
    }

    /**
     * In tableName, sets Deleted and stamps last_modified on the not-yet-deleted rows of
     * newOwnerID whose Project_Id belongs to a non-deleted project still managed by oldOwnerID.
     */
    private void markAsDeletedNewOwner(AppContext ctx, String tableName, String oldOwnerID,
                                       String newOwnerID) throws Exception, SQLException {
        String statementString = "";
        Statement s = null;

        try {
            // The consumer fills a separate formatter for the subquery that selects those project
            // IDs; it is handed to addStringInWhereField rather than built as text here.
            Consumer<SqlSelectFormatter> subFormatterConsumer = (helpFormatter) -> {
                helpFormatter.addResultField("ID");
                helpFormatter.setView("Projects");
                helpFormatter.addIdWhereField(oldOwnerID, "Manager_Id", (short) 1);
                helpFormatter.addBooleanWhereField(false, "Deleted");
            };

            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addTimestampField("last_modified");
            formatter.addBooleanField("Deleted", true);
            // Only the new owner's rows are touched, so other users' permissions on the same
            // projects remain.
            formatter.addIdWhereField(newOwnerID, "User_Id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            // Project_Id is compared with the subquery's ID column; tableName must have both
            // User_Id and Project_Id columns.
            formatter.addStringInWhereField(subFormatterConsumer, "Project_Id", (short) 9,
                    (short) -1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "markAsDeletedNewOwner", statementString, ex);

            throw ex;

        } catch (Exception ex) {
            log.logp(Level.SEVERE, "UserMgrDB", "markAsDeletedNewOwner", statementString, ex);

            throw ex;
        }

        finally {

            try {

                if (s != null) {
                    s.close();
                }

            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Passes a null filter, so only the fixed conditions of the private overload apply.
     */
    public List<User> loadFullPMList(AppContext ctx) throws SQLException {
        return loadFullPMList(ctx, (Vector<Criteria>) null);
    }

    /**
     * Appends the users of loadFullPMList that match filterList to list.
     */
    public boolean loadFullPMList(AppContext ctx, Vector<User> list, Vector<Criteria> filterList) throws SQLException {
        // Appends without clearing, so the result is also true when list already held users.
        list.addAll(loadFullPMList(ctx, filterList));
        return !list.isEmpty();
    }

    /**
     * Reads non-deleted users matching the AND-style filter, restricted by three ID conditions:
     * one against the administrator user ID and two against role subqueries built by the consumers
     * below.
     */
    private List<User> loadFullPMList(AppContext ctx, Vector<Criteria> filterList) throws SQLException {
        // This subquery selects User_Roles user IDs with the project manager role ID that also
        // appear, non-deleted, in managers_company_visibility, joined on User_ID.
        Consumer<SqlSelectFormatter> notInConsumer = (formatter1) -> {
            formatter1.addResultField("User_Roles.User_Id");
            formatter1.setView("managers_company_visibility");
            formatter1.addJoin("User_Roles", "User_Roles", "managers_company_visibility.User_ID",
                    "User_Roles.User_Id", (short) 0);
            formatter1.addBooleanWhereField(false, "User_Roles.Deleted");
            formatter1.addBooleanWhereField(false, "managers_company_visibility.Deleted");
            formatter1.addIdWhereField("00001_0000000002", "User_Roles.Role_Id");
        };

        // This subquery selects the user IDs of every non-deleted User_Roles row with the project
        // manager role ID.
        Consumer<SqlSelectFormatter> inConsumer = (formatter1) -> {
            formatter1.addResultField("User_Id");
            formatter1.setView("User_Roles");
            formatter1.addNotDeletedWhereField();
            formatter1.addIdWhereField("00001_0000000002", "Role_Id");
        };

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Users");
        formatter.addNotDeletedWhereField();
        if (CollectionUtils.checkForValue(filterList)) {
            new Filter().buildWhereClause(formatter, filterList);
        }

        //Administrator user ID
        formatter.addIdWhereField("00001_0000000001", "ID",
                (short) 11);
        // The first subquery is attached to ID with operator code 13 and the second with code 9,
        // as passed to addStringInWhereField.
        formatter.addStringInWhereField(notInConsumer, "ID", (short) 13,
                (short) -1);
        formatter.addStringInWhereField(inConsumer, "ID", (short) 9,
                (short) -1);

        // No catch is present, so a failure propagates without being logged here.
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            List<User> userList = new ArrayList<>();
            UserDB userDB = new UserDB();
            while (rs.next()) {
                User user = new User();
                if (userDB.loadData(rs, user)) {
                    user.successfulUpdate();
                    userList.add(user);
                }
            }
            return userList;
        }
    }

    /**
     * Delegates to BaseMgr's cleanup with the Users table and a new UserDB, passing age and the
     * running flag unchanged.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {

        cleanup(ctx, age, running, "Users", new UserDB());
    }

    /**
     * Returns one LocationView per distinct location in company_userQ for registered users, each
     * listing its member users. When activeUsersOnly is set, users whose U_Active_Until is in the
     * past are left out.
     */
    public List<LocationView> loadAllLocations(AppContext ctx, Vector<Criteria> filterList, boolean shouldOrder,
            boolean activeUsersOnly) throws SQLException {

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("company_userQ");
        // The same CASE test as in constructLoadListOfUsersQuery, but on the view's U_-prefixed
        // column.
        if (activeUsersOnly) {
            formatter.addBooleanWhereField(true, "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
        }
        formatter.addBooleanWhereField(true, "U_Registered_User");

        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter(2);
            filter.buildWhereClause(formatter, filterList);
        }

        // Ordering decides the order of locations and of members within each, not the grouping;
        // loadLocationView groups by L_Id either way.
        if (shouldOrder) {
            formatter.addOrderByField("C_CompanyName");
            formatter.addOrderByField("L_LocationName");
            formatter.addOrderByField("U_LastName");
            formatter.addOrderByField("U_FirstName");
            formatter.addOrderByField("U_UserName");
        }
        
        String statement = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement)) {
            // Rows must be consumed before the try-with-resources closes the result set, which
            // loadLocationView does by reading them all.
            return loadLocationView(rs);
            
        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB:loadAllLocations", e);

            throw e;
        }
        
    }

    /**
     * Like loadAllLocations, but only for locations listed for limitedPMID in
     * managers_company_visibility and not deleted there.
     */
    public List<LocationView> loadLimitedVisibleLocations(AppContext ctx, String limitedPMID, Vector<Criteria> filterList,
            boolean shouldOrder, boolean activeUsersOnly) throws SQLException {
        
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        
        formatter.clear();
        // Only company_userQ columns are selected, so loadLocationView sees the same column names
        // as in loadAllLocations.
        formatter.addResultField("company_userQ.*");
        formatter.setView("managers_company_visibility");
        // The join on Location_ID yields one company_userQ row per user at each visible location.
        formatter.addJoin("company_userQ", "company_userQ",
                "managers_company_visibility.Location_ID", "company_userQ.L_Id", (short) 0);
        formatter.addBooleanWhereField(false, "managers_company_visibility.Deleted");
        // This restricts the visibility rows to the given manager before the join adds their
        // users.
        formatter.addIdWhereField(limitedPMID, "managers_company_visibility.User_ID",
                (short) 1);
        
        if (activeUsersOnly) {
            formatter.addBooleanWhereField(true, "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
        }
        formatter.addBooleanWhereField(true, "U_Registered_User");

        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter(2);
            filter.buildWhereClause(formatter, filterList);
        }

        if (shouldOrder) {
            formatter.addOrderByField("C_CompanyName");
            formatter.addOrderByField("L_LocationName");
            formatter.addOrderByField("U_LastName");
            formatter.addOrderByField("U_FirstName");
            formatter.addOrderByField("U_UserName");
        }

        String statement = formatter.getStatement();
        
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement)) {
            return loadLocationView(rs);
            
        } catch (SQLException e) {
            log.log(Level.SEVERE, "UserMgrDB:loadLimitedVisibleLocations", e);

            throw e;
        }
        
    }
    
    /**
     * Groups rows into LocationViews by L_Id, keeping locations in first-seen order and appending
     * each row's user as a member. For rows L1/u1, L2/u2, L1/u3 the result is L1 with u1 and u3,
     * then L2 with u2.
     */
    private  List<LocationView> loadLocationView(ResultSet rs) throws SQLException {
        List<LocationView> locationViews = new ArrayList<>();
        Map<String, Integer> locationIndexMap = new HashMap<>();
        CompanyDB companyDB = new CompanyDB();
        LocationDB locationDB = new LocationDB();
        UserDB userDB = new UserDB();
        while (rs.next()) {
            Company company = new Company();
            // A company is read on every row, but only the company from a location's first row is
            // kept.
            companyDB.loadDataFromView(rs, company);
            String locationId = JdbcUtility.getString(rs, "L_Id");
            Integer locationIndex = locationIndexMap.get(locationId);
            LocationView locView = null;
            // HashMap accepts a null key, so rows whose L_Id reads as null are grouped into a
            // single LocationView.
            if (locationIndex == null) {
                locView = new LocationView();
                Location location = new Location();
                locationDB.loadDataFromView(rs, location);
                locView.setLocation(location);
                locView.setCompany(company);
                // The map stores the index the new view will have in locationViews, so later rows
                // for the same location find it by position.
                locationIndexMap.put(locationId, locationViews.size());
                locationViews.add(locView);
            } else {
                locView = locationViews.get(locationIndex);
            }
            User user = new User();
            // Every row adds a member, so a user appearing on two rows of one location is added
            // twice.
            userDB.loadDataFromView(rs, user);
            locView.addMember(user);
        }
        return locationViews;
    }

    
}
