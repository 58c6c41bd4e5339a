/*
 * Maps FailedLoginRecord objects to rows in the Failed_Login_Records table and reads them back,
 * either from the table itself or from the Failed_Login_Records_ViewQ view. setupData and loadData
 * convert between object fields and columns: the enums are stored by name() and read back with
 * valueOf. A fixed SSO ID value is stored as a null column and restored from null or empty.
 * loadFailedLoginRecordView queries the view by ID and hands the row to loadDataFromView, which
 * fills a FailedLoginRecordView with the record and, when present, user details. The insert, load
 * and update overrides pass the table name to BaseObjectDB.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedLoginRecordDB  extends BaseObjectDB<FailedLoginRecord>  implements IDestroy
{
	//table name
	public static final String TABLENAME = "Failed_Login_Records"; //$NON-NLS-1$
	/**
	 * Resolves to "Failed_Login_Records_ViewQ", the view that loadFailedLoginRecordView queries.
	 */
	public static final String VIEWNAME = TABLENAME +"_ViewQ"; //$NON-NLS-1$
	
	public class Columns
	{
		public static final String LOGIN_TIME = "Login_Time"; //$NON-NLS-1$
		public static final String SSOI_ID = "SSOI_Id"; //$NON-NLS-1$
		public static final String IP_ADDRESS= "IP_Address"; //$NON-NLS-1$
		public static final String LOGIN_METHOD= "Login_Method"; //$NON-NLS-1$
		public static final String LOGINFAILED_CAUSE= "Fail_Cause"; //$NON-NLS-1$
		public static final String USER_NAME= "User_Name"; //$NON-NLS-1$
	}

	/**
	 * Column names in the view: the FLR_ prefix carries the record's own fields, and the U_ prefix
	 * carries user fields that may be absent.
	 */
	public class ViewColumns
	{
		public static final String ID ="FLR_Id"; //$NON-NLS-1$
		
		public static final String DELETED ="FLR_Deleted"; //$NON-NLS-1$
		public static final String LAST_MODIFIED ="FLR_Last_Modified"; //$NON-NLS-1$
		public static final String LOGIN_TIME ="FLR_Login_Time"; //$NON-NLS-1$
		public static final String SSOI_ID ="FLR_SSOI_Id"; //$NON-NLS-1$
		public static final String IP_ADDRESS ="FLR_IP_Address"; //$NON-NLS-1$
		public static final String LOGIN_METHOD ="FLR_Login_Method"; //$NON-NLS-1$
		public static final String LOGINFAILED_CAUSE ="FLR_Fail_Cause"; //$NON-NLS-1$
		public static final String USER_NAME ="FLR_User_Name"; //$NON-NLS-1$
		public static final String USER_ID ="U_Id"; //$NON-NLS-1$
		public static final String USER_FIRST_NAME ="U_FirstName"; //$NON-NLS-1$
		public static final String USER_LAST_NAME ="U_LastName"; //$NON-NLS-1$
		public static final String USER_EMAIL ="U_Email"; //$NON-NLS-1$
		public static final String USER_DELETED ="U_Deleted"; //$NON-NLS-1$
		public static final String USER_ACTIVE_UNTIL ="U_Active_Until"; //$NON-NLS-1$

	}
	
	// Logger 
	private static final Logger _logger = LogMgr.getLogger(FailedLoginRecordDB.class);
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, FailedLoginRecord setupObj)
	{
		try
		{
			// Every value is written through the getters, so a record with a null login method,
			// fail cause or login time throws NullPointerException here, which is logged and
			// rethrown wrapped in a RuntimeException.
			formatter.addBooleanField("Deleted", setupObj.isDeleted()); //$NON-NLS-1$
			formatter.addStringField(FailedLoginRecordDB.Columns.IP_ADDRESS, setupObj.getIpAddress(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.LOGIN_METHOD, setupObj.getLoginMethod().name(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.LOGINFAILED_CAUSE, setupObj.getLoginFailCause().name(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.USER_NAME, setupObj.getUserName(), false);
			formatter.addTimestampField(FailedLoginRecordDB.Columns.LOGIN_TIME, new Timestamp(setupObj.getLoginTime().getTime()));
			// This one fixed SSO ID is written as a null column, and loadData turns a null or
			// empty column back into the same value, so the round trip gives back the original ID.
			if (setupObj.getSsoiid().equals("00001_0000000001")) {		//$NON-NLS-1$
				formatter.addStringField(FailedLoginRecordDB.Columns.SSOI_ID, null, false);	
			}
			else
			{
				formatter.addStringField(FailedLoginRecordDB.Columns.SSOI_ID, setupObj.getSsoiid(), false);
			}
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "setupData", ex); //$NON-NLS-1$
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected boolean loadData(ResultSet rs, FailedLoginRecord failedLoginRecord) throws SQLException	
	{
		//return variable
		boolean retval = false;
		
		// The base class reads the common columns first, and the login-specific fields are read
		// only if that succeeds.
		retval = super.loadData(rs, failedLoginRecord); 
		
		if (retval)
		{
			try
			{
				failedLoginRecord.setIpAddress(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.IP_ADDRESS));
				// A null Login_Time column makes getTimestamp return null and throws here.
				// setLoginTime would also reject a null date.
				failedLoginRecord.setLoginTime(new Date(rs.getTimestamp(FailedLoginRecordDB.Columns.LOGIN_TIME).getTime()));
				// valueOf needs the stored text to match an enum constant exactly; any other text
				// throws IllegalArgumentException, which the catch below logs and rethrows.
				failedLoginRecord.setLoginMethod(LoginMethod.LoginBy.valueOf(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.LOGIN_METHOD)));
				failedLoginRecord.setLoginFailedCause(LoginMethod.LoginFailBy.valueOf(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.LOGINFAILED_CAUSE)));
				failedLoginRecord.setUserName(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.USER_NAME));
				
				if (!StringUtils.checkForValue(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.SSOI_ID))) { // null or empty
					failedLoginRecord.setSsoiid("00001_0000000001"); //$NON-NLS-1$
				}
				else
				{
					failedLoginRecord.setSsoiid(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.SSOI_ID));
				}
				// Called after all the setters, each of which marks the record modified, so that a
				// freshly loaded record does not look changed.
				failedLoginRecord.successfulUpdate();
				retval = true;
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, "loadData", ex); //$NON-NLS-1$
				throw ex;
			}
			catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadData", ex); //$NON-NLS-1$
				throw ex;
			}
		}
		return retval;	
	}
	
	/**
	 * Loads a FailedLoginRecord from a Query on the Failed_Login_Records_ViewQ
	 * @param rs
	 * @param failedLoginRecord
	 * @return
	 * @throws SQLException
	 */
	public boolean loadFailedLoginRecordFromView(ResultSet rs, FailedLoginRecord failedLoginRecord) throws SQLException {
		boolean retval = false;
		try
		{			
			failedLoginRecord.setObjectID(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.ID));
			failedLoginRecord.setDeleted(JdbcUtility.getBoolean(rs, FailedLoginRecordDB.ViewColumns.DELETED));
			failedLoginRecord.setModTimeStamp(rs.getTimestamp(FailedLoginRecordDB.ViewColumns.LAST_MODIFIED));
			
			failedLoginRecord.setIpAddress(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.IP_ADDRESS));			
			failedLoginRecord.setLoginTime(new Date(rs.getTimestamp(FailedLoginRecordDB.ViewColumns.LOGIN_TIME).getTime()));
			failedLoginRecord.setLoginMethod(LoginMethod.LoginBy.valueOf(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.LOGIN_METHOD)));
			failedLoginRecord.setLoginFailedCause(LoginMethod.LoginFailBy.valueOf(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.LOGINFAILED_CAUSE)));
			failedLoginRecord.setUserName(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_NAME));
						
			// Uses the same null-or-empty to fixed-ID mapping as loadData, so records read from
			// the view and from the table look the same.
			if (!StringUtils.checkForValue(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.SSOI_ID))) { // null or empty
				failedLoginRecord.setSsoiid("00001_0000000001"); //$NON-NLS-1$
			}
			else
			{
				failedLoginRecord.setSsoiid(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.SSOI_ID));
			}
			
			failedLoginRecord.successfulUpdate();
			retval = true;
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadFailedLoginRecordFromView", ex); //$NON-NLS-1$
			throw ex;
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadFailedLoginRecordFromView", ex); //$NON-NLS-1$
			throw ex;
		}
		return retval;
	}
	
	/**
	 * Returns false when no non-deleted row in the view has this ID, and the view object is then
	 * left untouched. Null arguments throw IllegalArgumentException before any query runs.
	 */
	public boolean loadFailedLoginRecordView(AppContext ctx,String id, FailedLoginRecordView failedLoginRecordView) throws SQLException
	{
		if (null == ctx)
			throw new IllegalArgumentException("context parameter cannot be null");	 //$NON-NLS-1$
		if (null == id)
			throw new IllegalArgumentException("id parameter cannot be null");	 //$NON-NLS-1$
		if (null == failedLoginRecordView)
			throw new IllegalArgumentException("sessionTrackerView cannot be null");	 //$NON-NLS-1$
		boolean retval = false;
        
		String statementString = "";	//$NON-NLS-1$
		Statement s = null;
		ResultSet rs = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
		
			//setup view and results
			formatter.setView(FailedLoginRecordDB.VIEWNAME);
			setupResultFields(formatter);
						
			//find the failed login record in the view (by Id)
			formatter.addStringWhereField(id, FailedLoginRecordDB.ViewColumns.ID, (short)1,(short)-1);
			// Excludes records flagged deleted, so a deleted record reports not found.
			formatter.addBooleanWhereField(false, FailedLoginRecordDB.ViewColumns.DELETED);
			
			//execute the query
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if (rs.next())
			{	
				retval = loadDataFromView(rs, failedLoginRecordView);
			}	
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "loadFailedLoginRecordView", e); //$NON-NLS-1$
			throw e;
		}
		finally
		{
			// Close failures are logged but not rethrown, so they do not hide the query result or
			// an earlier exception.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if(s != null)
				{
					s.close();
				}
			} catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "loadFailedLoginRecordView", ex); //$NON-NLS-1$
			}		
		}
		
		return retval;
	}
	
	/**
	 * Always sets a newly built FailedLoginRecord on the view, then copies user details only when
	 * the U_Id column has a value. For a failed login with no matching user, the user fields keep
	 * their previous values.
	 */
	public boolean loadDataFromView(ResultSet rs, FailedLoginRecordView failedLoginRecordView) throws SQLException
	{
		boolean retval = true;
		FailedLoginRecord failedLoginRecord = new FailedLoginRecord();
		// Overwrites the initial true. Load failures surface as exceptions, so a normal return
		// here is true.
		retval = loadFailedLoginRecordFromView(rs,failedLoginRecord);
		failedLoginRecordView.setFailedLoginRecord(failedLoginRecord);
		
		if	(StringUtils.checkForValue(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_ID)))
		{
			failedLoginRecordView.setUserId(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_ID));
			failedLoginRecordView.setUserFirstName(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_FIRST_NAME));
			failedLoginRecordView.setUserLastName(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_LAST_NAME));
			failedLoginRecordView.setUserEmail(JdbcUtility.getString(rs, FailedLoginRecordDB.ViewColumns.USER_EMAIL));
			failedLoginRecordView.setUserDeleted(JdbcUtility.getBoolean(rs, FailedLoginRecordDB.ViewColumns.USER_DELETED));
			failedLoginRecordView.setUserActiveUntil(rs.getTimestamp(FailedLoginRecordDB.ViewColumns.USER_ACTIVE_UNTIL));
		}
		return retval;
	}
	
	@Override 
	public void insert(AppContext ctx, String Id, FailedLoginRecord base) throws SQLException,Exception
	{
		// Passes this class's table name, so the base insert writes to Failed_Login_Records under
		// the given ID.
		super.insert(ctx,FailedLoginRecordDB.TABLENAME,Id,base);
	}
	public boolean load(AppContext ctx, String Id,FailedLoginRecord base) throws SQLException
	{
		return super.load(ctx,FailedLoginRecordDB.TABLENAME, Id, base);
	}
	@Override
	public void update(AppContext ctx, FailedLoginRecord base) throws SQLException,Exception
	{
		super.update(ctx,FailedLoginRecordDB.TABLENAME, base);
	}
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		//nothing to add
	}

	@Override
	protected void saveSubitems(AppContext ctx, FailedLoginRecord object)
			throws SQLException, Exception {
		//no subitems to save
		
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		try {
			// Delegates to the base destroy with the table name; a SQLException is logged here and
			// not rethrown, so the caller gets no error.
			destroy(ctx, Id, TABLENAME);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "destroy", ex); //$NON-NLS-1$
		}
	}


}
