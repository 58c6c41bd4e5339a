package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.exceptions.IncompleteObjectException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.permission.RolePermission;
import com.dorviza.webcenter.security.PasswordHashingUtility;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access class for users. The inherited load, insert, update, markAsDeleted,
 * updateRecordTimestamp and destroy operations receive TABLENAME from here. The overrides of
 * loadData, setupData and saveSubitems supply the user-specific columns and the child records
 * (roles, group memberships, company visibility, profile) that are saved with a user.
 */
public class UserDB extends BaseObjectDB<BaseObject> implements IDestroy {	
    /**
     * One logger shared by every instance and by the static count methods. Most catch blocks log
     * at SEVERE with the SQL text before rethrowing.
     */
    private static final Logger _logger = LogMgr.getLogger(UserDB.class);
    /**
     * Base table name. Many expressions below spell the same name literally, such as "Users.ID"
     * and "Users.MaxSessions", so renaming the table means editing those strings too.
     */
    public final static String TABLENAME = "Users";
    /**
     * Joined view whose aliased columns are listed in ViewColumns (U_ user, C_ company, L_
     * location, O_ owner). It is queried by loadUserLocation, the bulk location fetcher,
     * isUserInLocation, isUserInCompany and findUserByCompanyNameAndUserName.
     */
    public final static String VIEWNAME = "company_userQ";

    /**
     * Gives the base class the table name for operations that do not take one explicitly.
     */
    @Override
    protected String tableName() {
        return TABLENAME;
    }
    
    /**
     * Raw column names of the Users table. loadData reads them and setupData writes them. Some
     * columns (Registered_User, Support_User, Avatar_ID, Timezone_Id, Creation_Date, Deleted) have
     * no constant and are spelled literally where used.
     */
    public class Columns {
        public static final String ID = "Id";
        public static final String NAME = "UserName"; 
        public static final String PASSWORD = "Pwrd"; 
        public static final String HASH_VERSION = "Hash_Version";
        public static final String LOCATION_ID = "Location_Id";
        public static final String FIRST_NAME = "FirstName";
        public static final String LAST_NAME = "LastName";
        public static final String EMAIL = "Email";
        public static final String PHONE_NUMBER = "PhoneNumber";
        public static final String MOBILE_NUMBER = "MobileNumber";
        public static final String FUNCTION = "UserFunction";
        public static final String ACTIVE_UNTIL = "Active_Until";
        public static final String AUTODEACAFTERACTIVATION = "AutoDeacAfterActivation"; 
        public static final String USER_KEY = "User_key";  
        public static final String GUARANTEED_ACCESS_KEY = "guaranteed_access"; 
        public static final String MAX_SESSIONS = "MaxSessions"; 
        public static final String PWRD_FORCED_EXPIRED = "Pwrd_Forced_Expired";
        public static final String PWRD_LAST_MOD = "Pwrd_Last_Modified";
        public static final String LDAP_USER = "LDAP_user";
        public static final String TASK_TYPE_CREATOR = "Task_Type_Creator";
        public static final String USER_CREATOR = "User_Creator";
        public static final String OWNER_ID = "Owner_Id";
        public static final String N_CONSECUTIVE_FAILED_LOGINS = "N_Consecutive_Failed_Logins";
        public static final String CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE = "Cons_Fail_Logins_Blocked_Date";
        /**
         * Not a column but an SQL call of the database function webcenter.is_user_active on
         * Active_Until. It is passed where a field name is expected, so addBooleanWhereField(true,
         * IS_ACTIVE) filters on the function result. Because the text names Active_Until, in
         * loadUserPermissions it resolves against a CTE column that carries that name.
         */
        public static final String IS_ACTIVE = "webcenter.is_user_active(" + ACTIVE_UNTIL + ")";
        
    }
	
	/**
	 * Alias names used by company_userQ. The static setupResultFields produces the same U_ aliases
	 * from raw Users columns, so the loadDataFromView readers work with either source as long as
	 * the optional prefix matches.
	 */
	public class ViewColumns {
		public static final String User_Id = "U_Id";
        public static final String Deleted = "U_Deleted";
        public static final String Last_Modified = "U_Last_Modified";
		public static final String Name = "U_UserName";
		public static final String Pwrd = "U_Pwrd";
		public static final String Location_Id = "U_Location_Id";
		public static final String LastName = "U_LastName";
		public static final String FirstName = "U_FirstName";
		public static final String Email = "U_Email";
		public static final String PhoneNumber = "U_PhoneNumber";
		public static final String MobileNumber = "U_MobileNumber";
		public static final String Function = "U_Function";
        public static final String ACTIVE_UNTIL = "U_Active_Until";
        public static final String Guaranteed_access = "U_Guaranteed_Access";
		public static final String LegalName = "C_LegalName";
		public static final String CompanyName = "C_CompanyName";
		public static final String CompanyID = "C_Id";
		public static final String LocationName = "L_LocationName";
		public static final String LocationID = "L_Id";
		public static final String Pwrd_Forced_Expired = "U_Pwrd_Forced_Expired";
		public static final String Pwrd_Last_Mod = "U_Pwrd_Last_Modified";
		public static final String LDAP_USER = "U_LDAP_user";
        public static final String TASK_TYPE_CREATOR = "U_Task_Type_Creator";
        public static final String UserCreator = "U_User_Creator";	
        public static final String Owner_Id = "U_Owner_Id";	
        public static final String N_Consecutive_Failed_Logins = "U_N_Consecutive_Failed_Logins";	
        public static final String Consecutive_Failed_Logins_User_Blocked_Date = "U_Cons_Fail_Logins_Block_Date";	
        public static final String MAX_SESSIONS = "U_MaxSessions";	
        public static final String OwnerID = "O_Id";
        public static final String OwnerDeleted = "O_Deleted";
        public static final String OwnerName = "O_UserName";	
        public static final String OwnerLastName = "O_LastName";
        public static final String OwnerFirstName = "O_FirstName";
        public static final String OwnerActiveUntil = "O_Active_Until";
        /**
         * Same function call as Columns.IS_ACTIVE, but over the view alias U_Active_Until, for
         * filters written against company_userQ.
         */
        public static final String IS_ACTIVE = "webcenter.is_user_active(" + ACTIVE_UNTIL + ")";
	}
	
	/**
	 * Integer sort codes by user name or last name, each in a normal and a reversed form. No
	 * method in this class reads them.
	 */
	public class SortingOptions {		
		public static final int USERNAME = 1;
		public static final int USERNAMEREVERSED = 2;
		public static final int USERLASTNAME = 3;
		public static final int USERLASTNAMEREVERSED = 4;
	}

	/**
	 * Adds no result fields. loadByNameLocationId and loadByEmailAddress call this overload, so
	 * their queries run with whatever result list the formatter produces after clear() and
	 * setView.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}
	
	/**
	 * Default-values, will not load additional information
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
	    // Delegates with loadExtraData false. The LDAP, creator, owner, failed-login and
	    // MaxSessions columns are left out, so read such rows with loadDataFromView without the
	    // extra flag.
	    setupViewResultFields(formatter, setDistinct, false);
	}

	/**
	 * use this method if you need additional information to be returned
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct, boolean loadExtraData) {
		// The fields below must match what loadDataFromView(rs, user, loadExtraData) reads for the
		// same flag. A reader asking for a label the query did not return gets an SQLException
		// from JDBC.
		formatter.setDistinct(setDistinct);
		formatter.addResultField(ViewColumns.User_Id);
        formatter.addResultField(ViewColumns.Deleted);
		formatter.addResultField(ViewColumns.Last_Modified);
		formatter.addResultField(ViewColumns.Name);
		formatter.addResultField(ViewColumns.Location_Id);
		formatter.addResultField(ViewColumns.LastName);
		formatter.addResultField(ViewColumns.FirstName);
		formatter.addResultField(ViewColumns.Email);
		formatter.addResultField(ViewColumns.PhoneNumber);
		formatter.addResultField(ViewColumns.MobileNumber);
		formatter.addResultField(ViewColumns.Function);
	    formatter.addResultField(ViewColumns.Guaranteed_access);
        formatter.addResultField(ViewColumns.ACTIVE_UNTIL);
		// These seven columns are selected only on request. loadDataFromView reads exactly this
		// set when its own loadExtraData is true.
		if (loadExtraData) {
		    formatter.addResultField(ViewColumns.LDAP_USER);	
	        formatter.addResultField(ViewColumns.TASK_TYPE_CREATOR);
	        formatter.addResultField(ViewColumns.UserCreator);	
	        formatter.addResultField(ViewColumns.Owner_Id);    
	        formatter.addResultField(ViewColumns.N_Consecutive_Failed_Logins);
	        formatter.addResultField(ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date);
	        formatter.addResultField(ViewColumns.MAX_SESSIONS);
	    }
	}
		
	/**
	 * Selects raw Users columns, qualified by the view alias when given, and renames each one to
	 * prefix plus its ViewColumns alias. A join query can then embed user data and read it back
	 * with loadDataFromView(rs, user, loadExtraData, prefix). Example: view "owner" and prefix
	 * "own_" select owner.UserName as own_U_UserName.
	 */
	public static void setupResultFields(SqlSelectFormatter formatter, boolean loadExtraData, String prefix, String view) {
	    // A null or empty view gives unqualified column names. Otherwise the alias and a dot are
	    // prepended, so "owner" becomes "owner.".
	    String viewprefix = (view == null || view.length() <= 0 ? "" : view + ".");
        // ID, Deleted and last_modified are written literally because Columns has no constant for
        // the last two, and the ID constant is spelled "Id".
        formatter.addResultField(viewprefix + "ID", prefix + ViewColumns.User_Id);
        formatter.addResultField(viewprefix + "Deleted", prefix + ViewColumns.Deleted);
        formatter.addResultField(viewprefix + "last_modified", prefix + ViewColumns.Last_Modified);
        formatter.addResultField(viewprefix + Columns.NAME, prefix + ViewColumns.Name);
        formatter.addResultField(viewprefix + Columns.LOCATION_ID, prefix + ViewColumns.Location_Id);
        formatter.addResultField(viewprefix + Columns.LAST_NAME, prefix + ViewColumns.LastName);
        formatter.addResultField(viewprefix + Columns.FIRST_NAME, prefix + ViewColumns.FirstName);
        formatter.addResultField(viewprefix + Columns.EMAIL, prefix + ViewColumns.Email);
        formatter.addResultField(viewprefix + Columns.PHONE_NUMBER, prefix + ViewColumns.PhoneNumber);
        formatter.addResultField(viewprefix + Columns.MOBILE_NUMBER, prefix + ViewColumns.MobileNumber);
        formatter.addResultField(viewprefix + Columns.FUNCTION, prefix + ViewColumns.Function);
        formatter.addResultField(viewprefix + Columns.GUARANTEED_ACCESS_KEY, prefix + ViewColumns.Guaranteed_access);
	    formatter.addResultField(viewprefix + Columns.ACTIVE_UNTIL, prefix + ViewColumns.ACTIVE_UNTIL);
        if (loadExtraData) {
            formatter.addResultField(viewprefix + Columns.LDAP_USER, prefix + ViewColumns.LDAP_USER);   
            formatter.addResultField(viewprefix + Columns.TASK_TYPE_CREATOR, prefix + ViewColumns.TASK_TYPE_CREATOR);
            formatter.addResultField(viewprefix + Columns.USER_CREATOR, prefix + ViewColumns.UserCreator);    
            formatter.addResultField(viewprefix + Columns.OWNER_ID, prefix + ViewColumns.Owner_Id);    
            formatter.addResultField(viewprefix + Columns.N_CONSECUTIVE_FAILED_LOGINS, prefix + ViewColumns.N_Consecutive_Failed_Logins);
            formatter.addResultField(viewprefix + Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE, prefix + ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date);
            formatter.addResultField(viewprefix + Columns.MAX_SESSIONS, prefix + ViewColumns.MAX_SESSIONS);
        }
	}
	
	/**
	 * Maps a full Users row. The user columns are read only after super.loadData has returned
	 * true; when it returns false the user fields are left untouched and false is returned.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject user) throws SQLException {
		boolean retval = false;
		
		// The base class reads its own common fields first. Its result decides whether the
		// user-specific columns are read at all.
		retval = super.loadData(rs, user);
		if (retval) {
			try {
				// Callers must pass a User. Any other BaseObject raises ClassCastException, which
				// the RuntimeException handler below logs and rethrows.
				User userO = (User) user;
				userO.setObjectID(_jdbcUtil.getID(rs, Columns.ID));
				userO.setName(_jdbcUtil.getString(rs, Columns.NAME));
				userO.setLocationID(_jdbcUtil.getID(rs, Columns.LOCATION_ID));
				userO.setFirstName(_jdbcUtil.getString(rs, Columns.FIRST_NAME));
				userO.setLastName(_jdbcUtil.getString(rs, Columns.LAST_NAME));
				userO.setEmail(_jdbcUtil.getString(rs, Columns.EMAIL));
				userO.setPhoneNumber(_jdbcUtil.getString(rs, Columns.PHONE_NUMBER));
				userO.setMobileNumber(_jdbcUtil.getString(rs, Columns.MOBILE_NUMBER));
				userO.setFunction(_jdbcUtil.getString(rs, Columns.FUNCTION));
				// Timestamps are read with rs.getTimestamp directly, so a NULL Active_Until,
				// password date or blocked date becomes null on the user.
				userO.setActiveUntilTimestamp(rs.getTimestamp(Columns.ACTIVE_UNTIL));
				userO.setPasswordForcedExpired(_jdbcUtil.getBoolean(rs, Columns.PWRD_FORCED_EXPIRED));
				userO.setPasswordLastModifiedDate(rs.getTimestamp(Columns.PWRD_LAST_MOD));	
				userO.setGuaranteedAccessValue(_jdbcUtil.getBoolean(rs, Columns.GUARANTEED_ACCESS_KEY));
				userO.setMaxSessions(_jdbcUtil.getInt(rs, Columns.MAX_SESSIONS));
		        userO.setLDAPUser(_jdbcUtil.getBoolean(rs, Columns.LDAP_USER));
		        userO.setCanCreateTaskType(_jdbcUtil.getBoolean(rs, Columns.TASK_TYPE_CREATOR));
		        userO.setCanCreateUser(_jdbcUtil.getBoolean(rs, Columns.USER_CREATOR));	
		        userO.setOwnerID(_jdbcUtil.getID(rs, Columns.OWNER_ID));
		        userO.setNumConsecutiveFailedLogins(_jdbcUtil.getInt(rs, Columns.N_CONSECUTIVE_FAILED_LOGINS));
		        userO.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE));
		        userO.setAutomaticallyDeactivateAfterReactivation(_jdbcUtil.getInt(rs, Columns.AUTODEACAFTERACTIVATION));
		        // These columns are read by literal label because Columns has no constant for
		        // them. A rename in the table must be repeated here and in setupData, which writes
		        // Registered_User.
		        userO.setIsRegisteredUser(_jdbcUtil.getBoolean(rs, "Registered_User"));
		        userO.setIsSupportUser(_jdbcUtil.getBoolean(rs, "Support_User"));
		        // Avatar, time zone and creation date are assigned straight to fields rather than
		        // through setters. setupData writes none of them back, so an update leaves those
		        // columns as they are.
		        userO._AvatarId = _jdbcUtil.getID(rs, "Avatar_ID");
		        userO._TimezoneId = _jdbcUtil.getString(rs, "Timezone_Id");
		        userO._CreationDate = rs.getTimestamp("Creation_Date");
				retval = true;      
		    } catch (SQLException ex) {
		        _logger.logp(Level.SEVERE, "UserDB", "loadData", ex.getMessage());		        
		        throw ex;
			} catch (RuntimeException ex) {
			    _logger.logp(Level.SEVERE, "UserDB", "loadData", ex.getMessage());		        
		        throw ex;
			} 			
		}
		return retval;
	}
	
	
	/**
	 * Reads only the base view columns with no prefix. The query must have selected them under
	 * their plain U_ aliases, as setupViewResultFields without extra data does.
	 */
	public boolean loadDataFromView(ResultSet rs, User user) throws SQLException {
		return loadDataFromView(rs, user, false);		
	}
	
	/**
	 * Same read with an empty prefix, for queries that selected the plain view aliases with or
	 * without the extra columns.
	 */
	public boolean loadDataFromView(ResultSet rs, User user, boolean loadExtraData) throws SQLException {
		return loadDataFromView(rs, user, loadExtraData, "");
	}
	
