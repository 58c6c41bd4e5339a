/*
 * Maps the password_settings table, where each row pairs a setting name with a text value, onto a
 * PasswordSettings object and back. load clears the object, selects every row and passes each one
 * to loadData, which picks the setter by matching the row's name without regard to case. update
 * writes each setting back as its own UPDATE by name, but only when the object reports it was
 * modified. loadKey reads a single value by name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Callers supply the AppContext, which provides the connection and the reusable SQL formatters.
 */
public class PasswordSettingsDB {
	protected JdbcUtility _jdbcUtil = new JdbcUtility();
	
	public static final String TABLENAME = "password_settings";
	/**
	 * Column names of the name/value rows; NAME holds the setting key and VALUE its stored text.
	 */
	public class Columns
	{
		public static final String NAME = "DefaultName";
		public static final String VALUE = "Value";
	}		// End of Columns


	protected boolean loadData(ResultSet rs, JdbcUtility jdbcUtil, PasswordSettings settings) throws SQLException
	{
		boolean retval = true;

		if (!retval)
			return retval;

		try {

			// Rows whose name matches none of the branches below are skipped and leave the
			// settings untouched. For example, a row "wc_max_password_age_days" with value "90"
			// matches the second branch and stores the string "90".
			String columnName = JdbcUtility.getString(rs, Columns.NAME);			
			if (columnName.compareToIgnoreCase("WC_COMPLEX_PASSWORDS_REQUIRED") == 0)
			{
				settings.setComplexPasswordsRequired(JdbcUtility.getString(rs, Columns.VALUE));
			}
			else if (columnName.compareToIgnoreCase("WC_MAX_PASSWORD_AGE_DAYS") == 0)
			{
				settings.setMaxPasswordAgeDays(JdbcUtility.getString(rs, Columns.VALUE));
			}
			else if(columnName.compareToIgnoreCase("WC_APPROVAL_PASSWORD_REQUIRED") == 0)
			{
				settings.setApprovalPasswordRequired(JdbcUtility.getString(rs, Columns.VALUE));
			}
			else if(columnName.compareToIgnoreCase("WC_ALLOW_ALTERNATIVE_PASSWORD") == 0)
			{
				settings.setAllowAlternativePassword(JdbcUtility.getString(rs, Columns.VALUE));
			}
			else if(columnName.compareToIgnoreCase("WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED") == 0)
			{
				// parseBoolean yields true only for "true" in any case, so "TRUE" gives true but
				// "1" or a null value gives false; update writes this setting back as "true" or
				// "false", so values saved here read back the same.
				boolean maxConsecutiveFailedLoginsEnabled = Boolean.parseBoolean(JdbcUtility.getString(rs, Columns.VALUE));
				settings.setMaxConsecutiveFailedLoginsEnabled(maxConsecutiveFailedLoginsEnabled);
			}
			else if(columnName.compareToIgnoreCase("WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS") == 0)
			{
				String maxConsecutiveFailedLoginsString = JdbcUtility.getString(rs, Columns.VALUE);
				try
				{
					// A value such as "five" cannot be parsed; it becomes a
					// WebCenterRemoteException, which the outer catch logs and rethrows, so load
					// stops at this row.
					int maxConsecutiveFailedLogins = Integer.parseInt(maxConsecutiveFailedLoginsString);
					settings.setMaxConsecutiveFailedLogins(maxConsecutiveFailedLogins);
				}
				catch(NumberFormatException e)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
				}
			}
			else if(columnName.equalsIgnoreCase("WC_MIN_PASSWORD_LENGTH"))
			{
				settings.setMinimumPasswordLength(JdbcUtility.getInt(rs, Columns.VALUE));
			}
			else if(columnName.equalsIgnoreCase("WC_MIN_UNIQUE_PASSWORDS"))
			{
				settings.setEnforcedPasswordHistory(JdbcUtility.getInt(rs, Columns.VALUE));
			}
			else if(columnName.equalsIgnoreCase("WC_USERNAME_RETYPE_REQUIRED"))
			{
				settings.setRequireUserNameRetype(JdbcUtility.getInt(rs, Columns.VALUE));
			}
			else if(columnName.equalsIgnoreCase("WC_SIGNATURE_AUTO_COMPLETE_ENABLED"))
			{
				// This setting is read through getBoolean, while update stores it as "1" or "0".
				settings.setSignatureAutoCompleteEnabled(JdbcUtility.getBoolean(rs, Columns.VALUE));
			}

			retval = true;
		}
		
		catch(Exception ex)
		{
			LogMgr.getLogger(PasswordSettingsDB.class).log(Level.SEVERE, "PasswordSettingsDB:loadData", ex);
            throw ex;
		}

