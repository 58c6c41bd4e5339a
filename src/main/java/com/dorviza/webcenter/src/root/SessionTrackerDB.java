package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class maps the session tracker class to the database.
 */
public class SessionTrackerDB extends BaseObjectDB<SessionTracker> implements IDestroy{

	/**
	 * The values must match the Session_Trackers column names exactly as written, because
	 * setupData and loadData use them to write and read those columns.
	 */
	public class Columns {

		/* Table columns */

		/**
		 * The login_time column.
		 */
		public static final String LOGIN_TIME = "Login_Time";

		/**
		 * The logout_time column.
		 */
		public static final String LOGOUT_TIME = "Logout_Time";

		/**
		 * The user_id column.
		 */
		public static final String USER_ID = "User_Id";

		/**
		 * The SSOInstance id column.
		 */
		public static final String SSOI_ID = "SSOI_Id";

		/**
		 * The login_method column.
		 */
		public static final String LOGIN_METHOD = "Login_Method";

		/**
		 * The logout_method column.
		 */
		public static final String LOGOUT_METHOD = "Logout_Method";

		/**
		 * The ip_address column.
		 */
		public static final String IP_ADDRESS = "IP_Adress";

		/**
		 * The editor lic in use column
		 */
		public static final String EDITOR_LIC_USED = "Editor_Lic_Used";
		
		/**
		 * The power lic in use column
		 */
		public static final String POW_LIC_USED = "Pow_Lic_Used";
		
		/**
		 * The concurrent lic in use column
		 */
		public static final String CONC_LIC_USED = "Conc_Lic_Used";
		
		/**
		 * The SDK sessions on column
		 */
		public static final String SDK_SESSIONS = "SDK_sessions";
		
		/**
		 * The Administrator or Project Manager users in use column
		 */
		public static final String ADMINPM_USERS = "AdminPM_Users";
		
		/**
		 * The Regular users in use column
		 */
		public static final String REGULAR_USERS = "Regular_Users";

		/**
		 * The from_id column.
		 */
		public static final String FROM_ID = "From_Id";
		
		/**
		 * The Project Creator license users in use column
		 */
		public static final String PROJECTCREATOR_USERS = "ProjectCreator_Users";
	}

    /**
     * The name of this table in the database.
     */
    final public static String TABLENAME = "Session_Trackers";

    /**
     * The name of the view for this table in the database.
     */
    final public static String VIEWNAME = "Session_Trackers_ViewQ";

	/*
	 * The maximum number of records a single SELECT query can retrieve.
	 */
	final public static int MAX_RECORDS_SINGLE_SELECT_QUERY = 200000;

    /**
     * The one and only logger.
     */
    final private static Logger _logger = LogMgr.getLogger(SessionTrackerDB.class);