	/**
	 * Per user id: admin, project manager (admins included) and active.
	 */
	public Map<String, Triplet<Boolean, Boolean, Boolean>> loadUserPermissions(AppContext ctx, Collection<String> curUserIds) {
		// Keyed by user id. Ids that are unknown or whose Users row is deleted get no entry, so
		// callers must treat a missing key as "no information".
		Map<String, Triplet<Boolean, Boolean, Boolean>> userLicenseInfo = new HashMap<>();
		
		// The CTE name and its column names below are repeated in the WITH header, so a change to
		// one must be made in both places.
		String cteName = "CTE";
		
		String cteColumnId = "id";
		String cteColumnAdmin = "isAdmin";
		String cteColumnPM = "isPM";
		String cteColumnPC = "isPC";
		String cteColumnActive = Columns.ACTIVE_UNTIL;
		
		Statement s = null;
		ResultSet rs = null;
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		try {
			formatter.clear();			
			formatter.addResultField("Users.ID");
			// The joins can yield several rows per user, one per group/role combination. Each CASE
			// turns a row into a 0/1 flag: the first is 1 when the row has id 00001_0000000001 as
			// an undeleted role or group, and the next two test role ids 00001_0000000002 and
			// 00001_0000000003.
			formatter.addResultField("CASE WHEN (User_Roles.Role_Id = N'00001_0000000001' AND User_Roles.Deleted = 0) OR (Users_In_Group.Group_Id = N'00001_0000000001' AND Users_In_Group.Deleted = 0) THEN 1 ELSE 0 END");
			formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000002' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
			formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000003' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
			formatter.addResultField("Users.Active_Until");
			formatter.setView(UserDB.TABLENAME);
			// Both joins hang off Users.ID. A user with two groups and three roles therefore
			// contributes six rows to the CTE, which the outer query folds back into one.
			formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
			formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);
			formatter.addIdSetWhereField(curUserIds, "Users.ID");
			formatter.addBooleanWhereField(false, "Users.Deleted");
			// Only the SQL text is kept. The same formatter is cleared and reused for the outer
			// query, so the inner statement must be captured before that happens.
			String cteQuery = formatter.getStatement();
			
			formatter.clear();			
			formatter.addResultField(cteColumnId);
			// Result code 11 is applied to each flag while the rows are grouped by id and
			// Active_Until. Each user therefore ends in one row whose flags combine all of that
			// user's join rows.
			formatter.addResultField(cteColumnAdmin, (short) 11, cteColumnAdmin);
			formatter.addResultField(cteColumnPM, (short) 11, cteColumnPM);
			formatter.addResultField(cteColumnPC, (short) 11, cteColumnPC);
			// Columns.IS_ACTIVE embeds the name Active_Until, which inside this outer query refers
			// to the CTE column of that name. The function result is aliased back to Active_Until,
			// and that alias is what the loop reads as the active flag.
			formatter.addResultField(Columns.IS_ACTIVE, (short) -1, cteColumnActive);
			formatter.setView(cteName);
			formatter.addGroupByField(cteColumnId);
			formatter.addGroupByField(cteColumnActive);
			
			// Produces "WITH CTE(id,isAdmin,isPM,isPC,Active_Until) as (inner) outer". The column
			// list gives names to the five inner result fields by position, so their order must
			// match the addResultField calls above.
			String sql = "WITH " + cteName + "(" + cteColumnId + "," + cteColumnAdmin + "," + cteColumnPM + ","	+ cteColumnPC + "," + cteColumnActive + ") "
			        + "as (" + cteQuery + ") " + formatter.getStatement();
					
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(sql);
			while (rs.next()) {
				String id = _jdbcUtil.getID(rs, cteColumnId);
				boolean isAdmin = _jdbcUtil.getBoolean(rs, cteColumnAdmin);
				// An admin is also a project manager in the returned triplet.
				boolean isPM = _jdbcUtil.getBoolean(rs, cteColumnPM) || isAdmin;
				boolean isActive = _jdbcUtil.getBoolean(rs, cteColumnActive);
				final Triplet<Boolean, Boolean, Boolean> delegationPermission = new Triplet<>(isAdmin, isPM, isActive);
				// Grouping is by id and Active_Until. A user has a single Active_Until value, so
				// each id arrives once and no entry is overwritten.
				userLicenseInfo.put(id, delegationPermission);
			}
		} catch (SQLException e) {
			// SQL errors are logged and swallowed. The caller receives the entries gathered before
			// the failure, possibly none, rather than an exception.
			_logger.log(Level.SEVERE ,"SQLException occurred during scheduled method: logOutDeactivatedUsers of LicenseTMBean", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ignore) { }
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException ignore) { }
			}			
		}
		
		return userLicenseInfo;
	}
	
	/**
	 * Reads a user from view-style aliases with an optional prefix, so prefix "own_" reads
	 * own_U_Id, own_U_UserName and so on. The prefix and loadExtraData must match how
	 * setupResultFields or setupViewResultFields built the query.
	 */
	public boolean loadDataFromView(ResultSet rs, User user, boolean loadExtraData, String prefix) throws SQLException {
		boolean retval = false;
		try {
			// Unlike loadData, this path does not call super.loadData. Id, deleted flag and
			// modification time are read here from the U_ aliases.
			user.setObjectID( _jdbcUtil.getID(rs, prefix + ViewColumns.User_Id) );
            user.setDeleted( _jdbcUtil.getBoolean(rs, prefix + ViewColumns.Deleted) );
			user.setModTimeStamp(rs.getTimestamp(prefix + ViewColumns.Last_Modified) );
			user.setName( _jdbcUtil.getString(rs, prefix + ViewColumns.Name) );
			user.setLocationID( _jdbcUtil.getID(rs,prefix +  ViewColumns.Location_Id) );
			user.setFirstName(_jdbcUtil.getString(rs, prefix + ViewColumns.FirstName) );
			user.setLastName(_jdbcUtil.getString(rs, prefix + ViewColumns.LastName) );
			user.setEmail(_jdbcUtil.getString(rs, prefix + ViewColumns.Email) );
			user.setPhoneNumber(_jdbcUtil.getString(rs, prefix + ViewColumns.PhoneNumber) );
			user.setMobileNumber(_jdbcUtil.getString(rs, prefix + ViewColumns.MobileNumber) );		
			user.setFunction(_jdbcUtil.getString(rs, prefix + ViewColumns.Function) );		
			user.setActiveUntilTimestamp(rs.getTimestamp(prefix + ViewColumns.ACTIVE_UNTIL));
            user.setGuaranteedAccessValue(_jdbcUtil.getBoolean(rs, prefix + ViewColumns.Guaranteed_access));
            // When this flag is true the seven extra aliases must exist in the row. Otherwise JDBC
            // throws an SQLException, which is logged and rethrown.
            if (loadExtraData) {
                user.setLDAPUser(_jdbcUtil.getBoolean(rs, prefix + ViewColumns.LDAP_USER));
                user.setCanCreateTaskType(_jdbcUtil.getBoolean(rs, prefix + ViewColumns.TASK_TYPE_CREATOR));
                user.setCanCreateUser(_jdbcUtil.getBoolean(rs, prefix + ViewColumns.UserCreator));    
                user.setOwnerID(_jdbcUtil.getID(rs, prefix + ViewColumns.Owner_Id)); 
                user.setNumConsecutiveFailedLogins(_jdbcUtil.getInt(rs, prefix + ViewColumns.N_Consecutive_Failed_Logins)); 
                user.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(prefix + ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date));
                // rs.getInt returns 0 for a NULL column, whereas the other integer reads go
                // through the JDBC utility.
                user.setMaxSessions(rs.getInt(prefix + ViewColumns.MAX_SESSIONS));                
            }
            // Marks the user as stored, the same call the role loader uses to keep roles from
            // being inserted again, so a later save treats the object as already persisted.
            user.successfulUpdate();
            retval = true;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());			
			throw ex;
		} 
		
		return retval;
	}
	
	/**
	 * Builds a complete UserView from one company_userQ row: the user with every extra column, its
	 * location and company wrapped in a LocationView, and its owner. Location, company and owner
	 * are marked loaded; the user itself is not passed to successfulUpdate here.
	 */
	public boolean loadDataFromView(ResultSet rs, UserView userView) throws SQLException {
		boolean retval = false;
		try {			
			Location loc = new Location();
			Company company = new Company();
			// Four fresh objects are created per call, so the UserView never shares instances with
			// anything the caller already holds.
			User owner = new User();
			User user = new User();
			user.setObjectID( _jdbcUtil.getID(rs, ViewColumns.User_Id) );
            user.setDeleted( _jdbcUtil.getBoolean(rs, ViewColumns.Deleted) );
            user.setModTimeStamp(rs.getTimestamp(ViewColumns.Last_Modified) ); 
			user.setName( _jdbcUtil.getString(rs, ViewColumns.Name) );
			user.setLocationID( _jdbcUtil.getID(rs, ViewColumns.Location_Id) );
			user.setFirstName(_jdbcUtil.getString(rs, ViewColumns.FirstName) );
			user.setLastName(_jdbcUtil.getString(rs, ViewColumns.LastName) );
			user.setEmail(_jdbcUtil.getString(rs, ViewColumns.Email) );
			user.setPhoneNumber(_jdbcUtil.getString(rs, ViewColumns.PhoneNumber) );
			user.setMobileNumber(_jdbcUtil.getString(rs, ViewColumns.MobileNumber) );		
			user.setFunction(_jdbcUtil.getString(rs, ViewColumns.Function) );
            user.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.ACTIVE_UNTIL));
            user.setGuaranteedAccessValue(_jdbcUtil.getBoolean(rs, ViewColumns.Guaranteed_access));
            user.setLDAPUser(_jdbcUtil.getBoolean(rs, ViewColumns.LDAP_USER));
            user.setCanCreateTaskType(_jdbcUtil.getBoolean(rs, ViewColumns.TASK_TYPE_CREATOR));
            user.setCanCreateUser(_jdbcUtil.getBoolean(rs, ViewColumns.UserCreator));
            user.setOwnerID(_jdbcUtil.getID(rs, ViewColumns.Owner_Id)); 
            user.setNumConsecutiveFailedLogins(_jdbcUtil.getInt(rs, ViewColumns.N_Consecutive_Failed_Logins)); 
            user.setConsecutiveFailedLoginsUserBlockedDate(rs.getTimestamp(ViewColumns.Consecutive_Failed_Logins_User_Blocked_Date));
            user.setMaxSessions(rs.getInt(ViewColumns.MAX_SESSIONS));
            loc.setName( _jdbcUtil.getString(rs, ViewColumns.LocationName) );
			loc.setObjectID( _jdbcUtil.getString(rs, ViewColumns.LocationID) );
            loc.setLoaded(true);
			company.setName( _jdbcUtil.getString(rs, ViewColumns.CompanyName) );
			company.setLegalName(_jdbcUtil.getString(rs, ViewColumns.LegalName) );
			company.setObjectID(_jdbcUtil.getString(rs, ViewColumns.CompanyID) );		
			// The company's deleted flag is set to false rather than read from the row, and the
			// location's deleted flag is not set at all.
			company.setDeleted(false);
            company.setLoaded(true);
            // Owner fields come from the O_ aliases and describe the user named by U_Owner_Id.
            owner.setObjectID( _jdbcUtil.getID(rs, ViewColumns.OwnerID) );
            owner.setDeleted( _jdbcUtil.getBoolean(rs, ViewColumns.OwnerDeleted) );
            owner.setName( _jdbcUtil.getString(rs, ViewColumns.OwnerName) );
            owner.setLastName(_jdbcUtil.getString(rs, ViewColumns.OwnerLastName) );
            owner.setFirstName(_jdbcUtil.getString(rs, ViewColumns.OwnerFirstName) );
            owner.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.OwnerActiveUntil));           
            owner.setLoaded(true);
            LocationView locationView = new LocationView();
            locationView.setCompany(company);
            locationView.setLocation(loc);            
			// The view objects are attached only after every read has succeeded. A failing column
			// read therefore leaves userView unchanged.
			userView.setLocationView(locationView);
			userView.setUser(user);
			userView.setOwnerUser(owner);
			retval = true;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadDataFromView", ex.getMessage());			
			throw ex;
		} 
		return retval;
	}
	
	/**
	 * Returns non-deleted users for whom is_user_active reports false. Each User holds only its id
	 * and MaxSessions. An SQL failure is logged and yields the users collected so far, possibly an
	 * empty set.
	 */
	public Set<User> loadDeactivatedUser(AppContext ctx) {
		Set<User> deactivatedUsers = new HashSet<>();
		
		 Statement s = null;
		 ResultSet rs = null;
	      
	     try {
	    	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	    	
	    	formatter.clear();
			// The formatter is cleared inside the try block, so a failure while building the query
			// is also handled by the catch below.
			formatter.setView(UserDB.TABLENAME);
			formatter.addResultField("Users.ID");
			formatter.addResultField("Users.MaxSessions");
			// "Deleted" is unqualified. There is no join here, so it names Users.Deleted.
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addBooleanWhereField(false, Columns.IS_ACTIVE);
			String query = formatter.getStatement();
			s = ctx.getConnection().createStatement();	        	        
	        rs = s.executeQuery(query);
	        while(rs.next()){
	        	User user = new User();
	        	// Columns are read by position (1 = ID, 2 = MaxSessions), so the two
	        	// addResultField calls above must keep this order.
	        	user.setObjectID(_jdbcUtil.getString(rs, 1));
	        	user.setMaxSessions(_jdbcUtil.getInt(rs, 2));
	        	deactivatedUsers.add(user);
	        }
	    } catch (SQLException ex) {
	        // The SQLException is logged and not rethrown, unlike most loaders in this class.
	        _logger.log(Level.SEVERE, "UserDB: loadDeactivatedUserIDs", ex);	        
	    } finally {
	    	try {
		        if (rs != null) {
		        	rs.close();
		        }	                        
	    	}catch (SQLException ignore) { 
	    	//ignore it
	        }	
	    	try {
		        if (s != null) {
		        	s.close();
		        }	                        
	    	}catch (SQLException ignore) { 
	            //ignore it
	        }	
	    }
		return deactivatedUsers;
	}
	
	/**
	 * Reads the O_ owner aliases of company_userQ into ownerUser and marks it loaded. Only id,
	 * deleted flag, names and Active_Until are set.
	 */
	public boolean loadOwnerUserFromView(ResultSet rs, User ownerUser) throws SQLException {
		boolean retval = false;
		try {
			ownerUser.setObjectID( _jdbcUtil.getID(rs, ViewColumns.OwnerID) );
			ownerUser.setDeleted( _jdbcUtil.getBoolean(rs, ViewColumns.OwnerDeleted) );
			ownerUser.setName( _jdbcUtil.getString(rs, ViewColumns.OwnerName) );
			ownerUser.setLastName(_jdbcUtil.getString(rs, ViewColumns.OwnerLastName) );
			ownerUser.setFirstName(_jdbcUtil.getString(rs, ViewColumns.OwnerFirstName) );
            ownerUser.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.OwnerActiveUntil));
            ownerUser.setLoaded(true);
            retval = true;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadOwnerUserFromView", ex.getMessage());			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadOwnerUserFromView", ex.getMessage());			
			throw ex;
		} 
		return retval;
	}

	/**
	 * Loads the Users row by id. If a row was found, it attaches the complete role list (direct
	 * plus group-inherited) and a new UserProfile bound to this user's id, then marks the user as
	 * stored. The return value is that of the base load.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
		boolean retval = super.load(ctx, TABLENAME, Id, base);
		if (retval) {
		    Vector<UserRole> userRoles = new Vector<UserRole>();
		    // Roles are attached only when loadCompleteUserRolesList reports success, that is when
		    // the direct-role query ran. The inherited entries are added to the same vector.
		    if (loadCompleteUserRolesList(ctx, Id, userRoles)) {
		        ((User) base).setRoleList(userRoles);
		    }
			//always load a userprofile (even though there is none)
			UserProfile userProfile = new UserProfile();
			// A new UserProfile receives the user's current profile through copy and is then tied
			// to this user's id before it replaces the old profile on the user.
			userProfile.copy(((User) base).getUserProfile());
			userProfile.setUserID(((User) base).getObjectID());
			((User) base).setUserProfile(userProfile);
			
			((User)base).successfulUpdate();
		}
		return retval;
	}
	
	/**
	 * Non-blocking variant: the id is requested from the FetchHandler with a UserFetcher, and the
	 * returned FetchResult resolves once the handler has loaded the row.
	 */
	public FetchResult<User> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.requestItem(ctx, Id, new UserFetcher());
    }
	
	/**
	 * Fetcher used by the FetchHandler-based load. It reads TABLENAME rows through the generic
	 * base fetcher and creates each item as a new User.
	 */
	private class UserFetcher extends BaseObjectDBFetcher<User> {
	    public UserFetcher() {
	        // The table name passed to the base fetcher decides which table the bulk request
	        // reads.
	        super(TABLENAME);
	    }
        @Override
        protected User makeItem() {
            return new User();
        }
	}
	


    /**
     * Runs the query from buildTotalGAUsers and returns the first column of the first row, or 0
     * when no row comes back. Errors are logged with the SQL and rethrown; failures while closing
     * are ignored.
     */
    public static long getUsersWithGuaranteedAccess(AppContext ctx)
            throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        Statement s = null;
        ResultSet rs = null;
        long totalUsers = 0;

        try {
            statementString = buildTotalGAUsers(ctx);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                // JdbcUtility.getInt returns an int, which is widened to the long result.
                totalUsers = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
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
        return totalUsers;
    }

    /**
     * Returns the first column summed over all rows of a Users query restricted by the SDK branch
     * of addCommonUserSubQueries (non-deleted, active, and the MaxSessions condition). The count
     * is accumulated in an int and widened to long on return.
     */
    public static long getNrOfCustomSessionUsers(AppContext ctx)
            throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        Statement s = null;
        ResultSet rs = null;
        int totalUsers = 0;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(UserDB.TABLENAME);
            // ID is selected with result code 9. Only the first column of each row is used.
            formatter.addResultField("ID", (short) 9); //$NON-NLS-1$
            addCommonUserSubQueries(formatter, true, false);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The loop adds every returned row rather than just the first, so the total stays
            // correct however many rows the formatter's query produces.
            while (rs.next()) {
                totalUsers += JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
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
        return totalUsers;
    }

    /**
     * Adds up MaxSessions over every row that the SDK-branch filter returns. For example, rows
     * with 2, 5 and 1 give 8, and no rows give 0.
     */
    public static int getNrOfCustomSessions(AppContext ctx) throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        Statement s = null;
        ResultSet rs = null;
        int totalSessions = 0;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(UserDB.TABLENAME);
            formatter.addResultField(Columns.MAX_SESSIONS);

            addCommonUserSubQueries(formatter, true, false);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                // The first column is MaxSessions as selected above. A NULL value contributes
                // whatever JdbcUtility.getInt returns for it.
                totalSessions += JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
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
        return totalSessions;
    }

    /**
     * Counts non-deleted users, optionally only those that is_user_active reports active. Returns
     * 0 when the query yields no row.
     */
    public static long getTotalNumberOfUsers(AppContext ctx, boolean activeUsersOnly)
            throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        Statement s = null;
        ResultSet rs = null;
        long totalDocs = 0;
                
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(UserDB.TABLENAME);
            formatter.addResultField("ID", (short) 9); //$NON-NLS-1$
            // Deleted is compared with false using the literal column name, as in the other count
            // methods.
            formatter.addBooleanWhereField(false, "Deleted");
            if (activeUsersOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                totalDocs = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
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
        return totalDocs;
    }

	 
    /**
     * Builds the guaranteed-access count query: ID with result code 9, filtered by the SDK branch
     * of addCommonUserSubQueries with includeGuaranteedAccess true. That variant pairs the
     * MaxSessions condition with a guaranteed_access = true condition in one group.
     */
    public static String buildTotalGAUsers(AppContext ctx) throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(UserDB.TABLENAME);
            formatter.addResultField("ID", (short) 9); //$NON-NLS-1$

            // Passing true twice selects the grouped form of the MaxSessions test together with
            // the guaranteed-access test. With (true, false), as in getNrOfCustomSessionUsers, the
            // guaranteed-access test is left out.
            addCommonUserSubQueries(formatter, true, true);

            statementString = formatter.getStatement();

        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadListView", //$NON-NLS-1$ //$NON-NLS-2$
                    statementString, ex);
            throw ex;
        }
        return statementString;
    }
	
	/**
	 * Load the list of users that have certain roles (defined by roleIDs)
	 * The result list (userList) is cumulative
	 */
	public boolean loadUsersWithRoles(AppContext ctx, Vector<String> roleIDs, Vector<User> userList) throws SQLException {
		// Reads UserRolesQ rows for the given role ids whose user is not deleted. Each row is
		// mapped into a new User through UserRoleDB.loadDataFromView with null as the second
		// argument, and appended.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("UserRolesQ");
		formatter.addBooleanWhereField(false, "U_Deleted");
		// An id-set condition on R_id. Passing several role ids matches a user once for each
		// matching role row, so the same user can be appended more than once.
		formatter.addIdSetWhereField(roleIDs, "R_id");
		String query = formatter.getStatement();
		UserRoleDB userRoleDB = new UserRoleDB();
		try (Statement s = ctx.getConnection().createStatement() ;
			 ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				User user = new User();
				userRoleDB.loadDataFromView(rs, null, user);
				userList.addElement(user);
			}		
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "UserDB:loadUsersWithRoles", e);
			throw e;
		}
		// True when userList holds anything afterwards, including elements that were already in it
		// before the call.
		return userList.size() > 0;
	}
	
	/**
	 * Appends the undeleted users that have the Project Manager role to projMgrList.
	 */
	public boolean loadProjectManagers(AppContext ctx, Vector<User> projMgrList) throws SQLException {
		// Appends undeleted users that hold the role whose definition name is the literal "Project
		// Manager". The role is found by name, not by id.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("UserRolesQ");
		formatter.addStatementWhereField("R_DefName = ? AND U_Deleted = ?");
		UserRoleDB userRoleDB = new UserRoleDB();
		// The statement text holds two ? placeholders. The name and the deleted flag are bound
		// below as parameters 1 and 2 in placeholder order.
		try (java.sql.PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, "Project Manager");
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					User mgr = new User();
					userRoleDB.loadDataFromView(rs, null, mgr);
					projMgrList.addElement(mgr);
				}
			}
		}
		// Like loadUsersWithRoles, the result is true when the vector is non-empty, even if all
		// its elements were there before the call.
		return !projMgrList.isEmpty();
	}

	/**
	 * Same role lookup as loadProjectManagers, restricted to the given user ids. Here the role
	 * name is written into the SQL with comparison code 4 instead of being bound. Appends to
	 * projMgrList and returns true when it is non-empty afterwards.
	 */
	public boolean loadProjectManagersForUserIDList(AppContext ctx, Vector<String> userdIDs, Vector<User> projMgrList) throws SQLException {	    
	    boolean retval = false;
	        
	    Statement s = null;
    	ResultSet rs = null;
    	String statementString = ""; //$NON-NLS-1$
        try {
	        SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
	        formatter.clear();	      
	        formatter.setView("UserRolesQ");
	        // Role name matched on R_DefName. Changing the role's definition name in the database
	        // makes this and loadProjectManagers find nobody.
	        formatter.addStringWhereField("Project Manager", "R_DefName", (short) 1, (short) 4);
	        formatter.addIdSetWhereField(userdIDs, "U_Id");
	        formatter.addBooleanWhereField(false, "U_Deleted");
	        
	        statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();              
            rs = s.executeQuery(statementString);
            UserRoleDB userRoleDB = new UserRoleDB();
            while ( rs.next() ) {	              
	        	User mgr = new User();
	        	userRoleDB.loadDataFromView(rs, null, mgr);
	        	projMgrList.addElement(mgr);	        	
            }           	        	
			
			if (projMgrList.size() > 0) {
			    retval = true;
			} else {
			    retval = false;
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadProjectManagersForUserIDList", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadProjectManagersForUserIDList", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
	
	/**
	 * Clears base, then loads the first non-deleted Users row with that user name and, when
	 * LocationID is non-null, that location. Returns false, leaving base cleared, when nothing
	 * matches; with several matches the first row returned wins.
	 */
	protected boolean loadByNameLocationId(AppContext ctx, String userName, String LocationID, BaseObject base) throws SQLException {
		base.clear();

		boolean retval = false;

		String statementString = ""; //$NON-NLS-1$
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(UserDB.TABLENAME);
			// Calls the empty override, so no explicit result fields are added before the
			// where-fields.
			setupResultFields(formatter);			
		    formatter.addStringWhereField(userName, Columns.NAME, (short) 1, (short) -1);
            // A null LocationID drops the location condition entirely, so any location matches. It
            // does not mean "users without a location".
            if (LocationID != null) {
            	formatter.addIdWhereField(LocationID, Columns.LOCATION_ID, (short) 1);
            }
            formatter.addBooleanWhereField(false, "Deleted");		
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
                retval = loadData(rs, base);
				if (retval) {
				    base.successfulUpdate();
				}
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadByNameLocationId", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadByNameLocationId", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }

		return retval;
	}
	
	/**
	 * Replaces the contents of users with every non-deleted user whose email matches under
	 * comparison code 4. Rows for which loadData returns false are skipped. Returns true when at
	 * least one user was added.
	 */
	public boolean loadByEmailAddress(AppContext ctx, String emailAddress, Collection<User> users) throws SQLException {
	    boolean retval = false;

	    // The collection is emptied before the query runs, so on an exception the caller is left
	    // with an empty collection rather than its old contents.
	    users.clear();
	    String statementString = ""; //$NON-NLS-1$
	    Statement s = null;
	    ResultSet rs = null;
	    try {
	        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView(UserDB.TABLENAME);
	        setupResultFields(formatter);           
	        formatter.addStringWhereField(emailAddress, Columns.EMAIL, (short) 1, (short) 4);
	        formatter.addBooleanWhereField(false, "Deleted");
	        statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
	        rs = s.executeQuery(statementString);
	        while (rs.next()) {
	            User user = new User();
	            if (loadData(rs, user)) {
	                users.add(user);
	            }
	        }
	        if (users.size() > 0) {
	            retval = true;
	        } else {
	            retval = false;
	        }

	    } catch (SQLException ex) {
	        _logger.logp(Level.SEVERE, "UserDB", "loadByEmailAddress", statementString, ex);          
	        throw ex;
	    } catch (RuntimeException ex) {
	        _logger.logp(Level.SEVERE, "UserDB", "loadByEmailAddress", statementString, ex);            
	        throw ex;
	    } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
	    return retval;
	}
	
	/**
	 * The users with this last name, deleted ones included (history still names them).
	 */
	public List<User> getUsersByLastName(AppContext ctx, String lastName) throws SQLException {
		// lastName is bound to the ? placeholder. No Deleted condition is added, and each row is
		// built with User::new and mapped by the base loadRows.
		return loadRows(ctx, TABLENAME, User::new, " WHERE " + Columns.LAST_NAME + " = ?", false, lastName);
	}

	public UserView loadUserView(AppContext ctx, String Id) throws SQLException {	    
	    boolean loadAllData = false;
        return loadUserView(ctx, Id, loadAllData);
	}
	
	/**
	 * Returns null only when loadUserLocation reports false. That method returns true whenever its
	 * query runs, so an unknown id still yields a UserView holding freshly constructed objects.
	 */
	public UserView loadUserView(AppContext ctx, String Id, boolean loadAllData) throws SQLException {
	    
	    UserView userView = null;	    
	    User user = new User();
		Location loc = new Location();
		Company company = new Company();
		User ownerUser = new User();
	    boolean retval = loadUserLocation(ctx, Id, user, loc, company, ownerUser, loadAllData);
	    // The view is assembled from the four objects that loadUserLocation filled: user, location
	    // and company inside a LocationView, and the owner user.
	    if (retval) {
	        userView = new UserView();
	        userView.setUser(user);	         
            LocationView locView = new LocationView();
            locView.setCompany(company);
            locView.setLocation(loc);         
            userView.setLocationView(locView);
            userView.setOwnerUser(ownerUser);
	    }
	    return userView;
	}
	
	public boolean loadUserLocation(AppContext ctx, String Id, User user, Location loc, Company company, User ownerUser) throws SQLException {
		boolean loadAllData = false;
		return loadUserLocation(ctx, Id, user, loc, company, ownerUser, loadAllData);
	}
	
	/**
	 * Non-blocking counterpart of loadUserLocation. It yields user, location and company for one
	 * id through the FetchHandler, without the owner.
	 */
	public FetchResult<Triplet<User, Location, Company>> loadUserLocation(FetchHandler fh, AppContext ctx, String id) {
        return fh.requestItem(ctx, id, new LoadUserLocationFetcher());
    }
	
	/**
	 * FetchHandler loader: all requested ids are read with one company_userQ query, and each row
	 * is stored under its user id. An id with no row is absent from the returned map.
	 */
	class LoadUserLocationFetcher implements Fetcher<AppContext, String, Triplet<User, Location, Company>> {
        @Override
        public String getBulkIdentifier() {
            return LoadUserLocationFetcher.class.getName();
        }

        /**
         * The ids arrive as a list and are turned into one id-set condition, so the number of ids
         * directly sets the size of the IN list in the SQL.
         */
        @Override
        public Map<String, Triplet<User, Location, Company>> load(
                AppContext ctx, List<String> ids) throws Exception {
            String statementString = ""; //$NON-NLS-1$
            ResultSet rs = null;
            Statement s = null;
            Map<String, Triplet<User, Location, Company>> results = new HashMap<String, Triplet<User, Location, Company>>();
            
            try
            {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView(UserDB.VIEWNAME);
                formatter.addIdSetWhereField(ids, UserDB.ViewColumns.User_Id);            
                statementString = formatter.getStatement();
                s = ctx.getConnection().createStatement();
                rs = s.executeQuery(statementString);
    
                while (rs.next()) {
                    User user = new User();
                    Company company = new Company();
                    Location loc = new Location();
                    
                    // One row feeds three readers because the view holds the U_, L_ and C_ aliases
                    // side by side. The user is read without extra data, and location and company
                    // are marked stored only when their own readers report success.
                    loadDataFromView(rs, user, false);
                    LocationDB locDB =new LocationDB();
                    if (locDB.loadDataFromView(rs,loc)) {
                        loc.successfulUpdate();
                    }
                    CompanyDB companyDB = new CompanyDB();
                    if (companyDB.loadDataFromView(rs,company)) {
                        company.successfulUpdate();
                    }
                    
                    // Keyed by the id read back from the row. A duplicate row for the same user
                    // would replace the earlier triplet.
                    results.put(user.getObjectID() , new Triplet<User, Location, Company>(user, loc, company));
                }
            } catch (SQLException ex) {
                _logger.logp(Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex);          
                throw ex;
            } catch (RuntimeException ex) {
                _logger.logp(Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex);          
                throw ex;
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (s != null) {
                        s.close();
                    }
                } catch (SQLException ignore) { 
                    //ignore it
                }
            }
            return results;
        }
	}
	
	/**
	 * Fills the four passed objects from the first company_userQ row for the id: the user (with or
	 * without extra data), the location, the company and the owner. Returns true once the query
	 * has run, whether or not a row matched; a missing user leaves the objects as passed.
	 */
	public boolean loadUserLocation(AppContext ctx, String Id, User user, Location loc, Company company, User ownerUser, boolean loadAllData) throws SQLException {
		boolean retval = false;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView(UserDB.VIEWNAME);
			// The id is compared as a string on U_Id, with no Deleted condition, so a deleted user
			// is loaded as well.
			formatter.addStringWhereField( Id, UserDB.ViewColumns.User_Id, (short) 1, (short) -1 );
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first row is read. The view is expected to hold one row per user id.
			if (rs.next()) {
				loadDataFromView(rs, user, loadAllData);
				LocationDB locDB =new LocationDB();
				if (locDB.loadDataFromView(rs,loc)) {
				    loc.successfulUpdate();
				}
				CompanyDB companyDB = new CompanyDB();
                if (companyDB.loadDataFromView(rs,company)) {
                    company.successfulUpdate();
                }
                loadOwnerUserFromView(rs, ownerUser);
			} 
			// Set outside the if, so an empty result still returns true.
			retval = true;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadUserLocation", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
	/**
	 * Looks for the text among non-deleted user names and last names through a UNION of two
	 * queries. Only the ID of the first returned row is stored in base, so with several matches
	 * the chosen user depends on the database's row order.
	 */
	public boolean findUserByName(AppContext ctx,  String userName, BaseObject base) throws SQLException {
		((User)base).clear();
	
		boolean retval = false;

		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(UserDB.TABLENAME);
			formatter.addResultField("ID");
            formatter.setDistinct(true);
            formatter.addStringWhereField(userName, Columns.NAME, (short) 1, (short) 4);
	        formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			
			// The first half is already captured as text, so clearing and rebuilding the formatter
			// for the last-name half cannot change it.
			formatter.clear();
			
			formatter  = ctx.getSqlSelectFormatter();
			formatter.setView(UserDB.TABLENAME);
			formatter.addResultField("ID");
            formatter.addStringWhereField(userName, Columns.LAST_NAME, (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            // UNION drops duplicate IDs, so a user matching both by user name and by last name
            // appears once.
            statementString +=  " UNION " + formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the id is set. Name and other fields stay as clear() left them, and callers
			// must load the user separately.
			if (rs.next()) {
			    base.setObjectID((_jdbcUtil.getID(rs, "ID")));
				
				base.successfulUpdate();
				retval = true;
			}
		
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByName", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByName", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
	
	/**
	 * Counts company_userQ rows for the user name in the given location and reports true for any
	 * count above 0. update uses it to detect a name already taken in a target location.
	 */
	protected boolean isUserInLocation(AppContext ctx, String locationId, String userName) throws SQLException{
		boolean retval = false;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField(ViewColumns.User_Id, (short) 9);
			formatter.setView(UserDB.VIEWNAME);
			formatter.addStringWhereField( userName, ViewColumns.Name, (short) 1, (short) 4 );
			
			// A null or empty locationId passes null as the value for U_Location_Id, and the
			// location's deleted flag is not checked.
			if(locationId == null || locationId.length() == 0) {
				formatter.addStringWhereField( null, ViewColumns.Location_Id, (short) 1, (short) -1 );
			}
			else {
			    //check locations only if the location is not deleted
				formatter.addStringWhereField( locationId, ViewColumns.Location_Id, (short) 1, (short) -1 );
				formatter.addBooleanWhereField(false, "L_Deleted");		
			}
			
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			// The count query returns one row. Its first column is compared with 0, so 1 or more
			// means the name is present.
			if (rs.next()) {
				if(JdbcUtility.getInt(rs, 1) > 0)
				{
					retval = true;
				}
			}
		}  catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isUserInLocation", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isUserInLocation", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
	
	
    /**
     * Matches the user name, and the company name when one is given, in company_userQ, and loads
     * the first row with extra data into base. Without a company name, a user name present in
     * several companies yields whichever row comes first.
     */
    public boolean findUserByCompanyNameAndUserName(AppContext ctx, String companyName, String userName, BaseObject base) throws SQLException  {
		((User)base).clear();
	
		boolean retval = false;

		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(UserDB.VIEWNAME);
			formatter.addStringWhereField(userName, ViewColumns.Name, (short) 1, (short) 4 );
			// An empty company name adds no company condition, making the search span all
			// companies.
			if (companyName != null && companyName.length() > 0) {
				formatter.addStringWhereField(companyName, ViewColumns.CompanyName, (short) 1, (short) 4);
			}
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			UserDB userDB = new UserDB();
			// The user's U_Deleted flag is not filtered, so a deleted user can be found and loaded
			// here.
			if (rs.next()) {
				userDB.loadDataFromView(rs, (User) base, true);
				
				base.successfulUpdate();
				retval = true;
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByCompanyNameAndUserName", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByCompanyNameAndUserName", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
    
    public boolean findUserByUserName(AppContext ctx, String userName, BaseObject base) throws SQLException  {
        return findUserByUserName(ctx, userName, base, false);
    }

	/**
	 * Loads the first non-deleted Users row with that name (comparison code 4), optionally
	 * requiring is_user_active. base is cleared first, so a false result leaves it empty; update
	 * relies on this to detect name conflicts and existing reserved users.
	 */
	public boolean findUserByUserName(AppContext ctx, String userName, BaseObject base, boolean activeUsersOnly) throws SQLException  {
		((User)base).clear();
		boolean retval = false;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(UserDB.TABLENAME);
			formatter.addStringWhereField(userName, Columns.NAME, (short) 1, (short) 4 );
			formatter.addBooleanWhereField(false, "Deleted");
			if (activeUsersOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			UserDB userDB = new UserDB();
			if (rs.next()) {
				// The loadData result is ignored. The method reports true as soon as a row exists.
				userDB.loadData(rs, base);			
				base.successfulUpdate();
				retval = true;
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByUserName", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUserByUserName", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
	
	/**
	 * Replaces the vector with every non-deleted user matched under comparison code 9 against
	 * userNames, keeping rows that loadData maps successfully. The returned flag is the loadData
	 * result for the last row read, or false when no row came back.
	 */
	public boolean findUsersByUserNames(AppContext ctx, String userNames, Vector<User> users, boolean activeUsersOnly) throws SQLException  {
		users.clear();
		boolean retval = false;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(UserDB.TABLENAME);
			// The whole userNames string is handed to the formatter as one value. How it is split
			// or matched is decided by code 9 inside SqlSelectFormatter.
			formatter.addStringWhereField(userNames, Columns.NAME, (short) 9, (short) 4 );
			formatter.addBooleanWhereField(false, "Deleted");
			if (activeUsersOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			User user = null;
			while (rs.next()) {
				user = new User();
				// retval is overwritten on each row, so it reflects the last row only, not whether
				// any user was added.
				retval = loadData(rs, user);			
				if (retval) {
				    user.successfulUpdate();
				    users.add(user);
				}
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUsersByUserNames", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "findUsersByUserNames", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;	
	}
	
	/**
	 * Counts users with that name in the given undeleted company. Any count above 0 returns true,
	 * which update uses before moving a user to another company.
	 */
	public boolean isUserInCompany(AppContext ctx, String companyId, String userName) throws SQLException {
		boolean retval = false;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField(ViewColumns.User_Id, (short) 9);
			formatter.setView(UserDB.VIEWNAME);
			formatter.addStringWhereField( userName, ViewColumns.Name, (short) 1, (short) 4 );
			// companyId is compared as a string. A null companyId is passed straight to the
			// formatter.
			formatter.addStringWhereField( companyId, ViewColumns.CompanyID, (short) 1, (short) -1 );
			formatter.addBooleanWhereField(false, "C_Deleted");		
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if (rs.next()) {
				if(JdbcUtility.getInt(rs, 1) > 0)
				{
					retval = true;
				}
			}
		}  catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isUserInCompany", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isUserInCompany", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
	//Only load roles locally set for user
	public boolean loadRolesList(AppContext ctx, String Id, Vector<UserRole> List) throws SQLException {	 
		// Returns false only for a null vector. Otherwise the vector is emptied and refilled, and
		// true is returned after the query, even when the user has no roles.
		boolean retval = false;
	    Statement s = null;
    	ResultSet rs = null;
	        
        if (null == List) {
        	return retval;
        }
        // On a Vector, clear and removeAllElements both empty it; either call alone would do.
        List.clear();
        List.removeAllElements();
        
        try {
        	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView("User_Roles");
			formatter.addIdWhereField(Id, "User_Id", (short) 1);

            formatter.addBooleanWhereField(false, "Deleted");
			String statementString = formatter.getStatement();			
            s = ctx.getConnection().createStatement();            
            rs = s.executeQuery(statementString);
            UserRole element = null;            
            UserRoleDB urp = new UserRoleDB();
            while (rs.next()) {
            	element = new UserRole();
                urp.loadData(rs, element); 
                // marked as stored, so saving the user does not insert its roles again
                element.successfulUpdate();
                List.addElement(element);                
            }
            // Set after the loop, so an empty role set still counts as success.
            // loadCompleteUserRolesList treats this result as "direct roles loaded".
            retval = true;
            
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadRolesList", ex.getMessage());            
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadRolesList", ex.getMessage());            
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
        return retval;
	}
	
	/**
	 * Collects the user's directly assigned role definitions, then appends group-inherited
	 * definitions whose id is not already present. Example: direct {A} and inherited {A, B} give
	 * {A, B}. The returned flag reflects only the direct load, so a user with inherited roles but
	 * no direct ones gets false while roleList is filled.
	 */
	public boolean loadCompleteRolesList(AppContext ctx, String Id, Vector<RoleDefinition> roleList) throws SQLException {
        boolean retval = false;        
        Hashtable<String, RoleDefinition> roleTable = new Hashtable<String, RoleDefinition>();
        RoleDefinition role;
        UserRoleMgrDB roleMgrDB = new UserRoleMgrDB();
        // Assignment inside the condition: retval receives the direct-load result and the loop
        // indexes each direct role by its object id.
        if (retval = roleMgrDB.loadUserRolesByUserid(ctx, Id, roleList)) {
        	for (int i = 0; i < roleList.size(); i++) {
                role = roleList.elementAt(i);
                roleTable.put(role.getObjectID(), role);
            }
        }
        Vector<RoleDefinition> inheritRoleList = new Vector<RoleDefinition>();
        boolean retval2 = roleMgrDB.loadUsersInGroupInRole(ctx, Id, inheritRoleList);
        // When neither lookup succeeded, the vector is emptied, removing anything
        // loadUserRolesByUserid may have left in it.
        if (!retval && !retval2) {
        	 roleList.removeAllElements();
        }
        else if (retval2){
        	// Inherited definitions are skipped when their id was seen among the direct roles,
        	// which keeps a role inherited from several groups from being added twice only if it
        	// is also direct.
        	for (int i = 0; i < inheritRoleList.size(); i++) {
        		role = inheritRoleList.elementAt(i);
                if (!roleTable.containsKey(role.getObjectID())) {
                	roleList.addElement(role);
                }
            }	        
        }
        return retval;        
    }
	
	/**
	 * Same merge as loadCompleteRolesList, but at the UserRole level. Direct rows come from
	 * loadRolesList and are indexed by role definition id, and each inherited definition missing
	 * from that index becomes a new UserRole for this user.
	 */
	public boolean loadCompleteUserRolesList(AppContext ctx, String Id, Vector<UserRole> roleList) throws SQLException {
        boolean retval = false;   
        
        Hashtable<String, UserRole> roleTable = new Hashtable<String, UserRole>();        
        UserRole role;        
        UserRoleMgrDB roleMgrDB = new UserRoleMgrDB();       
        
        // loadRolesList returns true whenever the vector is non-null and the query ran, so the
        // index is built even for an empty direct list.
        if (retval = loadRolesList(ctx, Id, roleList)) {
        	for (int i = 0; i < roleList.size(); i++) {
        		role = roleList.elementAt(i);        		
                roleTable.put(role.getRoleDefinitionID(), role);
            }
        }
        Vector<RoleDefinition> inheritRoleList = new Vector<RoleDefinition>();
                
        boolean retval2 = roleMgrDB.loadUsersInGroupInRole(ctx, Id, inheritRoleList);
        // Reached only when loadRolesList returned false, meaning a null vector, and no inherited
        // roles were found.
        if (!retval && !retval2) {
        	 roleList.removeAllElements();
        } else if (retval2) {
        	RoleDefinition roleDef;
        	for (int i = 0; i < inheritRoleList.size(); i++) {
        		roleDef = inheritRoleList.elementAt(i);        		
        		
                // The direct index is keyed by role definition id and the inherited entries by
                // their object id, which names the same definition.
                if (!roleTable.containsKey(roleDef.getObjectID())) {
                	UserRole userRole = new UserRole();
                	userRole.setRoleDefinitionID(roleDef.getObjectID());
                	userRole.setUserID(Id);
                	//inherited roles are not saved
                	userRole.setModified(false);
                	// saveSubitems writes only roles whose isModified is true. The false flag set
                	// just above is what keeps these inherited entries out of User_Roles when the
                	// user is saved.
                	roleList.addElement(userRole);
                }
            }	        
        }
        return retval;        
    }
	
	/**
	 * The complete role lists of several users, one after the other in roleList.
	 */
	public void loadCompleteUserRolesList(AppContext ctx, List<String> userIds, Vector<UserRole> roleList) throws SQLException {
		// Each user's complete list is loaded separately and appended in input order. Entries are
		// told apart only by their user ids, and a duplicated id in userIds appends that user's
		// roles twice.
		for (String userId : userIds) {
			Vector<UserRole> userRoles = new Vector<UserRole>();
			loadCompleteUserRolesList(ctx, userId, userRoles);
			roleList.addAll(userRoles);
		}
	}

	/**
	 * Checks role id 00001_0000000002. A non-null userRole is also filled from the matching row.
	 */
	public boolean isProjectManager(AppContext ctx, String userId, UserRole userRole) throws SQLException {
		return isRoleAssigned(ctx, userId, "00001_0000000002", userRole);
	}
	
	public boolean isProjectCreator(AppContext ctx, String userId, UserRole userRole)throws SQLException  {
		return isRoleAssigned(ctx, userId, "00001_0000000003", userRole);
	}
	
	/**
	 * Looks up UserRolesQ for the user/role pair. With userRole null the answer is whether any row
	 * exists; otherwise userRole is cleared and filled from the first row, and the result is
	 * UserRoleDB's load result, false when no row matched.
	 */
	private boolean isRoleAssigned(AppContext ctx, String userId, String roleID, UserRole userRole) throws SQLException {
		boolean retval = false;
	    Statement s = null;
    	ResultSet rs = null;
        
        try {
        	SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("UserRolesQ");
			formatter.addIdWhereField(userId, "U_Id", (short) 1);
			formatter.addIdWhereField(roleID, "R_id", (short) 1);
			String statementString = formatter.getStatement();				        	
			s = ctx.getConnection().createStatement();            	
			rs = s.executeQuery(statementString);
            // Without a target object only existence matters, so rs.next() alone gives the result.
            if (userRole == null) {
            	retval = rs.next();
            } else {
            	userRole.clear();
				if (rs.next()) {
					retval = (new UserRoleDB()).loadDataFromView(rs, _jdbcUtil, userRole);
				}
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isProjectManager", ex.getMessage());  
            throw ex;          
        } catch (RuntimeException ex) {
            LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isProjectManager", ex.getMessage());            
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
	/**
	 * True when MgrCompanyVisDB.loadByUserID returns at least one company visibility entry for the
	 * user.
	 */
	public boolean hasLimitedVisibility(AppContext ctx, String userId) throws SQLException {
		MgrCompanyVisDB  mgrCompanyVisDB = new MgrCompanyVisDB();		
		Vector<MgrCompanyVis> companyList = new Vector<MgrCompanyVis>();		
		mgrCompanyVisDB.loadByUserID(ctx, userId, companyList, null);
		return ((companyList != null) && (companyList.size() > 0));
	}
	
	/** A project manager without limited visibility (see hasLimitedVisibility). */
	public boolean isPMWithFullVisibility(AppContext ctx, String userId) throws SQLException {
		// isProjectManager runs first. For non-managers the && operator skips the visibility
		// query.
		return isProjectManager(ctx, userId, null) && !hasLimitedVisibility(ctx, userId);
	}

	/** A project manager with limited visibility (see hasLimitedVisibility). */
	public boolean isPMWithLimitedVisibility(AppContext ctx, String userId) throws SQLException {
		// Same short-circuit order: the visibility entries are loaded only for project managers.
		return isProjectManager(ctx, userId, null) && hasLimitedVisibility(ctx, userId);
	}

	/** The ids among userIds that belong to admin users (see isAdmin). */
	public Set<String> getAdminUserIDs(AppContext ctx, Collection<String> userIds) throws SQLException {
		// Calls is_Admin once per id, so n ids cost n database round trips.
		Set<String> adminUserIds = new HashSet<String>();
		for (String userId : userIds) {
			if (isAdmin(ctx, userId))
				adminUserIds.add(userId);
		}
		return adminUserIds;
	}

	/**
	 * Calls the database function is_Admin through JDBC call syntax. The return value is
	 * registered as out parameter 1 and the id bound as parameter 2, and any result above 0 counts
	 * as admin.
	 */
	public boolean isAdmin(AppContext ctx, String userId) throws SQLException {
		boolean retval = false;
		CallableStatement cs = null;
		String statementString = ""; //$NON-NLS-1$
		try {
			// The call string must keep the "? =" form, or parameter 1 would no longer be the
			// function result.
			statementString = "{? = call is_Admin(?)}";
			cs = ctx.getConnection().prepareCall(statementString);
			cs.registerOutParameter(1, Types.INTEGER);
			cs.setString(2, userId);			
			cs.execute();
			int retValue = cs.getInt(1);
			retval = retValue > 0;
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isAdmin", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "isAdmin", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
    public boolean isTaskTypeCreator(AppContext ctx, String userId) throws SQLException {
        boolean retval = false;
        CallableStatement cs = null;
        String statementString = ""; //$NON-NLS-1$
        // Admins return true before is_task_type_creator is called, so that function's answer
        // matters only for non-admins.
        if (isAdmin(ctx, userId)) {
            return true;
        }
        try {
            statementString = "{? = call is_task_type_creator(?)}";
            cs = ctx.getConnection().prepareCall(statementString);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setString(2, userId);          
            cs.execute();
            int retValue = cs.getInt(1);
            retval = retValue > 0;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "isTaskTypeCreator", statementString, ex);            
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "isTaskTypeCreator", statementString, ex);            
            throw ex;
        } finally {
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
        return retval;
    }
    
    public boolean isUserCreator(AppContext ctx, String userId) throws SQLException {
        boolean retval = false;
        CallableStatement cs = null;
        String statementString = ""; //$NON-NLS-1$
        // Same admin short-circuit as isTaskTypeCreator, skipping the is_user_creator call for
        // admins.
        if (isAdmin(ctx, userId)) {
            return true;
        }
        try {
            statementString = "{? = call is_user_creator(?)}";
            cs = ctx.getConnection().prepareCall(statementString);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setString(2, userId);          
            cs.execute();
            int retValue = cs.getInt(1);
            retval = retValue > 0;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "isUserCreator", statementString, ex);            
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "isUserCreator", statementString, ex);            
            throw ex;
        } finally {
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
        return retval;
    }
	
	/**
	 * Group memberships (UserInGroup records) loaded by UserInGroupDB, as distinct from the Group
	 * objects returned by the overloads below.
	 */
	public boolean loadGroupList(AppContext ctx, String Id, Vector<UserInGroup> List) throws SQLException {
	    UserInGroupDB ugp = new UserInGroupDB();
	    return ugp.loadByUserID(ctx, Id, List);
	}
	
	/**
	 * Load the list of groups a given user is registered in
	 */
	public boolean loadGroupList(AppContext ctx, String userId, String groupName, Vector<Group> groupList) throws SQLException {
		// Delegates with groupManagersOnly false, so any membership counts. A null or empty
		// groupName means no name filter.
		return loadGroupListWhereUserIsGM(ctx, userId, groupName, false, groupList);					
	}
	
	/**
	 * The groups the given user is registered in.
	 */
	public Vector<Group> loadGroupList(AppContext ctx, String userId) throws SQLException {
		// The boolean result is dropped. An empty vector signals no groups.
		Vector<Group> groupList = new Vector<Group>();
		loadGroupList(ctx, userId, null, groupList);
		return groupList;
	}
	
	/**
	 * Load the list of groups a given user is registered in matching with a given filter
	 */
	public boolean loadFilteredGroupList(AppContext ctx, String userId, Vector<Criteria> filterList, Vector<Group> groupList) throws SQLException {
		return loadFilteredGroupListWhereUserIsGM(ctx, userId, filterList, false, groupList);					
	}
	
	/**
	 * Load the list of groups in which the given user is a Group Manager
	 */
	public boolean loadGroupListWhereUserIsGM(AppContext ctx, String userId, String groupName, Vector<Group> groupList) throws SQLException {

		return loadGroupListWhereUserIsGM(ctx, userId, groupName, true, groupList);					
	
	}
	
	/**
	 * Load the list of groups of the user either as a member or group manager
	 * matching a certain filter
	 */
	public boolean loadFilteredGroupListWhereUserIsGM(AppContext ctx, String userId, Vector<Criteria> filterList, boolean groupManagersOnly, Vector<Group> groupList) throws SQLException {

		// Appends to groupList without clearing it. The boolean reflects whether groupList is
		// non-empty afterwards, including earlier elements.
		boolean retval = false;
	        
	    Statement s = null;
    	ResultSet rs = null;
    	String statementString = ""; //$NON-NLS-1$
        try {
	        SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        
	        formatter.addResultField("group_id");
	        formatter.addResultField("groupname");
	        
	        // find_User_In_Group exposes user_id, group_id, groupname, Deleted and Group_Manager,
	        // which are the only names used below.
	        formatter.setView("find_User_In_Group");
	        formatter.addIdWhereField(userId, "user_id", (short) 1);
	        
        	if ( filterList != null &&  filterList.size() > 0 ) {
        		Filter filter = new Filter();
        		filter.buildWhereClause(formatter, filterList);
        	}
        	
        	formatter.addOrderByField("groupname", (short) 4);
        	// Deleted false and, when requested, Group_Manager true restrict the rows to undeleted
        	// memberships where the user manages the group.
        	formatter.addBooleanWhereField(false, "Deleted");
        	if (groupManagersOnly) {
        	    formatter.addBooleanWhereField(true, "Group_Manager");
        	}
	        
	        statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();              
            rs = s.executeQuery(statementString);
            while (rs.next()) {	              
	            Group group = new Group();
	            // Only id and name are mapped. The group is then marked undeleted and loaded while
	            // its other fields keep their defaults.
	            group.setObjectID ( _jdbcUtil.getID(rs, "group_id"));
	            group.setName(_jdbcUtil.getString(rs, "groupname"));
                group.setDeleted(false);
	            group.setLoaded(true);
	            groupList.addElement(group);
            }           
			
			// Mirrors the other list loaders: the result is true when the list holds anything,
			// including elements added by earlier calls.
			if (groupList.size() > 0) {
			    retval = true;
			} else {
			    retval = false;
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
					
	}
	
	/**
	 * Load the list of groups of the user, filtered by group name prefix,
	 * optionally only those in which the user is a Group Manager
	 */
	public boolean loadGroupListWhereUserIsGM(AppContext ctx, String userId, String groupName, boolean groupManagersOnly, Vector<Group> groupList) throws SQLException {

		Vector<Criteria> filterList = null;
		try {
			// The group name becomes a GROUPS criterion on field 2 with a trailing "*", so "Eng"
			// becomes the value "Eng*".
			if (StringUtils.checkForValue(groupName)) {
				Criteria criteria = new Criteria();
				criteria.setCategory(Parameters.Category.GROUPS);
				criteria.setField(2);
				criteria.setFromValue(groupName + "*");
				
				filterList = new Vector<Criteria>();
				filterList.addElement(criteria);
			}	
		} catch (InvalidFilterParameter e) {
			// An invalid criterion is logged and filterList stays null, so the lookup continues
			// without a name filter and returns every group of the user.
			_logger.logp(Level.SEVERE, "UserDB", "loadGroupListWhereUserIsGM", "Invalid Parameter", e);
		}
		

		// Both paths end here. Only filterList and groupManagersOnly differ between the public
		// overloads.
		return loadFilteredGroupListWhereUserIsGM(ctx, userId, filterList, groupManagersOnly, groupList);					
	
	}
	
	/**
	 * Clears userProfile and loads it through UserProfileDB. A null userProfile returns false
	 * without a query, and errors are logged and rethrown.
	 */
	public boolean loadUserProfile(AppContext ctx, String UserId, UserProfile userProfile) throws SQLException, Exception {
		
	    boolean retval = false;
		// Checked before clear(), which would otherwise be called on null.
		if (null == userProfile) {
			return retval;
		}
		userProfile.clear();
		
		try {
		    UserProfileDB userProfileDB = new UserProfileDB();
			retval = userProfileDB.load(ctx, UserId, userProfile);					
		} catch (SQLException ex) {			
			_logger.logp(Level.SEVERE, "UserDB", "loadUserProfile", ex.getMessage());			
            throw ex;
		} catch (Exception ex) {			
			_logger.logp(Level.SEVERE, "UserDB", "loadUserProfile", ex.getMessage());
            throw ex;
		} 

		return retval;
	}
	
	/**
	 * Returns false without any query when either id lacks a value. Otherwise it asks the function
	 * user_is_PM_of_project and treats any positive result as ownership.
	 */
	public boolean isUserOwnerOfProject(AppContext ctx, String userID, String projectID) throws SQLException {
		boolean retval = false;
		CallableStatement cs = null;
		String statementString = ""; //$NON-NLS-1$
		// StringUtils.checkForValue guards both ids, so an empty id short-circuits to false
		// instead of reaching the function.
		if (StringUtils.checkForValue(userID) && StringUtils.checkForValue(projectID)) {
			try {
				statementString = "{? = call user_is_PM_of_project(?, ?)}";
				cs = ctx.getConnection().prepareCall(statementString);
				cs.registerOutParameter(1, Types.INTEGER);
				cs.setString(2, userID );
				cs.setString(3, projectID);
				cs.execute();
				
				int result = cs.getInt(1);
				retval = result > 0;		                
			} catch (SQLException ex) {
				LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isUserOwnerOfProject", statementString, ex);
				throw ex;
			}  catch (RuntimeException ex) {
				LogMgr.getLogger(UserDB.class).logp(Level.SEVERE, null, "isUserOwnerOfProject", statementString, ex);
				throw ex;
			} finally {
	            try {
	                if (cs != null) {
	                    cs.close();
	                }
	            } catch (SQLException ignore) { 
	                //ignore it
	            }
	        }
		}
		return retval;
	}
	
	/**
	 * Maps a user to a numeric type. A MaxSessions other than -1 gives 2 before any role is
	 * checked. Otherwise the first of role ids 00001_0000000001, 00001_0000000002 and
	 * 00001_0000000003 found among the complete role definitions gives 0, 1 or 4, else 3. Example:
	 * MaxSessions -1 with the second and third roles gives 1.
	 */
	public int getUserType(AppContext ctx, User user) throws SQLException{
	    // The in-memory value is used, so the user must already have MaxSessions loaded. A fresh
	    // User with a default value could take this branch by mistake.
	    if (user.getMaxSessions() != -1) {
	        return 2;
	    }
	  
		Vector<RoleDefinition> roleDefList = new Vector<RoleDefinition>();
		// The result flag is ignored; the vector is scanned whether or not direct roles were
		// found, because inherited roles may still be present.
		loadCompleteRolesList(ctx, user.getObjectID(),roleDefList);
		// The checks are ordered, so a user holding several roles receives the code of the
		// earliest one in this chain.
		if (null != VectorUtils.findObjectInList(roleDefList, "00001_0000000001")) {
			return 0;
		} else if (null != VectorUtils.findObjectInList(roleDefList, "00001_0000000002")) {
			return 1;
		} else if (null != VectorUtils.findObjectInList(roleDefList, "00001_0000000003")) {
			return 4;	
		} else {
		    return 3;
		}
		
	}
	
	/**
	 * Counts users selected by loadAdminPMUsersQuery in count form and returns 0 when no row comes
	 * back.
	 */
	public static int countNrAdminPMUsers(AppContext ctx) throws SQLException {
        Statement s = null;
        ResultSet rs = null;
        String statementString = null;
        try {
            statementString = loadAdminPMUsersQuery(ctx, true);                 
            s = ctx.getConnection().createStatement();                      
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                return JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } 
        catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }        
        return 0;       
    }
	
	/**
	 * Runs countUsersWithRoleQuery and returns its first column, or 0 without a row.
	 * countNrRegularUsers subtracts this from countNrUsersNoSDK.
	 */
	public static int countUsersWithRoles(AppContext ctx) throws SQLException {
		try (Statement s = ctx.getConnection().createStatement() ;
			 ResultSet rs = s.executeQuery(countUsersWithRoleQuery(ctx))) {
			if (rs.next()) {
				return JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "UserDB:countUsersWithRoleQuery", e);
			throw e;
		}
		return 0;
	}
	
    /**
     * Counts project-creator role holders outside group 00001_0000000001, using the count form of
     * loadProjectCreatorUsersQuery.
     */
    public static int countNrProjectCreatorUsers(AppContext ctx) throws SQLException {
		try (Statement s = ctx.getConnection().createStatement() ;
			 ResultSet rs = s.executeQuery(loadProjectCreatorUsersQuery(ctx, true))) {
			if (rs.next()) {
				return JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "UserDB:countNrProjectCreatorUsers", e);
			throw e;
		}
		return 0;
    }
	
    /**
     * Builds a query over the SDK branch of addCommonUserSubQueries. countOnly selects ID with
     * result code 9; otherwise a distinct list of Users.Id is returned.
     */
    public static String loadSDKUsersQuery(AppContext ctx, boolean countOnly) {	       
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        
        if (countOnly) {
            formatter.addResultField(Columns.ID, (short) 9);
        } else {            
            formatter.setDistinct(true);
            formatter.addResultField("Users.Id");
        }
        
        formatter.setView(UserDB.TABLENAME);               
        addCommonUserSubQueries(formatter, true, false);
        
        return  formatter.getStatement();            
    }
    
    /**
     * The where clause is rendered first because createHasRoleStatement clears and fills a
     * formatter taken from the same context. Computing it after the clear() below would overwrite
     * the fields of the query being built.
     */
    private static String countUsersWithRoleQuery(AppContext ctx) {	 
        String conditionString  = createHasRoleStatement(ctx);
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        
        formatter.addResultField("Users.ID", (short) 15);
        formatter.setView(UserDB.TABLENAME);
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
        formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);        
        formatter.addStatementWhereField(conditionString);
        
        return  formatter.getStatement();
    }
    
    /**
     * Load the list of users having the admin or PM role
     */
    public static String loadAdminPMUsersQuery(AppContext ctx, boolean countOnly) {      
        // Condition text comes first for the same reason: the helper clears and reuses a formatter
        // from this context before the query itself is assembled.
        String conditionString  = createAdminOrPMStatement(ctx);
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (countOnly) {
            formatter.addResultField("Users.ID", (short) 15);
        } else {            
            formatter.setDistinct(true);
            formatter.addResultField("Users.ID");
        }
        
        formatter.setView(UserDB.TABLENAME);
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
        formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);        
        formatter.addStatementWhereField(conditionString);
        
        return  formatter.getStatement();            
    }
    
    /**
     * Selects holders of role 00001_0000000003 whose role row is not deleted and who are not
     * members of group 00001_0000000001. The NOT EXISTS clause refers to the outer User_Roles row.
     */
    public static String loadProjectCreatorUsersQuery(AppContext ctx, boolean countOnly) {         
        String conditionString  = createNotAdminStatement(ctx);
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (countOnly) {
            formatter.addResultField("Users.ID", (short) 15);
        } else {            
            formatter.setDistinct(true);
            formatter.addResultField("Users.ID");
        }        
        formatter.setView("User_Roles");
        formatter.addJoin(UserDB.TABLENAME, UserDB.TABLENAME, "User_Roles.User_Id", "Users.ID", (short) 0);
        // Role id 00001_0000000003 is the one isProjectCreator checks.
        formatter.addIdWhereField("00001_0000000003", "User_Roles.Role_Id", (short) 1);
        formatter.addBooleanWhereField(false, "User_Roles.Deleted");
        // With includeSDKUsers false this adds the non-SDK MaxSessions test, excludes
        // User.builtinIds(), and requires Users not deleted and active.
        addCommonUserSubQueries(formatter, false, false);
        // Wraps createNotAdminStatement in NOT EXISTS. That subquery refers to User_Roles.User_Id,
        // which is why User_Roles is the view here.
        formatter.addNotExistsStatement(conditionString);        
        return  formatter.getStatement();            
    }
    
    /**
     * Create filter clause for the subquery user is not admin
    */
    private static String createNotAdminStatement(AppContext ctx) {
        // Correlated subquery text: it selects undeleted Users_In_Group rows in group
        // 00001_0000000001 for the same user as the outer User_Roles row. It only works embedded
        // in a query where User_Roles is in scope.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
       
        formatter.clear();
        formatter.clear();
        formatter.setView("Users_In_Group");
        formatter.addResultField("Users_In_Group.User_Id");        
        formatter.addIdWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1);
        // A column-to-column condition, not a value: it ties the subquery to the outer query's
        // current User_Roles row.
        formatter.addColumnWhereField("Users_In_Group.User_Id", "User_Roles.User_Id");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        
        return formatter.getStatement();        
    }
	
	/**
	 * Create filter clause for subquery is admin or PM
	*/
	private static String createAdminOrPMStatement(AppContext ctx) {
		// Returns only a where clause. The common user conditions are rendered once to text and
		// appended twice, once after the admin-group test and once after the project-manager role
		// test. The connector and grouping numbers decide how the two blocks combine.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	   
	    formatter.clear();
	    addCommonUserSubQueries(formatter, false, false);
	    // Only the where clause is taken, not the full statement, so the text can be nested inside
	    // the two blocks built below.
	    String userConditionsString = formatter.getWhereClause();
	    
	    formatter.clear(); 
	    // First block: membership in group 00001_0000000001 that is not deleted, followed by the
	    // common conditions.
	    formatter.addStringWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1, (short) -1, 1, (short) 1);
	    formatter.addBooleanWhereField(false, "Users_In_Group.Deleted", 1, (short) 0);
	    formatter.addStatementWhereField(userConditionsString, 2, (short) 2);

	    // Second block: role 00001_0000000002 on an undeleted User_Roles row, followed by the
	    // common conditions again.
	    formatter.addStringWhereField("00001_0000000002", "User_Roles.Role_Id", (short) 1, (short) -1, 1, (short) 1);
	    formatter.addBooleanWhereField(false, "User_Roles.Deleted");
	    formatter.addStatementWhereField(userConditionsString, 1, (short) 2);
	    
	    // The caller pastes this clause into a query that joins Users_In_Group and User_Roles,
	    // since both are referenced here.
	    return formatter.getWhereClause();        
	}
	
	/**
	 * Create filter wherestatement 
	*/
	private static String createHasRoleStatement(AppContext ctx) {
	    // Builds the condition for users holding any undeleted role or an undeleted admin-group
	    // membership, combined with the common user conditions. Each part is rendered as text on a
	    // cleared formatter before the next one starts.
	    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	   
	    formatter.clear();
	    addCommonUserSubQueries(formatter, false, false);
	    String userConditionsString = formatter.getWhereClause();
	    
	    formatter.clear(); 
	    addUserAdminSubQueries(formatter, false, false);
	    String userAdminString = formatter.getWhereClause();
	    
	    formatter.clear();
	    // Joins the undeleted-role test with the admin-group text through connector 2 and grouping
	    // 1, then appends the common conditions, so both alternatives are restricted to the same
	    // population.
	    formatter.addBooleanWhereField(false, "User_Roles.Deleted", 2, (short) 1);
	    formatter.addStatementWhereField(userAdminString, 1, (short) 2);
	    formatter.addStatementWhereField(userConditionsString);
	    
	    return formatter.getWhereClause();
	}
	
	/**
	 * Adds the undeleted Users_In_Group condition for group 00001_0000000001. The two boolean
	 * parameters are not read by this method.
	 */
	private static void addUserAdminSubQueries(SqlSelectFormatter formatter, boolean includeSDKUsers, boolean includeGuaranteedAccess) {
	    formatter.addStringWhereField("00001_0000000001", "Users_In_Group.Group_Id", (short) 1, (short) -1, 1, (short) 1);
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted", 1, (short) 2);
	}
		
	/**
	 * Shared user filter. The SDK branch tests MaxSessions against -1 with comparison code 6,
	 * optionally grouped with guaranteed_access = true. The other branch tests MaxSessions against
	 * -1 with code 1 and excludes the built-in user ids. Both branches then require Users.Deleted
	 * false and IS_ACTIVE true.
	 */
	private static void addCommonUserSubQueries(SqlSelectFormatter formatter, boolean includeSDKUsers, boolean includeGuaranteedAccess) {
	    if (includeSDKUsers) {
	        // Connector and grouping change only when guaranteed access is included, so the
	        // MaxSessions and guaranteed_access conditions form one group.
	        int nextFieldConnector = (includeGuaranteedAccess ? 2 : 1);
	        short grouping = (includeGuaranteedAccess ? (short) 1 : (short) 0);
	        formatter.addIntWhereField(-1, "Users.MaxSessions", (short) 6, (short) -1, nextFieldConnector, grouping);
            if (includeGuaranteedAccess) {                
                formatter.addBooleanWhereField(true, Columns.GUARANTEED_ACCESS_KEY, 1, (short) 2);
            }
	    } else {
	        formatter.addIntWhereField(-1, "Users.MaxSessions", (short) 1, (short) -1);   
	        // Built-in accounts are excluded only in the non-SDK branch, so they are left out of
	        // regular-user counts.
	        formatter.addIdNotInSetWhereField(User.builtinIds(), "Users.ID");
	    }
        // These two conditions are added in both branches, so every count using this helper
        // ignores deleted and inactive users.
        formatter.addBooleanWhereField(false, "Users.Deleted");
        formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
	}	
	
	public static int countNrUsersNoSDK(AppContext ctx) throws SQLException {
	    Statement s = null;
        ResultSet rs = null;
        String statementString = null;
        try {
            SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
            formatter.clear();            
            formatter.addResultField("ID", (short) 9);
            formatter.setView(UserDB.TABLENAME);
            addCommonUserSubQueries(formatter, false, false);  
            statementString = formatter.getStatement();         
                   
            s = ctx.getConnection().createStatement();            	
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                return JdbcUtility.getInt(rs, 1);
            } 
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
        return 0;
	}
	
	/**
	 * Both counts use the same non-SDK common conditions, so the difference counts users of that
	 * population without any role. Example: 50 non-SDK users, of whom 12 are counted by
	 * countUsersWithRoles, gives 38.
	 */
	public static int countNrRegularUsers(AppContext ctx) throws SQLException {	    
	    int nrNoSDKUSers = countNrUsersNoSDK(ctx);	  
	    int nrUsersWithRoles = countUsersWithRoles(ctx);
	    // No lower bound is applied. If the role count ever exceeded the non-SDK count, a negative
	    // number would be returned.
	    return nrNoSDKUSers - nrUsersWithRoles;
	}

	/**
	 * Reads MaxSessions with result code 17 over the SDK branch and returns the first column of
	 * the first row, or 0 when there is no row.
	 */
	public static int countNrSDKSessions(AppContext ctx) throws SQLException {	    
        Statement s = null;
        ResultSet rs = null;
        String statementString = null;
        try {
            
            SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
            formatter.clear();            
            // Unlike getNrOfCustomSessions, which adds rows in Java, this relies on code 17 in the
            // formatter and reads a single row.
            formatter.addResultField(Columns.MAX_SESSIONS, (short) 17);
            formatter.setView(UserDB.TABLENAME);
            addCommonUserSubQueries(formatter, true, false);
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();            	
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                return JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } 
        catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }        
        return 0;
    } 
	
	/**
	 * Counts SDK-branch users with the count form of loadSDKUsersQuery and returns 0 when no row
	 * comes back.
	 */
	public static int countNrSDKUsers(AppContext ctx) throws SQLException {
	    Statement s = null;
        ResultSet rs = null;
        String statementString = null;
        try {
            statementString = loadSDKUsersQuery(ctx, true);          
            s = ctx.getConnection().createStatement();                      
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                return JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } 
        catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);      
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }        
        return 0;
	}
	
	/**
	 * Resolves false at once for users that are neither manager nor admin, without any query.
	 * Otherwise it checks for a Projects row whose ID and Manager_Id are the project and the user,
	 * with Group_PM false.
	 */
	public FetchResult<Boolean> isUserDirectOwnerOfProject(FetchHandler fh, AppContext ctx, AccessControlObject aco, String projectId) {
        
        // The access object is consulted first, so the database is never asked about users lacking
        // the manager or admin flag.
        if (!aco.isMgr() && !aco.isAdmin()) {
            FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
            returnValue.resolve(false);
            return returnValue;
        }
        
        // Key values are given in the same order as the column list (ID, then Manager_Id), and the
        // fetcher matches them by position.
        return fh.requestItem(ctx, Arrays.asList(projectId, aco.getUserId()), 
                                                       new ExistByForeignKeyFetcher(Arrays.asList("ID", "Manager_Id"), "Projects", "Group_PM", false));
    }
	
	/**
	 * Starts one existence request per group, each matching Projects.ID and Manager_Id with
	 * Group_PM true, and resolves true as soon as one of them is true. It resolves false when none
	 * is true, including a null groupList.
	 */
	public FetchResult<Boolean> isGroupOwnerOfProject(FetchHandler fh, AppContext ctx, Vector<Group> groupList, String projectId) {
        FetchResult<Boolean> returnValue = new FetchResult<Boolean>();
        ExistByForeignKeyFetcher fetcher = new ExistByForeignKeyFetcher(Arrays.asList("ID", "Manager_Id"), "Projects", "Group_PM", true);
        List<FetchResult<Boolean>> results = new ArrayList<FetchResult<Boolean>>();
        
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.elementAt(i);
                // The same fetcher instance serves every request, and each request forwards its
                // errors to returnValue, so one failing group fails the whole answer.
                FetchResult<Boolean> requestItem = fh.requestItem(ctx, Arrays.asList(projectId, group.getObjectID()), 
                        fetcher).errorsBubbleTo(returnValue);
                results.add(requestItem);
            }
        } 
        
        // fh.all combines the per-group results in one consumer, which sees them after every
        // request has finished.
        fh.all(results).errorsBubbleTo(returnValue).consume(new FetchConsumer<List<Boolean>>() {
            @Override
            public void withResult(List<Boolean> results) throws Exception {
                // The first true resolves the result and returns. Remaining values are not
                // inspected.
                for (Boolean bool : results) {
                    if (bool.booleanValue()) {
                        returnValue.resolve(true);
                        return;
                    }
                }
                returnValue.resolve(false);
            }
        });
        return returnValue;
	}
		
	/**
	 * Replaces list with the ids of projects the user manages directly (M_Is_Manager true),
	 * leaving out templates unless alsoTemplates is set. Returns true when any id was found.
	 */
	public boolean loadOwnProjectsIDs(AppContext ctx, String userId, Vector<String> list, boolean alsoTemplates) throws SQLException {	    
	    boolean retval = false;	            
	    Statement s = null;	
    	ResultSet rs = null;
    	String statementString = ""; //$NON-NLS-1$
        
    	try {
	        SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView("Project_UsersQ");
	        formatter.addIdWhereField(userId, "M_User_Id", (short) 1);
	        if (!alsoTemplates) {
	            formatter.addBooleanWhereField(false, "P_IsTemplate");
	        }
	        
	        formatter.addBooleanWhereField(true, "M_Is_Manager");
	        formatter.addResultField("P_Id");
	        statementString = formatter.getStatement();	        
            s = ctx.getConnection().createStatement();            	
            rs = s.executeQuery(statementString);
            // The list is emptied only after the query has executed, so a failing query leaves the
            // caller's previous contents in place.
            list.removeAllElements();
            while (rs.next()) {            
                list.addElement(_jdbcUtil.getID(rs, "P_Id"));
            }
			
			// No else branch is needed: retval starts false and stays false for an empty result.
			if (list.size() > 0) {
			    retval = true;
			}
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadOwnProjectsIDs", statementString, ex);			
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadOwnProjectsIDs", statementString, ex);			
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
	/**
	 * Includes templates and passes 0, which means no result limit.
	 */
	public boolean loadOwnProjectsList(AppContext ctx, String userId, Vector<Project> list, Vector<Criteria> filterList) throws SQLException {   
		return loadOwnProjectsList(ctx, userId, list, filterList, true, 0);
	}
	
	/**
	 * Same selection as loadOwnProjectsIDs, but maps full Project objects through ProjectDB,
	 * applies optional filter criteria, and caps the row count when maxCount is positive.
	 */
	public boolean loadOwnProjectsList(AppContext ctx, String userId, Vector<Project> list, Vector<Criteria> filterList, boolean alsoTemplates, int maxCount) throws SQLException {	    
	    boolean retval = false;
	        
	    Statement s = null;
    	ResultSet rs = null;
        ProjectDB projectDB = new ProjectDB();
    	String statementString = ""; //$NON-NLS-1$
    	
        try {
	        SqlSelectFormatter formatter  = ctx.getSqlSelectFormatter();
	        formatter.clear();	        
	        formatter.setView("Project_UsersQ");
	        formatter.addIdWhereField(userId, "M_User_Id", (short) 1);	
	        
	        if (!alsoTemplates) {
	            formatter.addBooleanWhereField(false, "P_IsTemplate");
	        }
	        formatter.addBooleanWhereField(true, "M_Is_Manager");
	        
	        if ( filterList != null &&  filterList.size() > 0 ) {
        		Filter filter = new Filter();
        		filter.buildWhereClause(formatter, filterList);
        	}
	        
	        // maxCount 0 or below means no limit. 10 means at most 10 projects are read.
	        if (maxCount > 0) {
	            formatter.specifyResultCountLimit(maxCount);
	        }
	        statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();              
            rs = s.executeQuery(statementString);
            // As in loadOwnProjectsIDs, the list is emptied after the query succeeds and before it
            // is refilled.
            list.removeAllElements();
            while (rs.next()) {	                
                Project project = new Project();
                // Rows that ProjectDB cannot map are skipped rather than ending the load.
                if(projectDB.loadDataFromView(rs, project)){
                    list.addElement(project);  
                }
            }           
			
			if (list.size() > 0) {
			    retval = true;
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadOwnProjectsList", statementString, ex);			
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserDB", "loadOwnProjectsList", statementString, ex);			
			throw ex;
		} finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
		return retval;
	}
	
	
	/**
	 * Fills the update formatter with the user's columns, and with the password hash and salt when
	 * the password was changed. The order matters: setupPassword replaces the user key, which the
	 * "random" check further down then no longer matches.
	 */
	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject base) {
		User user = (User) base;
		formatter.addStringField(Columns.NAME, 	user.getName(), true);
		
		// An unchanged password keeps its stored hash, salt, hash version and modification date,
		// because none of those fields are added.
		if (user._pwrdModified) {
			try {
				setupPassword(formatter, user);
			} catch (Exception e) {
				e.printStackTrace();
				_logger.severe(e.toString());
				// On failure the method returns here, so location, names, flags and every later
				// column are left out of the formatter for this write.
				return;
			}
		}
		
		// Location and owner go through addIdField, the other text columns through addStringField
		// with flag false.
		formatter.addIdField(Columns.LOCATION_ID, 	user.getLocationID());
		formatter.addStringField(Columns.FIRST_NAME, 	user.getFirstName(), false);
		formatter.addStringField(Columns.LAST_NAME,	user.getLastName(), false);
		formatter.addStringField(Columns.EMAIL,		user.getEmail(), false);
		formatter.addStringField(Columns.PHONE_NUMBER, 	user.getPhoneNumber(), false);
		formatter.addStringField(Columns.MOBILE_NUMBER, 	user.getMobileNumber(), false);
		formatter.addStringField(Columns.FUNCTION, user.getFunction(), false);
		formatter.addBooleanField("Deleted", 	base.isDeleted());
		formatter.addBooleanField(Columns.PWRD_FORCED_EXPIRED, 	user.getPasswordForcedExpired());
		formatter.addBooleanField(Columns.GUARANTEED_ACCESS_KEY, user.getGuaranteedAccess());
		// A null Active_Until is written as a null string field rather than a timestamp.
		if (user.getActiveUntilTimestamp() == null) {
            formatter.addStringField(Columns.ACTIVE_UNTIL, null, false);
		} else {
		    formatter.addTimestampField(Columns.ACTIVE_UNTIL,  user.getActiveUntilTimestamp());
		}
		// The reactivation setting is written as an int, and loadData reads it back from the same
		// column name.
		formatter.addIntField(Columns.AUTODEACAFTERACTIVATION, user.getAutomaticallyDeactivateAfterReactivation());
        formatter.addIntField(Columns.MAX_SESSIONS,  user.getMaxSessions());
        formatter.addBooleanField(Columns.LDAP_USER, user.getLDAPUser());
        formatter.addBooleanField("Registered_User", user.isRegisteredUser());
        // A user key of "random" requests a new 40-character random key. After a password change
        // setupPassword has already replaced the key with the salt, so this branch does not fire
        // in that case.
        if ("random".equals(user.getUserKey())) {
            formatter.addStringField(Columns.USER_KEY, Encryption.generateRandomPassword(40), 
                    false);
        }
        formatter.addBooleanField(Columns.TASK_TYPE_CREATOR, user.getCanCreateTaskType());
        formatter.addBooleanField(Columns.USER_CREATOR, user.getCanCreateUser());
        formatter.addIdField(UserDB.Columns.OWNER_ID, user.getOwnerID());  
        formatter.addIntField(Columns.N_CONSECUTIVE_FAILED_LOGINS, user.getNumConsecutiveFailedLogins());
        formatter.addTimestampField(Columns.CONSECUTIVE_FAILED_LOGINS_USER_BLOCKED_DATE, user.getConsecutiveFailedLoginsUserBlockedDate());
	}
	
	/**
	 * Writes a new salted hash. The salt is stored as the user key, the hash in Pwrd and the
	 * version number in Hash_Version. Unless the password is being migrated, the modification date
	 * is set to now.
	 */
	private void setupPassword(SqlUpdateFormatter formatter, User user) {
		// During a migration the existing modification date is kept, so the password age seen by
		// the user does not reset.
		if (!user.isMigratingPassword()) {
			Timestamp pwrd_last_modified = new Timestamp(System.currentTimeMillis());
			// Nanoseconds are zeroed before the value is both written and stored on the user, so
			// the in-memory date and the written one are identical.
			pwrd_last_modified.setNanos(0);
			formatter.addTimestampField(Columns.PWRD_LAST_MOD, pwrd_last_modified);
			user.setPasswordLastModifiedDate(pwrd_last_modified);
		}
		// The new salt is set on the user before digestPassword runs, because the hasher receives
		// the user object. isSamePassword later rebuilds a user with this key to check a password.
		String salt = Encryption.generateRandomPassword(40);
		user.setUserKey(salt);
		// The latest hash implementation digests the plain password held on the user, so
		// getPassword must return the new clear text at this point.
		String passwordHash = PasswordHashingUtility.getLatestHashVersion().digestPassword(user, user.getPassword());
		formatter.addStringField(Columns.PASSWORD, passwordHash, false);
		// Hash version is stored as the number 2. isSamePassword chooses the hasher by this stored
		// number.
		formatter.addIntField(Columns.HASH_VERSION, 2);
		formatter.addStringField(Columns.USER_KEY, salt, false);
        user.setMigratingPassword(false);
	}
	
	@Override
	public void update(AppContext ctx, BaseObject base) throws NameConflictException, SQLException, Exception {

	    // The cast requires a User. Name, last name and location id are read once and used by
	    // every check below.
	    String userName = ((User) base).getName();
	    String lastName = ((User) base).getLastName();
		String locationId = ((User) base).getLocationID();

		// Empty names are rejected with a plain Exception before any database access.
		if ((userName == null) || (userName.length() == 0)) {
	    	throw new Exception("User name cannot be empty");
		}
		 
		if ((lastName == null) || lastName.length() == 0) {
			throw new Exception("Last name cannot be empty");
		}			
			
		User origUser = new User();		
	    // origUser supplies the stored name and location to compare against. The load result is
	    // not checked.
	    load(ctx, base.getObjectID(), origUser);	    
	    // Checks run only when the name changes, compared case-insensitively, so renaming "jdoe"
	    // to "JDoe" skips them.
	    if (!userName.equalsIgnoreCase(origUser.getName())) {	    		    	
			// Taking a reserved name is allowed only when no non-deleted user already has it and
			// the renamed user passes isAdmin. The same pattern repeats for the other three
			// reserved names.
			if (userName.equalsIgnoreCase("ADMIN")) {
				//also check if user is a member of the administrators group
				User adminUser = new User();
				findUserByUserName(ctx, "ADMIN", adminUser);
				boolean isAdminUser = isAdmin(ctx, ((User)base).getObjectID());
				if(adminUser.getObjectID().length() != 0 || !isAdminUser) {
					throw new NameConflictException("Cannot create ADMIN user, user already exists or user is not a member of admins group");
				}
			}	
			if (userName.equalsIgnoreCase("CADX")) {
				//also check if user is a member of the administrators group
				User adminUser = new User();
				findUserByUserName(ctx, "CADX", adminUser);
				boolean isAdminUser = isAdmin(ctx, ((User)base).getObjectID());
				if(adminUser.getObjectID().length() != 0 || !isAdminUser) {
					throw new NameConflictException("Cannot create CADX user, user already exists or user is not a member of admins group");
				}
			}			
			if (userName.equalsIgnoreCase("CLEANUP")) {
				//also check if user is a member of the administrators group
				User adminUser = new User();
				findUserByUserName(ctx, "CLEANUP", adminUser);
				boolean isAdminUser = isAdmin(ctx, ((User)base).getObjectID());
				if(adminUser.getObjectID().length() != 0 || !isAdminUser) {
					throw new NameConflictException("Cannot create CLEANUP user, user already exists or user is not a member of admins group");
				}
			}
			
            if (userName.equalsIgnoreCase("WORKFLOW")) {
                //also check if user is a member of the administrators group
                User adminUser = new User();
                findUserByUserName(ctx, "WORKFLOW", adminUser);
                boolean isAdminUser = isAdmin(ctx, ((User)base).getObjectID());
                if(adminUser.getObjectID().length() != 0 || !isAdminUser) {
                    throw new NameConflictException("Cannot create WORKFLOW user, user already exists or user is not a member of admins group");
                }
            }
            
	        	        
	        // General duplicate check: any non-deleted user with the new name, in any location,
	        // blocks the rename.
	        if (findUserByUserName(ctx, ((User) base).getName(), new User())) {
	            throw new  NameConflictException();
	        }
	    }
	    
	    // Compared case-insensitively. base must carry a non-null location id, or this call throws
	    // NullPointerException.
	    if (!((User)base).getLocationID().equalsIgnoreCase(origUser.getLocationID())) {
    		//user location changed
    		//check if username is not already taken in the new location
    		if(true == isUserInLocation(ctx, locationId, userName))
    		{
    			// The target location already holds a user with this name, so the move is refused
    			// before the company is examined.
    			throw new Exception("User " + userName + " already exists" );
    		}
    		else if(locationId != null && locationId.length() > 0)
    		{
    			//get companyId from new location
    			Location loc = new Location();
    			// Both the new and the old location are loaded to compare their companies, because
    			// the name must also be unique per company.
    			LocationDB locDB = new LocationDB();
    			locDB.load(ctx, locationId, loc);
    			String companyId = loc.getCompanyId();

    			Location userLoc = new Location();
    			locDB.load(ctx, origUser.getLocationID(), userLoc);
    			String userCompanyId = userLoc.getCompanyId();
    			
    			// A target location without a company id stops the update with an exception.
    			if(companyId == null || companyId.length() <= 0) {
    				throw new Exception("Location " + locationId + " does not have a companyID in it.");
    			}
    			else if(false == companyId.equalsIgnoreCase(userCompanyId))
	    		{
	    			//different companies
	    			//check if username is not already taken in the company
	    			if(true == isUserInCompany(ctx, companyId, userName))
	    			{
	    				// The user moves to another company where the name is already taken.
	    				throw new Exception("User " + userName + " already exists" );
	    			}
	    			else {
	    				super.update(ctx, TABLENAME, base);
	    			}
	    		}
	    		else {
	    			// Same company, different location: the location-level check above was enough,
	    			// so the row is written.
	    			super.update(ctx, TABLENAME, base);
	    		}
    		}
    		else {
    			// An empty or null new location id skips the company comparison and writes the row
    			// directly.
    			super.update(ctx, TABLENAME, base);
    		}
    	}
        else
	    {        	        		        		       
    		super.update(ctx, TABLENAME, base);
	    } 
	}
	
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, IncompleteObjectException, NameConflictException
	{
		// insert rejects missing names with WebCenterRemoteException tags, whereas update throws
		// plain Exceptions.
		String userName = ((User)base).getName();
		String lastName = ((User)base).getLastName();
		// username and last name are mandatory
		if ((userName == null) || (userName.length() == 0))
	    {
	    	throw new WebCenterRemoteException(UserErrorTags.USERNAME_EMPTY);
	    }
		
		if ((lastName == null) || lastName.length() == 0)
	    {
			throw new WebCenterRemoteException(UserErrorTags.LAST_NAME_EMPTY);
		}
		
		// Reserved names are refused outright on insert, unlike update, which lets an admin take a
		// free reserved name.
		if (userName.compareToIgnoreCase("ADMIN") == 0) {
			throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("ADMIN"));
		}
		
		if (userName.compareToIgnoreCase("CADX") == 0) {
		    throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("CADX"));
		}
		
		if (userName.compareToIgnoreCase("CLEANUP") == 0) {
		    throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("CLEANUP"));
		}
		
        if (userName.compareToIgnoreCase("WORKFLOW") == 0) {
            throw new WebCenterRemoteException(UserErrorTags.INVALID_USERNAME.parameterize("WORKFLOW"));
        }
        
        // Uniqueness is checked by name across the whole table through existByName, before the id
        // is assigned.
        if (super.existByName(ctx, TABLENAME, Columns.NAME, ((User) base).getName())) {
            throw new  NameConflictException();
        }
        
	    ((User)base).setObjectID(Id);
	    // The id is set on the object first, so the base insert and the saved subitems see the
	    // final id.
	    super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Checks that the user may be removed, in this order: not a reserved name, no ongoing approval
	 * cycle, not a project member, owner or approver, no documents to approve, no owned tasks, no
	 * checkouts. Each failing check throws its own exception type; when all pass,
	 * markAsDeletedForce does the work.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException, UserOwnsCheckoutsException, UserOwnsProjectsException, UserOwnsApprovalException {
		User user = new User();
		load(ctx, Id, user);
			
		// The name is compared case-insensitively, so "admin" and "Admin" are protected as well.
		if (user.getName().compareToIgnoreCase("ADMIN") == 0) {
			throw new Exception("Cannot delete the 'ADMIN' user");
		}
		
		if (user.getName().compareToIgnoreCase("CADX") == 0) {
			throw new Exception("Cannot delete the 'CADX' user");
		}
		
		if (user.getName().compareToIgnoreCase("CLEANUP") == 0) {
			throw new Exception("Cannot delete the 'CLEANUP' user");
		}
		
        if (user.getName().compareToIgnoreCase("WORKFLOW") == 0) {
            throw new Exception("Cannot delete the 'WORKFLOW' user");
        }
		
		// handle processes
		
		if (isApproverOfOngoingCycles(ctx, Id)) {
			throw new UserOwnsApprovalException("User has documents with ongoing approval cycle");	
		}
		
		// handle projects
		
		if (isProjectMember(ctx, Id)) {
			throw new SQLForeignKeyException("User is a Project Member");	
		}
		
		// Owned projects are checked after membership, so a user who is both member and owner
		// reports the membership exception.
		if (isOwnerOfAnyProject(ctx, Id)) {
			throw new UserOwnsProjectsException("User owns Projects");	
		}

		if (isProjectApprover(ctx, Id)) {
			throw new SQLForeignKeyException("User a Project Approver");	
		}
		
		if (isDocumentApprover(ctx, Id)) {
			throw new SQLForeignKeyException("User a Project Approver");	
		}
		
		// handle tasks
		
		if (isOwnerOfAnyTask(ctx, Id)) {
			throw new UserOwnsTasksException("User owns Tasks");	
		}
		
		// handle checkouts
		
		if (isCheckoutsOwner(ctx, Id)) {
			throw new UserOwnsCheckoutsException("User owns checkouts");	
		}

		// All guard checks passed. markAsDeletedForce repeats the reserved-name test and performs
		// the cascade.
		markAsDeletedForce(ctx, Id);
	}
	
	/**
	 * Looks up approval rules with the user as approver through the ComplexApprovalRuleDB query
	 * with flag true, and reports whether any exist.
	 */
	private boolean isProjectApprover(AppContext ctx, String Id) throws SQLException, Exception {
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(ctx, Id, null, true) ;
		return !VectorUtils.isEmptyOrNull(appRules);
	}
	
	/**
	 * True when any approval rule with the user as approver, found with flag false, carries a
	 * document version id. Rules without one are ignored.
	 */
	private boolean isDocumentApprover(AppContext ctx, String Id) throws SQLException, Exception {
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(ctx, Id, null, false) ;
		if(VectorUtils.isEmptyOrNull(appRules)){
			return false;
		}
		for(ComplexApprovalRule curComplexAppRule : appRules){
			String docVersionID = curComplexAppRule.docVersionID();
			if(StringUtils.checkForValue(docVersionID)){
				return true;
			}
		}
		return false; 
	}
	/**
	 * True when the project list for this user as manager, loaded with flag false, is non-empty.
	 */
	private boolean isOwnerOfAnyProject(AppContext ctx, String Id) throws SQLException {
        Vector<Project> list = new Vector<Project>();		
        ProjectMgrDB projMgrDB = new ProjectMgrDB();
        projMgrDB.loadProjectsByPM(ctx, Id, false, list);			
		if (VectorUtils.isEmptyOrNull(list)){
			return false;
		}
		return true;
	}
	
	/**
	 * True when the owned-task query returns any task view for this user.
	 */
	private boolean isOwnerOfAnyTask(AppContext ctx, String Id) throws SQLException {
		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
		Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
		// A null project id and -1 are passed along with the user id. Only whether the list ends
		// up non-empty matters.
		taskMgrDB.getOwnedProjectTasks(ctx, null, Id, false, list, true, -1);
		if (VectorUtils.isEmptyOrNull(list)){
			return false;
		}
		return true;
	}
	
	/**
	 * True when the membership query returns any project for this user.
	 */
	private boolean isProjectMember(AppContext ctx, String Id) throws SQLException, Exception {
		ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
		Vector<ProjectView> list = new Vector<ProjectView>();
		// The trailing 1 is passed with the other arguments. Only whether the list ends up
		// non-empty is used.
		projDB.getProjectsByMember(ctx,Id, list, null, true, true, 1);
		if (VectorUtils.isEmptyOrNull(list)){
			return false;
		}
		return true;
	}
	
	/**
	 * True when the user's checkout list is non-empty.
	 */
	private boolean isCheckoutsOwner(AppContext ctx, String Id) throws SQLException, Exception {
		DocumentMgrDB docDB = new DocumentMgrDB();
		Vector<DocVersionCheckoutView> docList = new Vector<DocVersionCheckoutView>();
		docDB.getMyCheckoutsDocList(ctx, Id, docList);
		if (docList != null && docList.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * True when any ongoing document appears in the user's to-do list, found through UserToDoMgrDB
	 * with a null filter.
	 */
	private boolean isApproverOfOngoingCycles(AppContext ctx, String Id) throws SQLException, Exception {
		UserToDoMgrDB docDB = new UserToDoMgrDB();
		Vector<DocVersionView> list = new Vector<DocVersionView>();
		docDB.loadOngoingDocListByUser(ctx, Id, list, (String) null);
		if (!VectorUtils.isEmptyOrNull(list)){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes a user without the ownership checks of markAsDeleted. It reassigns directly managed
	 * projects and global saved searches to user 00001_0000000001, marks the user's rows in many
	 * related tables as deleted, removes dashboards, hands approval masters to the project
	 * manager, and finally marks the user row deleted.
	 */
	public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
		User user = new User();
		load(ctx, Id, user);
		
        // The reserved-name guard is repeated here because this method is public and can be called
        // without markAsDeleted.
        if ( user.getName().compareToIgnoreCase("ADMIN")== 0)	{
			throw new Exception("Cannot delete ADMIN user");
		}
		if ( user.getName().compareToIgnoreCase("CADX")== 0)	{
			throw new Exception("Cannot delete CADX user");
		}
		if ( user.getName().compareToIgnoreCase("CLEANUP")== 0)	{
			throw new Exception("Cannot delete CLEANUP user");
		}
        if ( user.getName().compareToIgnoreCase("WORKFLOW")== 0) {
            throw new Exception("Cannot delete WORKFLOW user");
        }
		//reassign the projects managed by the deleted user to the default admin
        Vector<Triplet<String, String, Short>> newValues = new Vector<Triplet<String, String, Short>> ();
        // Each Triplet is (new value, column, code). Manager_Id is set to 00001_0000000001 and
        // Group_PM to 0.
        newValues.add(new Triplet<String, String, Short>("00001_0000000001", "Manager_Id", Short.valueOf((short) 4)));
        newValues.add(new Triplet<String, String, Short>(Integer.toString(0), "Group_PM", Short.valueOf((short) 1)));
        Vector<Pair<String, String>> conditions = new Vector<Pair<String, String>>();
        conditions.add(new Pair<String, String>(Id, "Manager_Id"));
        conditions.add(new Pair<String, String>(Integer.toString(0), "Group_PM"));
        // The conditions are Manager_Id = this user and Group_PM = 0, so projects managed through
        // a group are not reassigned.
        updateByConditions(ctx, "Projects", newValues, conditions, true);
        // One key table is reused for every table below. It is cleared before each use, so only
        // the one column just put applies.
        Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
        		
		//roles
		foreignKeyTable.put("User_Id", Id);
		// Each call marks as deleted the rows of the named table whose key column equals the user
		// id.
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "User_Roles", null, false);
		
		//user profile
		foreignKeyTable.clear();
		foreignKeyTable.put("user_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "user_profile", null, false);
		
		//groups
		foreignKeyTable.clear();
		foreignKeyTable.put("User_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Users_In_Group", null, false);
		
		//folder permissions
		foreignKeyTable.clear();
		foreignKeyTable.put("User_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Folder_User_Permissions", null, false);
		
		//Project user permissions
		foreignKeyTable.clear();
		foreignKeyTable.put("User_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Project_User_Permissions", null, false);
		
		//project user member		
		foreignKeyTable.clear();
		foreignKeyTable.put("User_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Project_User_Members", null, false);
				
		//project task user permissions		
		foreignKeyTable.clear();
		foreignKeyTable.put("User_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Project_Task_User_Permissions", null, false);
		
		// download permissions
		foreignKeyTable.clear();
		foreignKeyTable.put("User_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "DOWNLOAD_USER_PERMISSIONS", null, false);
		
		// Delegations
		foreignKeyTable.clear();
        // Delegations are cleared in both directions: first where the user delegates, then where
        // the user is the delegate.
        foreignKeyTable.put("USER_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Delegations", null, false);
        
		foreignKeyTable.clear();
        foreignKeyTable.put("DELEGATE_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Delegations", null, false);
		
        // Delegation restrictions
        foreignKeyTable.clear();
        // Delegation restrictions are likewise cleared for the user both as delegator and as
        // delegate.
        foreignKeyTable.put("Delegator_Id", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Delegation_Restrictions", null, false);
        
        foreignKeyTable.clear();
        foreignKeyTable.put("Delegate_Id", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Delegation_Restrictions", null, false);
        
        //global saved searches - change user to admin
        SavedSearchListDB ssListDb = new SavedSearchListDB();
        SavedSearchDB ssDb = new SavedSearchDB();
        Vector<SavedSearch> globalSearches = new Vector<SavedSearch>();
        Vector<Criteria> filterList = new Vector<Criteria>();
        Criteria thisUserFilter = new Criteria();
        thisUserFilter.setCategory(Parameters.Category.SAVEDSEARCH);
        thisUserFilter.setField(3);
        thisUserFilter.setFromValue(Id);
        filterList.add(thisUserFilter);
        // Global saved searches owned by the user are reassigned to 00001_0000000001 and updated
        // one by one. Doing this before the Saved_Searches deletion below means the reassigned
        // rows no longer match User_Id and survive.
        if (ssListDb.loadGlobalList(ctx, globalSearches, filterList)) {
            for (SavedSearch savedSearch : globalSearches) {
                savedSearch.setUserID("00001_0000000001");
                ssDb.update(ctx, savedSearch);
            }
        }
        
        //saved searches - DELETE
        foreignKeyTable.clear();
        foreignKeyTable.put("User_Id", Id);
        // Everything still owned by the user in Saved_Searches, meaning the non-global searches,
        // is marked deleted.
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Saved_Searches", null, false);
        
        //managers_company_visibility
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "managers_company_visibility", null, false);
        
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        markAsDeletedByForeignKey(ctx, foreignKeyTable, "managers_company_visibility", null, false);
        
        //managers_group_visibility
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        markAsDeletedByForeignKey(ctx, foreignKeyTable, "managers_group_visibility", null, false);
        
                
        // remove user from any discussions he was added to
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Discussion_Participant", null, false);
        
        // remove discussion user settings
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Discussion_User_Settings", null, false);
        
        // remove Dashboards
        DashboardMgrDB dashboardDB = new DashboardMgrDB();
        // The user's personal dashboards are removed through DashboardMgrDB.
        dashboardDB.delete(ctx, Dashboard.Type.USER, Id);
        
        // Stage Approvers
        foreignKeyTable.clear();
        foreignKeyTable.put("User_ID", Id);
        markAsDeletedByForeignKey(ctx, foreignKeyTable, "Stage_Approvers", null, false);
                
        //handle member ship of the complex approval master
		ComplexApprovalMasterDB  complexApprovalMasterDB = new ComplexApprovalMasterDB();
		// Approval masters held by the user are reassigned through ComplexApprovalMasterDB. The
		// user row itself is marked deleted right after, as the last step.
		complexApprovalMasterDB.reAssignAppMasterToPM(ctx, Id, null, null);	
		       

		// last mark user as deleted 
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}
	
	/**
	 * Physically removes a user. Reserved names are refused with an exception. The method returns
	 * silently, deleting nothing, when the user is the author of a document version, appears in
	 * project history, or owns other users. Otherwise the base destroy runs.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        User user = new User();
		load(ctx, Id, user);
		
        if ( user.getName().compareToIgnoreCase("ADMIN")== 0 )	{
			throw new Exception("Cannot delete ADMIN user");
		}
		if ( user.getName().compareToIgnoreCase("CADX")== 0 )	{
			throw new Exception("Cannot delete CADX user");
		}
		if ( user.getName().compareToIgnoreCase("CLEANUP")== 0 )	{
			throw new Exception("Cannot delete CLEANUP user");
		}
        if ( user.getName().compareToIgnoreCase("WORKFLOW")== 0 ) {
            throw new Exception("Cannot delete WORKFLOW user");
        }
		// Each guard builds its own query from a cleared formatter and closes its own statement
		// before the next guard starts.
		SqlSelectFormatter authorFormatter = ctx.getSqlSelectFormatter();
        authorFormatter.clear();
        authorFormatter.addResultField("Author_Id");
        authorFormatter.setView("Doc_Version");
        authorFormatter.addIdWhereField(Id, "Author_Id", (short) 1);
        
        String authorStatementString = authorFormatter.getStatement();
	    
	    Statement authorStmt = null;
        ResultSet authorRs = null;
        try {
            authorStmt = ctx.getConnection().createStatement();
            authorRs = authorStmt.executeQuery(authorStatementString);
            //if at least one document version has this user as author, do not delete the user
            if (authorRs.next()) {
                _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned as author of a docversion."); //$NON-NLS-1$ //$NON-NLS-2$
                // The refusal is logged at INFO and the method returns normally, so callers
                // receive no exception even though nothing was removed.
                return; 
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", authorStatementString, ex);           
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", authorStatementString, ex);           
            throw ex;
        } finally { 
            try {
                if (authorRs != null) {
                    authorRs.close();
                }
            } catch (SQLException ignore) {
                //ignore it
            }
            try {
                if (authorStmt != null) {
                    authorStmt.close();
                }
            } catch (SQLException ignore) {
                //ignore it
            }
        }
        
        // Second guard: any Project_History row with this user as operator blocks the deletion.
        SqlSelectFormatter historyFormatter = ctx.getSqlSelectFormatter();
        historyFormatter.clear();
        historyFormatter.addResultField("Operator_id");
        historyFormatter.setView("Project_History");
        historyFormatter.addIdWhereField(Id, "Operator_id", (short) 1);     
               
        String historyStatementString = historyFormatter.getStatement();        
        Statement historyStmt = null;
        ResultSet historyRs = null;
        try {
            historyStmt = ctx.getConnection().createStatement();
            historyRs = historyStmt.executeQuery(historyStatementString);
            //if the user is mentioned in project history, do not delete the user
            if (historyRs.next()) {
                _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned in project history.");  //$NON-NLS-1$ //$NON-NLS-2$
                return; 
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", historyStatementString, ex);           
            throw ex;            
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", historyStatementString, ex);           
            throw ex;
        } finally { 
            try {
                if (historyRs != null) {
                    historyRs.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
            try {
                if (historyStmt != null) {
                    historyStmt.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
               
        // Third guard: any Users row naming this user as owner blocks the deletion.
        SqlSelectFormatter ownerFormatter = ctx.getSqlSelectFormatter();
        ownerFormatter.clear();
        ownerFormatter.addResultField(UserDB.Columns.OWNER_ID);
        ownerFormatter.setView(UserDB.TABLENAME);
        ownerFormatter.addIdWhereField(Id, UserDB.Columns.OWNER_ID, (short) 1);       
        
        String ownerStatementString = ownerFormatter.getStatement();
        

        Statement ownerStmt = null;
        ResultSet ownerRs = null;
        try {
            ownerStmt = ctx.getConnection().createStatement();
            ownerRs = ownerStmt.executeQuery(ownerStatementString);
            //if the user owns other users, do not delete the user
            if (ownerRs.next()) {
                _logger.logp(Level.INFO, "UserDB", "destroy", "Can not delete user with id " + Id + " because he/she is mentioned as userowner."); //$NON-NLS-1$ //$NON-NLS-2$
                return; 
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", ownerStatementString, ex);           
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", ownerStatementString, ex);           
            throw ex;
        } finally { 
            try {
                if (ownerRs != null) {
                    ownerRs.close();
                }
            } catch (SQLException ignore) {
                //ignore it
            }
            try {
                if (ownerStmt != null) {
                    ownerStmt.close();
                }
            } catch (SQLException ignore) {
                //ignore it
            }
        }
		
		try {
		    // An SQLException from the base destroy is logged and not rethrown, unlike the guard
		    // queries above.
		    destroy(ctx, Id, TABLENAME);
        } catch (SQLException x) {
            _logger.logp(Level.SEVERE, "UserDB", "destroy", x.getMessage());  
        }
	}		
	
	/**
	 * Saves the user's child records after the user row: modified roles, group memberships and
	 * company visibility entries are updated when loaded and inserted with a new site id
	 * otherwise, and the profile is saved in every case.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {

		String id = "";
        User user = (User) object;
	    // Inherited roles were added with setModified(false), so the isModified test below skips
	    // them.
	    for (int i = 0; i < user.getRoleList().size(); i++) {
		    UserRole role = user.getRoleList().elementAt(i);	    	
	    	if (role.isModified()) {
	    		UserRoleDB urp = new UserRoleDB();
	       	    if (role.isLoaded()) {

	       	    	urp.update(ctx, role);
       	    	} else {
	    	    	// New roles receive this user's id and a generated id before insert. Loaded
	    	    	// ones are updated in place.
	    	    	role.setUserID(user.getObjectID());
	    			id = ctx.getIdGenerator().getNextUserRoleID(ctx.getSiteID());
	    			urp.insert(ctx, id, role);	    		
	    	    }
        	    	
	    	}	    	
	    }
	    
	    // Group memberships follow the same rule, but no user id is set here, so new entries must
	    // already carry it.
	    for (int i = 0; i < user.getGroupList().size(); i++) {
            UserInGroup group = user.getGroupList().elementAt(i);               
            if (group.isModified()) {
                UserInGroupDB ugp = new UserInGroupDB();
                if (group.isLoaded()) {

                    ugp.update(ctx, group);
                } else {                
                    // Ids come from the context's generator for this site, one kind of generator
                    // call per child type.
                    id = ctx.getIdGenerator().getNextUserInGroupID(ctx.getSiteID());
                    ugp.insert(ctx, id, group);                
                }
                    
            }           
        }
	
	    // Company visibility entries are also inserted without setting a user id here.
	    for (int i = 0; i < user.getVisCompsList().size(); i++) {
            MgrCompanyVis compVis = user.getVisCompsList().elementAt(i);               
            if (compVis.isModified()) {
                MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
                if (compVis.isLoaded()) {
                    compVisDB.update(ctx, compVis);
                } else {
                    id = ctx.getIdGenerator().getNextMgrCompanyVisID(ctx.getSiteID());
                    compVisDB.insert(ctx, id, compVis);                
                }
                    
            }           
        }

	    // The profile is saved unconditionally, after its user id is set to the saved user's id.
	    UserProfile profile = user.getUserProfile();
	    UserProfileDB profileDB = new UserProfileDB();
	    profile.setUserID(user.getObjectID());
	    profileDB.save(ctx, profile);
	    
	}
	
	/**
	 * Passes TABLENAME to the base method so the timestamp update targets Users.
	 */
	protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException {
	    super.updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}
	
	/**
	 * Reads Pwrd, Hash_Version and User_key for one user, without a Deleted condition. Returns
	 * (version, hash, salt), or null when no row matches.
	 */
	public Triplet<Integer, String, String> loadUserPasswordHashSalt(AppContext ctx, String userID) throws SQLException {
        String statementString = ""; //$NON-NLS-1$
        Statement s = null;
        ResultSet rs = null;
        Triplet<Integer, String, String> result = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(UserDB.TABLENAME);
            formatter.addResultField(Columns.PASSWORD);
            formatter.addResultField(Columns.HASH_VERSION);
            formatter.addResultField(Columns.USER_KEY);
            formatter.addIdWhereField(userID, Columns.ID, (short) 1);
            
            statementString = formatter.getStatement();   
            s = ctx.getConnection().createStatement();              
            rs = s.executeQuery(statementString);
            
            // Only the first row is read, since an id matches at most one Users row.
            if (rs.next()) {
                Integer hashVersion = JdbcUtility.getInt(rs, Columns.HASH_VERSION);
                String password = JdbcUtility.getString(rs, Columns.PASSWORD);
                String salt = JdbcUtility.getString(rs, Columns.USER_KEY);
                result = new Triplet<Integer, String, String>(hashVersion, password, salt);
            } 
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadUserPasswordAndHash", statementString, ex);          
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadUserPasswordAndHash", statementString, ex);          
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }
        return result;
    }
	
	/**
	 * Checks a clear-text password against the stored hash. The hasher is chosen by the stored
	 * version, and a transient User carrying id and salt is passed because the hasher takes its
	 * salt from the user object. Unknown ids return false.
	 */
	public boolean isSamePassword(AppContext ctx, String userID, String password) throws SQLException {
        Triplet<Integer, String, String> hashTriplet = loadUserPasswordHashSalt(ctx, userID);
        if (hashTriplet != null) {
            Integer hashVersion = hashTriplet.getA();
            String hash = hashTriplet.getB();
            String salt = hashTriplet.getC();
            User user = new User();
            user.setObjectID(userID);
            user.setUserKey(salt);
            // The version stored by setupPassword selects the implementation, so hashes written
            // with older versions can still be verified.
            return PasswordHashingUtility.getHashVersion(hashVersion).comparePassword(user, password, hash);
        }
        
        return false;
    }     
	
	/**
	 * Lists the ids of all non-deleted LDAP users.
	 */
	public Collection<String> listLDAPUserIDs(AppContext ctx) throws SQLException {
		ArrayList<String> out = new ArrayList<String>();
		String statementString = ""; //$NON-NLS-1$
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField("ID");
			formatter.addBooleanWhereField(false, "Deleted");
			// The flag is matched as the text "1" through the two-argument string where-field
			// rather than through a boolean field.
			formatter.addStringWhereField("1", Columns.LDAP_USER);
			formatter.setDistinct(true);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while(rs.next()) {
				// rs.getString is used directly instead of the JDBC utility's getID used elsewhere
				// for ids.
				out.add(rs.getString("ID"));
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException x) {
				_logger.log(Level.SEVERE, statementString,x);
			}
		}
		_logger.log(Level.INFO, "Will return "  + out.size() + " ids.");
		return out;
	}

    /**
     * Replaces users with the rows for the given ids, optionally keeping deleted users and
     * optionally only active ones. The returned flag is the loadData result for the last row read,
     * or false when no row matched.
     */
    public boolean loadUsersByIDs(AppContext ctx, Collection<String> userIDs,
            Collection<User> users, boolean activeOnly, boolean includeMarkedAsDeleted) 
            throws SQLException {
        
        users.clear();
        boolean retval = false;
        
        String statementString = ""; //$NON-NLS-1$
        ResultSet rs = null;
        Statement s = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // Id-set condition on ID. Ids with no row are silently missing from the result.
            formatter.addIdSetWhereField(userIDs, "ID");
            if (!includeMarkedAsDeleted) {
                formatter.addBooleanWhereField(false, "Deleted");
            }
            if (activeOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            User user = null;
            while (rs.next()) {
                user = new User();
                // retval is overwritten on each row, so it reports the last row's mapping and not
                // whether users is non-empty.
                retval = loadData(rs, user);
                if (retval) {
                    user.successfulUpdate();
                    users.add(user);
                }
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadUsersByIDs", statementString, ex);           
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "UserDB", "loadUsersByIDs", statementString, ex);            
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ignore) { 
                //ignore it
            }
        }

        return retval;
    }
    
    /**
     * Load users that are not deleted with paging filtering
     * @param userPageLength if <= 0 then load whole list
     */
    public List<User> loadUsersWithPaging(AppContext ctx, final Vector<Criteria> filterList,
            int userPageNumber, int userPageLength, 
            boolean activeOnly, List<String> filterIds) throws SQLException {
        
        // Builds a CTE of non-deleted users with a row number, then selects one page from it.
        String cte = "cte";
        String cteRN = "rn";
        
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addResultField("ID");
        formatter.addResultField(Columns.NAME);
        formatter.addResultField(Columns.FIRST_NAME);
        formatter.addResultField(Columns.LAST_NAME);
        formatter.addResultField(Columns.EMAIL);
        formatter.addResultField(Columns.ACTIVE_UNTIL);
        // Row numbers follow last name, then first name, then user name. Paging boundaries depend
        // on this order and on the filters above, which are applied before numbering.
        formatter.addResultField("ROW_NUMBER() OVER(ORDER BY " + Columns.LAST_NAME + ", " + Columns.FIRST_NAME + ", " + Columns.NAME + ")");
        formatter.addBooleanWhereField(false, "Deleted");
            
            if (activeOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
            
        // Filter(2) adds the criteria into the same where clause as the Deleted and active
        // conditions.
        if (CollectionUtils.checkForValue(filterList)) {
            Filter filter = new Filter(2);       
            filter.buildWhereClause(formatter, filterList);
        }
        // Ids in filterIds are excluded, for example to hide users a caller has already shown.
        if (CollectionUtils.checkForValue(filterIds)) {
            formatter.addIdNotInSetWhereField(filterIds, "ID");
        }      

            
            // The inner statement is captured as text before the formatter is cleared for the
            // paging query.
            String cteQuery = formatter.getStatement();
            
            //page x of length n holds the row numbers after x * n up to (x + 1) * n
            formatter.clear();
            formatter.setView(cte);
            
            if (userPageLength > 0) {
            	// Example: page 2 of length 20 gives offset 40 and fetch 60, selecting rows 41 to
            	// 60. Page 0 adds no lower bound and selects rows 1 to 20.
            	int fetch = (userPageNumber + 1)  * userPageLength;
	        	if (userPageNumber > 0) {                                                        
	                int offset = userPageNumber * userPageLength;
	                formatter.addIntWhereField(offset, cteRN, (short) 3, (short) -1);
	            }
	            formatter.addIntWhereField(fetch, cteRN, (short) 5, (short) -1);
            }

            // The CTE column list names the seven inner result fields by position, so it must
            // follow the addResultField order above.
            String query = "WITH " + cte + "( " 
                    + "ID" + ", " 
                    + Columns.NAME + ", " 
                    + Columns.FIRST_NAME + ", " 
                    + Columns.LAST_NAME + ", " 
                    + Columns.EMAIL + ", "
                    + Columns.ACTIVE_UNTIL + ","
                    + cteRN + ") as ( " 
                    + cteQuery + ") " 
                    + formatter.getStatement();
                    
        
        // The statement and result set are closed by try-with-resources, and SQL errors are logged
        // and rethrown.
        try (Statement s = ctx.getConnection().createStatement() ;
             ResultSet rs = s.executeQuery(query);) {
        	List<User> users = new ArrayList<>();
            while (rs.next()) {
                users.add(loadSimpleUserInfo(rs));
            }
            return users;
  
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserDB:loadUsersWithPaging", e);
            throw e;
        }
    }
    
    /**
     * Load the minimum fields of a user, also when he is marked as deleted
     * @return the user, or null if not found
     */
    public User loadSimpleUserInfoById(AppContext ctx, String id) throws SQLException {
        
        // Loads a few fields of one user by id with no Deleted condition, and returns null when no
        // row exists.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
            formatter.addResultField("ID");
            formatter.addResultField(Columns.NAME);
            formatter.addResultField(Columns.FIRST_NAME);
            formatter.addResultField(Columns.LAST_NAME);
            // The failed-login count is selected, but loadSimpleUserInfo reads only id, names,
            // email and Active_Until.
            formatter.addResultField(Columns.N_CONSECUTIVE_FAILED_LOGINS);
            formatter.addResultField(Columns.ACTIVE_UNTIL);
            formatter.addResultField(Columns.EMAIL);
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(id, "ID", (short) 1);
        
            String statement = formatter.getStatement();
        
        try (Statement s = ctx.getConnection().createStatement() ;
             ResultSet rs = s.executeQuery(statement);) {
            return rs.next() ? loadSimpleUserInfo(rs) : null;         
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserDB:loadSimpleUserInfoById", e);
            throw e;
        }
    }
    
    /**
     * Reads the minimal user fields, with an optional prefix matching setupSimpleUserInfoQuery,
     * and marks the user as stored. A null or empty prefix means plain column names.
     */
    public User loadSimpleUserInfo(ResultSet rs, String prefix) throws SQLException {
        if (!StringUtils.checkForValue(prefix)) {
            prefix = "";            
        }
        User user = new User();
        user.setObjectID(_jdbcUtil.getID(rs, prefix + "ID"));
        user.setName( _jdbcUtil.getString(rs, prefix + Columns.NAME) );
        user.setFirstName(_jdbcUtil.getString(rs, prefix + Columns.FIRST_NAME) );
        user.setLastName(_jdbcUtil.getString(rs, prefix + Columns.LAST_NAME) );
        user.setEmail(_jdbcUtil.getString(rs, prefix + Columns.EMAIL) );
        user.setActiveUntilTimestamp(rs.getTimestamp(prefix + Columns.ACTIVE_UNTIL));
        user.successfulUpdate();
        return user;
    }
    
    /**
     * Selects the minimal user columns from Users with aliases of prefix plus the plain name, so
     * loadSimpleUserInfo(rs, prefix) can read them from a joined query.
     */
    public void setupSimpleUserInfoQuery(SqlSelectFormatter formatter, String prefix) {
        formatter.addResultField("Users.ID", prefix + "ID");
        formatter.addResultField("Users.UserName", prefix + Columns.NAME);
        formatter.addResultField("Users.FirstName", prefix + Columns.FIRST_NAME);
        formatter.addResultField("Users.LastName", prefix + Columns.LAST_NAME);
        formatter.addResultField("Users.Email", prefix + Columns.EMAIL);
        formatter.addResultField("Users.Active_Until", prefix + Columns.ACTIVE_UNTIL);
    }
    
    /**
     * The same read with no prefix, for queries that select the plain column names.
     */
    private User loadSimpleUserInfo(ResultSet rs) throws SQLException {
        return loadSimpleUserInfo(rs, "");
        
    }
        
    /**
     * The same without the project creator role: isPM and isAdmin select the roles.
     */
    public List<User> loadUsersWithHigherOrSamePermissions(AppContext ctx, final Vector<Criteria> filterList,
            boolean isPM, boolean isAdmin, int userPageNumber, int userPageLength,
            boolean activeOnly, List<String> filterIds) throws SQLException {
        // Delegates with isProjectCreator false, so only the project-manager and admin flags can
        // restrict the result.
        return loadUsersWithHigherOrSamePermissions(ctx, filterList, false, isPM, isAdmin, userPageNumber, userPageLength,
                activeOnly, filterIds);
    }

    /**
     * Load the minimum fields of non-deleted users having the requested roles, with paging
     * @param userPageNumber
     * 	user page number
     * @param userPageLength if <= 0 then load whole list
     */
    public List<User> loadUsersWithHigherOrSamePermissions(AppContext ctx, final Vector<Criteria> filterList, 
            boolean isProjectCreator, boolean isPM, boolean isAdmin, int userPageNumber, int userPageLength,
            boolean activeOnly, List<String> filterIds) throws SQLException {
        
        // Four CTE names are declared, but the WITH header below uses cte1 to cte3 and the outer
        // select reads cte3.
        String cte1 = "cte1";
        String cte2 = "cte2";
        String cte3 = "cte3";
        String cte4 = "cte4";
        
        String cteID = "ID";
        String cteUserName = Columns.NAME;
        String cteFirstName = Columns.FIRST_NAME;
        String cteLastName = Columns.LAST_NAME;
        String cteEmail = Columns.EMAIL;
        String cteActiveUntil = Columns.ACTIVE_UNTIL;
        String cteIsAdmin = "isAdmin";
        String cteIsPM = "isPM";
        String cteIsPC = "isPC";
         
        
        String cteRN = "rn";
        
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
            //CTE 1
            formatter.addResultField("Users.ID");
            formatter.addResultField("Users.UserName");
            formatter.addResultField("Users.FirstName");
            formatter.addResultField("Users.LastName");
            formatter.addResultField("Users.Email");
            formatter.addResultField("Users.Active_Until");
            // The joins can give several rows per user. These CASE columns mark each row as admin
            // (role or group 00001_0000000001), project manager (role 00001_0000000002) or project
            // creator (role 00001_0000000003).
            formatter.addResultField("CASE WHEN (User_Roles.Role_Id = N'00001_0000000001' AND User_Roles.Deleted = 0) OR (Users_In_Group.Group_Id = N'00001_0000000001' AND Users_In_Group.Deleted = 0) THEN 1 ELSE 0 END");
            formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000002' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
            formatter.addResultField("CASE WHEN User_Roles.Role_Id = N'00001_0000000003' AND User_Roles.Deleted = 0 THEN 1 ELSE 0 END");
            
            formatter.setView(TABLENAME);
            // Both joins hang off Users.ID, as in loadUserPermissions, so a user's flags are
            // spread over several join rows until cte2 combines them.
            formatter.addJoin("Users_In_Group", "Users_In_Group", "Users.ID", "Users_In_Group.User_Id", (short) 1);
			formatter.addJoin("User_Roles", "User_Roles", "Users.ID", "User_Roles.User_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Users.Deleted");
            if (activeOnly) {
                formatter.addBooleanWhereField(true, Columns.IS_ACTIVE);
            }
        // Excluded ids are removed here, before grouping, so they never reach the row numbering.
        if (CollectionUtils.checkForValue(filterIds)) {
            formatter.addIdNotInSetWhereField(filterIds, "Users.Id");
        }
            
            String cte1Query = formatter.getStatement();
            
            //CTE2
            formatter.clear();
            // cte2 groups by the user columns and combines each flag over the user's join rows
            // with result code 11, so each user ends in one row.
            formatter.setView(cte1);
            formatter.addResultField(cteID);
            formatter.addResultField(cteUserName);
            formatter.addResultField(cteFirstName);
            formatter.addResultField(cteLastName);
            formatter.addResultField(cteEmail);
            formatter.addResultField(cteActiveUntil);
            // The flag columns are not in the group-by list, so they must be combined by result
            // code 11 to be valid in the grouped select.
            formatter.addResultField(cteIsAdmin, (short) 11);
            formatter.addResultField(cteIsPM, (short) 11);
            formatter.addResultField(cteIsPC, (short) 11);
            // Filter criteria are applied in cte2 against cte1's columns, before row numbering.
            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter(2);           
                filter.buildWhereClause(formatter, filterList);
            }
            // The group-by covers every non-flag column. Two rows of the same user cannot differ
            // in these columns, so grouping yields one row per user.
            formatter.addGroupByField(cteID);
            formatter.addGroupByField(cteUserName);
            formatter.addGroupByField(cteFirstName);
            formatter.addGroupByField(cteLastName);
            formatter.addGroupByField(cteEmail);
            formatter.addGroupByField(cteActiveUntil);
            
            String cte2Query = formatter.getStatement();
            
            //CTE 3
            formatter.clear();
            formatter.setView(cte2);
            formatter.addResultField(cteID);
            formatter.addResultField(cteUserName);
            formatter.addResultField(cteFirstName);
            formatter.addResultField(cteLastName);
            formatter.addResultField(cteEmail);
            formatter.addResultField(cteActiveUntil);
            formatter.addResultField(
                        "ROW_NUMBER() OVER( ORDER BY " + cteLastName + ", " + cteFirstName + ", " + cteUserName + ")");
            // Each requested flag adds a true test joined with connector 2. With no flag
            // requested, every grouped user is numbered.
            if (isProjectCreator) {
                formatter.addBooleanWhereField(true, cteIsPC, 2, (short) 0);
            }
            if (isPM) {
                formatter.addBooleanWhereField(true, cteIsPM, 2, (short) 0);
            }
            
            if (isAdmin) {
                formatter.addBooleanWhereField(true, cteIsAdmin, 2, (short) 0);
            }
            
            String cte3Query = formatter.getStatement();
            
            //page x of length n holds the row numbers after x * n up to (x + 1) * n
            formatter.clear();
            formatter.setView(cte3);
            
            // Same paging as loadUsersWithPaging: page 1 of length 25 gives offset 25 and fetch
            // 50, selecting rows 26 to 50.
            if (userPageLength > 0) {
            	int fetch = (userPageNumber + 1)  * userPageLength;
	        	if (userPageNumber > 0) {                                                        
	                int offset = userPageNumber * userPageLength;
	                formatter.addIntWhereField(offset, cteRN, (short) 3, (short) -1);
	            }
	            formatter.addIntWhereField(fetch, cteRN, (short) 5, (short) -1);
            }


            // The CTE column lists name the inner result fields by position. The nine-column lists
            // for cte1 and cte2 must match their select order, and cte3 adds rn as its seventh
            // column.
            String query = "WITH "
                    + cte1 + " (" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," + cteEmail + "," + cteActiveUntil + "," + cteIsAdmin + "," + cteIsPM + "," + cteIsPC + ") as (" + cte1Query + "), "
                    + cte2 + "(" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," + cteEmail + "," + cteActiveUntil + "," + cteIsAdmin + "," + cteIsPM + "," + cteIsPC + ") as (" + cte2Query + "), "
                    + cte3 + " (" + cteID + "," + cteUserName + "," + cteFirstName + "," + cteLastName + "," + cteEmail + "," + cteActiveUntil + "," + cteRN + ") as (" + cte3Query + ")" 
                    + formatter.getStatement();
            
        // The rows carry the simple user columns without prefix, so they are read with the private
        // loadSimpleUserInfo helper.
        try (Statement s = ctx.getConnection().createStatement() ;
             ResultSet rs = s.executeQuery(query);) {
        	List<User> users = new ArrayList<>();
            while (rs.next()) {
                users.add(loadSimpleUserInfo(rs));
            }
            return users;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserDB:loadUsersWithHigherOrSamePermissions", e);
            throw e;
        }
    }
	
}