		return retval;
	}		// End of loadData(ResultSet,JdbcUtility, PasswordSettings)
	
	public boolean load(AppContext ctx, PasswordSettings settings) throws SQLException
	{
		boolean retval = false;
		// Clearing first means any setting with no row in the table keeps the value that clear
		// gives it.
		settings.clear();

		Statement s=null;
        java.sql.ResultSet rs=null;
        String statementString = "";

		try {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

			formatter.addResultField("last_modified");
			formatter.addResultField(PasswordSettingsDB.Columns.NAME);
			formatter.addResultField(PasswordSettingsDB.Columns.VALUE);

            formatter.setView(PasswordSettingsDB.TABLENAME);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// The loaded and modified flags are reset after each row that loadData accepts. If the
			// table is empty, retval stays false and the object is not marked loaded.
			while (rs.next())
			{
				retval = loadData(rs, _jdbcUtil, settings);
				if (retval)
				{
					settings.setLoaded(true);
					settings.setModified(false);
					settings.setComplexPasswordsRequiredModified(false);
				}
			}
		}
		
		catch(SQLException ex)
		{
			LogMgr.getLogger(PasswordSettingsDB.class).logp(Level.SEVERE, 
                "PasswordSettingsDB", "load", statementString, ex);
            throw ex;
		}
		
		catch(Exception ex)
		{
			LogMgr.getLogger(PasswordSettingsDB.class).logp(Level.SEVERE, 
                "PasswordSettingsDB", "load", statementString, ex);
            throw ex;
		}

		finally
        {
            // Close failures are ignored so they cannot replace an exception already thrown from
            // the try block.
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch(SQLException e)
            {
            }
        }

		return retval;
	}		// End of load(AppContext, PasswordSettings)

	/**
	 * The value stored under the setting name key; null when there is none.
	 */
	public String loadKey(AppContext ctx, String key) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(Columns.VALUE);
		formatter.setView(TABLENAME);
		// The key is bound as a parameter rather than joined into the SQL. Only the first matching
		// row is read, and both the statement and the result set are closed on return or on an
		// exception.
		String statementString = formatter.getStatement() + " WHERE " + Columns.NAME + " = ?";
		try (java.sql.PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, key);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getString(rs, Columns.VALUE) : null;
			}
		}
	}
	
	public void update(AppContext ctx, PasswordSettings settings) throws SQLException,Exception
	{		
		String statementString = "";

		try {

			// When the object is unmodified, nothing is written and no statement runs.
			if(settings.isModified())
			{
				// Each setting runs its own UPDATE, in this order. Writing stops at the first
				// setting that throws, and the settings before it have already been executed.
				// Because statementString is set only when a call returns, a logged failure shows
				// the previous setting's statement, or an empty string for the first one.
				statementString = updatePasswordSetting(ctx, 
					"WC_COMPLEX_PASSWORDS_REQUIRED", settings.getComplexPasswordsRequired());

				statementString = updatePasswordSetting(ctx, 
					"WC_MAX_PASSWORD_AGE_DAYS", settings.getMaxPasswordAgeDays());

				statementString = updatePasswordSetting(ctx, 
					"WC_APPROVAL_PASSWORD_REQUIRED", settings.getApprovalPasswordRequired());

				statementString = updatePasswordSetting(ctx, 
					"WC_ALLOW_ALTERNATIVE_PASSWORD", settings.getAllowAlternativePassword());
				
				statementString = updatePasswordSetting(ctx, 
					"WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS", Integer.toString(settings.getMaxConsecutiveFailedLogins()));
				
				statementString = updatePasswordSetting(ctx, 
					"WC_PASSWORD_MAX_CONSECUTIVE_FAILED_LOGINS_ENABLED", Boolean.toString(settings.isMaxConsecutiveFailedLoginsEnabled()));

				statementString = updatePasswordSetting(ctx, 
					"WC_MIN_PASSWORD_LENGTH", Integer.toString(settings.getMinimumPasswordLength()));

				statementString = updatePasswordSetting(ctx, 
					"WC_MIN_UNIQUE_PASSWORDS", Integer.toString(settings.getEnforcedPasswordHistory()));

				// The retype setting is stored as the integer from getIntValue, which loadData
				// reads back with getInt.
				statementString = updatePasswordSetting(ctx,
					"WC_USERNAME_RETYPE_REQUIRED", Integer.toString(settings.getRequireUserNameRetype().getIntValue()));

				statementString = updatePasswordSetting(ctx,
					"WC_SIGNATURE_AUTO_COMPLETE_ENABLED", settings.isSignatureAutoCompleteEnabled() ? "1": "0");
			}
		}
		
		catch(SQLException ex)
		{
			LogMgr.getLogger(PasswordSettingsDB.class).logp(Level.SEVERE, 
                "PasswordSettingsDB", "update", statementString, ex);
			throw ex;
		}
		
		catch(Exception exc)
		{
			LogMgr.getLogger(PasswordSettingsDB.class).logp(Level.SEVERE, 
                "PasswordSettingsDB", "update", statementString, exc);
			throw exc;
		}
	}		// End of update(AppContext, PasswordSettings)
	
	private String updatePasswordSetting(AppContext ctx, String settingName, String settingValue) throws SQLException, Exception
	{
    	String statementString = "";
		Statement s = null;

		// A null or empty value is rejected before any SQL is built, so a single unset string
		// setting, such as a null complex-passwords value, aborts the whole update.
		if (settingValue == null || settingValue.length() == 0)
			throw new Exception("Password Setting value cannot be empty.");
		
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();

        formatter.setView(PasswordSettingsDB.TABLENAME);
		formatter.addStringField(PasswordSettingsDB.Columns.VALUE, settingValue, false);
		// Each write also stamps last_modified, the column that load selects alongside name and
		// value.
		formatter.addTimestampField("last_modified");
        // The WHERE clause matches the row whose name column equals settingName; if no row has
        // that name, the UPDATE changes nothing and no error is raised here.
        formatter.addStringWhereField(settingName, PasswordSettingsDB.Columns.NAME, 
            (short) 1, (short) 4);
		statementString = formatter.getUpdateStatement();
		s = ctx.getConnection().createStatement();
		// The statement is closed even when executeUpdate throws, and the exception still goes to
		// the caller.
		try {
			s.executeUpdate(statementString);
		} finally {
			s.close();
		}
		
		// Returns the executed SQL text so that update can include it in its log entry.
		return statementString;
	}		// End of updatePasswordSetting(...)

}		// End of class PasswordSettingsDB