    /**
     * Implements BaseObjectDB#setupData
     */
    protected void setupData(SqlUpdateFormatter formatter, SessionTracker setupObj) {
    	// Any exception while adding fields is logged here and passed to the caller as an unchecked
    	// exception, so the statement is not run. A null login time, SSO instance id or
    	// login method fails this way.
    	try
    	{

	        /* check if object is active or deleted */
	        formatter.addBooleanField("Deleted", setupObj.isDeleted());

		// Add the user_id column
		formatter.addStringField(SessionTrackerDB.Columns.USER_ID, setupObj.getUserId(), false);

		// Add the from_id column
		formatter.addIdField(SessionTrackerDB.Columns.FROM_ID, setupObj.getFromID());
			
	        // Add the login_time column
		formatter.addTimestampField(SessionTrackerDB.Columns.LOGIN_TIME, new Timestamp(setupObj.getLoginTime().getTime()));

		// if the Logout Time Exists
		if (setupObj.getLogoutTime() != null){
		    // Add the logout_time column
		    formatter.addTimestampField(SessionTrackerDB.Columns.LOGOUT_TIME, new Timestamp(setupObj.getLogoutTime().getTime()));
		}
		else{
		    // A session with no logout time writes an explicit null, so the column is always part
		    // of the statement.
		    formatter.addTimestampField(SessionTrackerDB.Columns.LOGOUT_TIME, null);
		}

		// The two default SSO instance ids are stored as null
		if (setupObj.getSsoiid().equals("00001_0000000001") || setupObj.getSsoiid().equals("00001_0000000002") ) {
			// These two ids are written as null. The load methods turn an empty SSOI_Id back into
			// one of them, so this list and the two load methods must change together.
			formatter.addStringField(SessionTrackerDB.Columns.SSOI_ID, null, false);
		}else{
			formatter.addStringField(SessionTrackerDB.Columns.SSOI_ID, setupObj.getSsoiid(), false);
		}

	        // add the ip address
		formatter.addStringField(SessionTrackerDB.Columns.IP_ADDRESS, setupObj.getIPAddress(),false);

		// Add the Login Method
		formatter.addStringField(SessionTrackerDB.Columns.LOGIN_METHOD, setupObj.getLoginMethod().name(),false);

		// Add the Logout Method
		if (setupObj.getLogoutMethod() != null)
			formatter.addStringField(SessionTrackerDB.Columns.LOGOUT_METHOD, setupObj.getLogoutMethod().name(),false);
		else
			// If no Logout Method null the column
			formatter.addStringField(SessionTrackerDB.Columns.LOGOUT_METHOD, null,false);

		// Store the number of Editor licenses in use
		formatter.addIntField(SessionTrackerDB.Columns.EDITOR_LIC_USED, setupObj.getEditorLicInUse());
		
		// Store the number of Power licenses in use
		formatter.addIntField(SessionTrackerDB.Columns.POW_LIC_USED, setupObj.getPowerLicInUse());				
		
		// Store the number of Concurrent licenses in use
		formatter.addIntField(SessionTrackerDB.Columns.CONC_LIC_USED, setupObj.getConcurrentLicInUse());				

		// Store the number of enabled SDK sessions
		formatter.addIntField(SessionTrackerDB.Columns.SDK_SESSIONS, setupObj.getSDKSessions());				

		// Store the number of Regular users logged in
		formatter.addIntField(SessionTrackerDB.Columns.REGULAR_USERS, setupObj.getRegularUsers());				

		// Store the number of Project Creator users logged in
		formatter.addIntField(SessionTrackerDB.Columns.PROJECTCREATOR_USERS, setupObj.getProjectCreatorUsers());				

		// Store the number of Administrator and Project Manager users logged in
		formatter.addIntField(SessionTrackerDB.Columns.ADMINPM_USERS, setupObj.getAdminPMUsers());				
		
    	}
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "setupData", ex);
            throw new IllegalStateException("setupData", ex);
        }
    }
    // loads the session tracker's own fields after the base class fields
    protected boolean loadData(ResultSet rs, SessionTracker sessionTracker) throws SQLException {       

    	// The base class fields are loaded first. If that fails, no tracker column is read and
    	// false is returned.
    	boolean retval = false;

    	// load fields from base class
    	retval = super.loadData(rs,sessionTracker);

        if (retval)
        {
        	try
        	{
        		// fill up the session tracker with the information from the
        		// the resultset
        		sessionTracker.setUserId(JdbcUtility.getString(rs, Columns.USER_ID));

        		sessionTracker.setFromID(JdbcUtility.getID(rs, Columns.FROM_ID));

        		// Login_Time must not be null. A null timestamp here throws a
        		// NullPointerException, which is logged and rethrown. setupData also requires a
        		// non-null login time.
        		sessionTracker.setLoginTime(new Date( rs.getTimestamp( Columns.LOGIN_TIME ).getTime() ) );

        		if (rs.getTimestamp(Columns.LOGOUT_TIME) != null)
        			sessionTracker.setLogoutTime(new Date(rs.getTimestamp(Columns.LOGOUT_TIME).getTime()));
        		else
        			sessionTracker.setLogoutTime(null);

        	// if no SSO Instance set the default one
        		if (!StringUtils.checkForValue(JdbcUtility.getString(rs, Columns.SSOI_ID))){

        			// An empty SSOI_Id becomes the ...0002 id when FromID has ID format, and the
        			// ...0001 id otherwise. Which one comes back depends only on FromID, not on
        			// which of the two was saved.
        			if (IdGenerator.isIDFormat(sessionTracker.getFromID())){
        				sessionTracker.setSsoiid("00001_0000000002");
        			}else{
        				sessionTracker.setSsoiid("00001_0000000001");
        			}

        		} else {
	        		sessionTracker.setSsoiid(JdbcUtility.getString(rs, Columns.SSOI_ID));
	        	}

        		sessionTracker.setIPAddress(JdbcUtility.getString(rs, Columns.IP_ADDRESS));

        		// Login_Method must hold the exact name of a LoginBy constant. valueOf throws for
        		// an unknown or null name, and the RuntimeException handler below logs that and
        		// rethrows it.
        		sessionTracker.setLoginMethod(LoginMethod.LoginBy.valueOf(JdbcUtility.getString(rs, Columns.LOGIN_METHOD)));


        		// Set the Logout Method if it has been logged out
        		if (StringUtils.checkForValue(JdbcUtility.getString(rs, Columns.LOGOUT_METHOD)))
        			sessionTracker.setLogoutMethod(LoginMethod.LogoutBy.valueOf(JdbcUtility.getString(rs, Columns.LOGOUT_METHOD)));

        		// Set information about Editor, Power and Concurrent usage
        		sessionTracker.setEditorLicInUse(JdbcUtility.getInt(rs, Columns.EDITOR_LIC_USED));
        		sessionTracker.setConcurrentLicInUse(JdbcUtility.getInt(rs, Columns.CONC_LIC_USED));
			sessionTracker.setPowerLicInUse(JdbcUtility.getInt(rs, Columns.POW_LIC_USED));
			sessionTracker.setAdminPMUsers(JdbcUtility.getInt(rs, Columns.ADMINPM_USERS));
			sessionTracker.setRegularUsers(JdbcUtility.getInt(rs, Columns.REGULAR_USERS));
			sessionTracker.setProjectCreatorUsers(JdbcUtility.getInt(rs, Columns.PROJECTCREATOR_USERS));
			sessionTracker.setSDKSessions(JdbcUtility.getInt(rs, Columns.SDK_SESSIONS));
		
        		// This is reached only after every column has been read, because any read failure
        		// leaves the method through the handlers below.
        		sessionTracker.successfulUpdate();

        		retval = true;
        	}
        	catch (SQLException ex)
        	{
        		// The error is logged and rethrown, so the caller never receives a false result
        		// for a failed read.
        		_logger.log(Level.SEVERE, "loadData", ex);
        		throw ex;
        	}
        	catch (RuntimeException ex)
        	{
        		_logger.log(Level.SEVERE, "loadData", ex);
        		throw ex;
        	}
        }
        return retval;
	}

    public boolean loadUsersLastLogin(AppContext ctx, List<String> userIds, List<SessionTracker> userSessionDetails) {
        // A null or empty id list returns true without running a query and leaves
        // userSessionDetails untouched.
        if (null == userIds || userIds.isEmpty()) return true;
        boolean retval = false;
        ResultSet rs = null;
        // The statement is closed by try-with-resources. The result set is closed separately in
        // the finally block.
        try (Statement s = ctx.getConnection().createStatement()) {
          SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
          formatter.clear();
          formatter.setView(VIEWNAME);
          setupResultFields(formatter);
          formatter.addResultField(ViewColumns.USER_ID);
          // aggregated login time per user, grouped by user id
          formatter.addResultField(ViewColumns.LOGIN_TIME, (short) 11, ViewColumns.LOGIN_TIME);
          // Users with no matching row get no entry. Rows are appended to the caller's list, which
          // is never cleared here.
          formatter.addStringSetWhereField(userIds, ViewColumns.USER_ID);
          formatter.addGroupByField(ViewColumns.USER_ID);
          String query = formatter.getStatement();
          rs = s.executeQuery(query);
          while (rs.next()) {
              SessionTracker userSession = new SessionTracker();
              userSession.setUserId(rs.getString(ViewColumns.USER_ID));
              userSession.setLoginTime(rs.getTimestamp(ViewColumns.LOGIN_TIME));
              userSessionDetails.add(userSession);
          }
          // This is true only after all rows have been read. After an SQLException the method
          // returns false, but rows already appended stay in the list.
          retval = true;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Unable to fetch the Last Login time of the User Id(s) : " + userIds, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException ex) {
              _logger.log(Level.SEVERE, "loadUserLastLogin", ex);
            }
        }
      return retval;
    }

    /** The last login time of the user, empty when none is recorded or it cannot be read. */
    public Optional<Date> getUserLastLogin(AppContext ctx, String userId) {
        List<SessionTracker> userSessionDetails = new ArrayList<>();
        loadUsersLastLogin(ctx, Collections.singletonList(userId), userSessionDetails);
        return userSessionDetails.stream().map(SessionTracker::getLoginTime).filter(Objects::nonNull).findFirst();
    }

    // loads a session tracker from a row of the session tracker view
	public boolean loadSessionTrackerFromView(ResultSet rs, SessionTracker sessionTracker) throws SQLException {

    	boolean retval = false;

        	try
        	{
				// The base fields are read here from the ST_ prefixed view columns, because the
				// view does not use the table column names that super.loadData reads.
				sessionTracker.setObjectID(JdbcUtility.getString(rs, ViewColumns.ID));

				sessionTracker.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
				sessionTracker.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

        		// fill up the session tracker with the information from the
        		// the resultset
				sessionTracker.setUserId(JdbcUtility.getString(rs, ViewColumns.USER_ID));

				sessionTracker.setFromID(JdbcUtility.getString(rs, ViewColumns.FROM_ID));

				sessionTracker.setLoginTime(new Date( rs.getTimestamp( ViewColumns.LOGIN_TIME ).getTime() ) );

        		if (rs.getTimestamp(ViewColumns.LOGOUT_TIME) != null)
        			sessionTracker.setLogoutTime(new Date(rs.getTimestamp(ViewColumns.LOGOUT_TIME).getTime()));
        		else
        			sessionTracker.setLogoutTime(null);

        	// if no SSO Instance set the default one
				if (!StringUtils.checkForValue(JdbcUtility.getString(rs, ViewColumns.SSOI_ID))){

        			if (IdGenerator.isIDFormat(sessionTracker.getFromID())){
						sessionTracker.setSsoiid("00001_0000000002");
        			}else{
						sessionTracker.setSsoiid("00001_0000000001");
        			}

        		} else {
					sessionTracker.setSsoiid(JdbcUtility.getString(rs, ViewColumns.SSOI_ID));
	        	}

				sessionTracker.setIPAddress(JdbcUtility.getString(rs, ViewColumns.IP_ADDRESS));

				sessionTracker.setLoginMethod(LoginMethod.LoginBy.valueOf(JdbcUtility.getString(rs, ViewColumns.LOGIN_METHOD)));


        		// Set the Logout Method if it has been logged out
				if (StringUtils.checkForValue(JdbcUtility.getString(rs, ViewColumns.LOGOUT_METHOD)))
					sessionTracker.setLogoutMethod(LoginMethod.LogoutBy.valueOf(JdbcUtility.getString(rs, ViewColumns.LOGOUT_METHOD)));

				// The license and user count columns are not read from the view, so those values
				// are left unset on this object.
				sessionTracker.successfulUpdate();

        		retval = true;
        	}
        	catch (SQLException ex)
        	{
        		_logger.log(Level.SEVERE, "loadSessionTrackerFromView", ex);
        		throw ex;
        	}
        	catch (RuntimeException ex)
        	{
        		_logger.log(Level.SEVERE, "loadSessionTrackerFromView", ex);
        		throw ex;
        	}

        return retval;
	}

	/**
	 * Fill up a SessionTrackerView by a given ID
	 * @param ctx the application context
	 * @param id the session tracker id
	 * @param sessionTrackerView the view to fill up
	 * @return true if the session tracker was found and loaded
	 */
	public boolean loadSessionTrackerView(AppContext ctx, String id, SessionTrackerView sessionTrackerView) throws SQLException
	{
		// All three arguments are required. A null argument throws before any database work
		// starts.
		if (null == ctx)
			throw new IllegalArgumentException("context parameter cannot be null");

		if (null == id)
			throw new IllegalArgumentException("id parameter cannot be null");

		if (null == sessionTrackerView)
			throw new IllegalArgumentException("sessionTrackerView cannot be null");

		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);

			// set up fields so that the resultset can be loaded by the load functions
			// note that this does NOT yet load any data from the database
			setupResultFields(formatter);

			// create the SELECT statement based on sessionTrackerView id
			formatter.addStringWhereField(id, ViewColumns.ID, (short) 1, (short) -1);

			// ensure that only undeleted items are fetched
			formatter.addBooleanWhereField(false, ViewColumns.DELETED);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first row is used. When no row matches, the result is false and the view is
			// left untouched.
			if (rs.next()) {
				retval = loadDataFromView(rs, sessionTrackerView);
			}
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "loadSessionTrackerView", e);
			throw e;
		}
		finally
		{
			// Close failures are only logged, so they never replace an exception that is already
			// propagating.
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "loadSessionTrackerView", ex);
			}
		}

		return retval;
	}

	/**
	 * Fill up a SessionTrackerView
	 * @param rs as ResultSet
	 * @param sessionTrackerView the view to fill up
	 * @return the result of loading the session tracker part
	 */
	public boolean loadDataFromView(ResultSet rs, SessionTrackerView sessionTrackerView) throws SQLException {
		boolean retval = true;

		// A new tracker is built on every call, so values are never carried over from an earlier
		// row.
		SessionTracker sessionTracker = new SessionTracker();
		// If this throws, the exception leaves before the view is touched. Its return value
		// becomes the method's result, even though the remaining view fields are filled either
		// way.
		retval = loadSessionTrackerFromView(rs, sessionTracker);

		sessionTrackerView.setSessionTracker(sessionTracker);

		/* fill up more information from the view */
		sessionTrackerView.setUserName(JdbcUtility.getString(rs, ViewColumns.USER_NAME));
		sessionTrackerView.setUserFirstName(JdbcUtility.getString(rs, ViewColumns.USER_FIRST_NAME));
		sessionTrackerView.setUserLastName(JdbcUtility.getString(rs, ViewColumns.USER_LAST_NAME));
		sessionTrackerView.setUserEmail(JdbcUtility.getString(rs, ViewColumns.USER_EMAIL));
		sessionTrackerView.setIsUserDeleted(JdbcUtility.getBoolean(rs, ViewColumns.USER_DELETED));
		sessionTrackerView.setActiveUntil(rs.getTimestamp(ViewColumns.USER_ACTIVE_UNTIl));
		sessionTrackerView.setIsRegistered(JdbcUtility.getBoolean(rs, ViewColumns.USER_REGISTERED_USER));

		sessionTrackerView.setFromUserName(JdbcUtility.getString(rs, ViewColumns.FROM_NAME));
		sessionTrackerView.setFromUserFirstName(JdbcUtility.getString(rs, ViewColumns.FROM_FIRST_NAME));
		sessionTrackerView.setFromUserLastName(JdbcUtility.getString(rs, ViewColumns.FROM_LAST_NAME));
		sessionTrackerView.setFromUserEmail(JdbcUtility.getString(rs, ViewColumns.FROM_EMAIL));
		sessionTrackerView.setFromUserDeleted(JdbcUtility.getBoolean(rs, ViewColumns.FROM_DELETED));
		sessionTrackerView.setFromUserActiveUntil(rs.getTimestamp(ViewColumns.FROM_ACTIVE_UNTIl));
		sessionTrackerView.setFromRegisteredUser(JdbcUtility.getBoolean(rs, ViewColumns.FROM_REGISTERED_USER));

		sessionTrackerView.setSsoiName(JdbcUtility.getString(rs, ViewColumns.SSOI_NAME));
		sessionTrackerView.setIsSSOIDeleted(JdbcUtility.getBoolean(rs, ViewColumns.SSOI_DELETED));

		sessionTrackerView.setCompanyId(JdbcUtility.getString(rs, ViewColumns.COMPANY_ID));
		sessionTrackerView.setCompanyName(JdbcUtility.getString(rs, ViewColumns.COMPANY_NAME));
		sessionTrackerView.setCompanyLegalName(JdbcUtility.getString(rs, ViewColumns.COMPANY_LEGAL_NAME));
		sessionTrackerView.setCompanyDeleted(JdbcUtility.getBoolean(rs, ViewColumns.COMPANY_DELETED));

		sessionTrackerView.setLocationId(JdbcUtility.getString(rs, ViewColumns.LOCATION_ID));
		sessionTrackerView.setLocationName(JdbcUtility.getString(rs, ViewColumns.LOCATION_NAME));
		sessionTrackerView.setLocationShortName(JdbcUtility.getString(rs, ViewColumns.LOCATION_SHORT_NAME));
		sessionTrackerView.setLocationDeleted(JdbcUtility.getBoolean(rs, ViewColumns.LOCATION_DELETED));

		return retval;
	}

	/**
	 * Add the sessiontracker object to the database.
	 */
	public void insert(AppContext ctx, String id, SessionTracker base) throws SQLException, Exception
	{
		/* prepare the sql statement */
        super.insert(ctx, TABLENAME, id, base);
	}

	/**
	 * Fetches a sessionTracker from the DB
	 */
	public boolean load(AppContext ctx, String id, SessionTracker base) throws SQLException
	{
        return super.load(ctx, TABLENAME, id, base);
	}

	/**
	 * Stores a sessionTracker to the db
	 */
	public void update(AppContext ctx, SessionTracker base) throws SQLException, Exception
	{
        /* prepare a sql statement */
        super.update(ctx, TABLENAME, base);
	}

	/**
	 * Saves additional items of the session tracker; there are none
	 */
	protected void saveSubitems(AppContext ctx, SessionTracker object) throws SQLException, Exception {

	}

	/**
	 * Implements BaseObjectDB#setupResultFields
	 */
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException, Exception {
		try {
			// An SQLException from the base destroy is logged and not rethrown. Other exceptions
			// still reach the caller.
			super.destroy(ctx, id, TABLENAME);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "destroy", ex);
		}
	}

	/**
	 * The prefixes (ST_, U_, FROM_, C_, L_, SSOIC_) keep columns with the same name from different
	 * sources apart inside Session_Trackers_ViewQ.
	 */
	public class ViewColumns {
		public static final String ID = "ST_Id";
		public static final String USER_ID = "ST_User_Id";
		public static final String FROM_ID = "ST_From_Id";
		public static final String DELETED = "ST_Deleted";
		public static final String LAST_MODIFIED = "ST_Last_Modified";

		public static final String LOGIN_TIME = "ST_Login_Time";
		public static final String LOGOUT_TIME = "ST_Logout_Time";
		public static final String LOGIN_METHOD = "ST_Login_Method";
		public static final String LOGOUT_METHOD = "ST_Logout_Method";
		public static final String SSOI_ID = "ST_SSOI_Id";
		public static final String IP_ADDRESS = "ST_IP_Adress";

		// user columns
		public static final String USER_NAME = "U_UserName";
		public static final String USER_FIRST_NAME = "U_FirstName";
		public static final String USER_LAST_NAME = "U_LastName";
		public static final String USER_EMAIL = "U_Email";
		public static final String USER_DELETED = "U_Deleted";
		public static final String USER_ACTIVE_UNTIl = "U_Active_Until";
		public static final String USER_REGISTERED_USER = "U_Registered_User";

		// from user columns
		public static final String FROM_NAME = "FROM_UserName";
		public static final String FROM_FIRST_NAME = "FROM_FirstName";
		public static final String FROM_LAST_NAME = "FROM_LastName";
		public static final String FROM_EMAIL = "FROM_Email";
		public static final String FROM_DELETED = "FROM_Deleted";
		public static final String FROM_ACTIVE_UNTIl = "FROM_Active_Until";
		public static final String FROM_REGISTERED_USER = "FROM_Registered_User";

		// company columns
		public static final String COMPANY_ID = "C_Id";
		public static final String COMPANY_NAME = "C_CompanyName";
		public static final String COMPANY_LEGAL_NAME = "C_LegalName";
		public static final String COMPANY_DELETED = "C_Deleted";

		// location columns
		public static final String LOCATION_ID = "L_Id";
		public static final String LOCATION_NAME = "L_LocationName";
		public static final String LOCATION_SHORT_NAME = "L_LocationShortName";
		public static final String LOCATION_DELETED = "L_Deleted";

		// ssoi columns
		public static final String SSOI_NAME = "SSOIC_name";
		public static final String SSOI_DELETED = "SSOIC_deleted";
	}
}
