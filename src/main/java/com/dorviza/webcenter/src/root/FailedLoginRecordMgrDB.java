/*
 * Pages failed-login records out of a database view, filtered and ordered by an
 * AdvancedLoginTrackingFilter. The public overloads build a query with the context's
 * SqlSelectFormatter and read at most 200000 rows through FailedLoginRecordDB. When paging is on,
 * the same formatter's filter conditions are reused for a second count query. The result is a
 * Triplet of total row count, loaded records and an overflow flag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedLoginRecordMgrDB extends BaseMgr {

	private static final Logger _logger = LogMgr.getLogger(FailedLoginRecordMgrDB.class);

	/**
	 * Delegates with paging enabled, so only the filter's current page is loaded.
	 */
	public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(final AppContext ac,
			final AdvancedLoginTrackingFilter filter) throws SQLException {
		return getFailedLogins(ac, filter,false);
	}
	
	public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(final AppContext ac,
			final AdvancedLoginTrackingFilter filter, boolean bIgnorePaging) throws SQLException {

		// Both dates bound the login-time range, so a missing one is rejected before any query is
		// built.
		if (filter.getStartDate() == null || filter.getEndDate() == null)
			throw new IllegalArgumentException("The start or end date in the passed filter can not be null!");

		List<FailedLoginRecordView> lstFailedLogins = new ArrayList<>();

		SqlSelectFormatter ssf = ac.getSqlSelectFormatter();
		int iTotalRows = -1;

		// The formatter comes from the context, so any conditions left from earlier use are
		// cleared first.
		ssf.clear();
		ssf.setView("Failed_Login_Records_ViewQ");
		ssf.addTimestampWhereField(new Timestamp(filter.getStartDate().getTime()), "FLR_Login_Time", 
				(short) 4, 1, (short) 0); 
		ssf.addTimestampWhereField(new Timestamp(filter.getEndDate().getTime()), "FLR_Login_Time", 
				(short) 5, 1, (short) 0); 

		if (filter.getLoginMethod() != null) 
			ssf.addStringWhereField(filter.getLoginMethod().name(), "FLR_Login_Method");
		if (filter.getLoginFailCause() != null) 
			ssf.addStringWhereField(filter.getLoginFailCause().name(), "FLR_Fail_Cause");

		if (filter.getSsoiId() != null) {
			// This particular id is sent to the formatter as a null value rather than as the
			// literal string.
			if (filter.getSsoiId().equals("00001_0000000001"))
				ssf.addStringWhereField(null, "FLR_SSOI_Id");
			else
				ssf.addStringWhereField(filter.getSsoiId(), "FLR_SSOI_Id");	
		}

		if (filter.getUserQuery() != null) 
		{
			// The same search text is applied to the user name, first name and last name columns,
			// with the numeric arguments passed as given.
			ssf.addStringWhereField(filter.getUserQuery(), "FLR_User_Name", 
					(short) 1, (short) 4, 
					2, (short) 1); 
			ssf.addStringWhereField(filter.getUserQuery(), "U_FirstName", 
					(short) 1, (short) 4, 
					2, (short) 0); 
			ssf.addStringWhereField(filter.getUserQuery(), "U_LastName", 
					(short) 1, (short) 4, 
					1, (short) 2); 
		}

		if (filter.ignoreAnonymousRecords()) 
			ssf.addStringWhereField(null, "FLR_User_Name", 
					(short) 11, (short) -1);

		String sOrderField = "";

		switch(filter.getFLOrdering()) {
		case USER_ASC: sOrderField = "FLR_User_Name ASC, FLR_Login_Time DESC"; break;
		case USER_DESC: sOrderField = "FLR_User_Name DESC, FLR_Login_Time DESC"; break;
		case SSOI_ASC: sOrderField = "FLR_SSOI_Id ASC, FLR_Login_Time DESC"; break;
		case SSOI_DESC: sOrderField = "FLR_SSOI_Id DESC, FLR_Login_Time DESC"; break;
		case LOGIN_METHOD_ASC: sOrderField = "FLR_Login_Method ASC, FLR_Login_Time DESC"; break;
		case LOGIN_METHOD_DESC: sOrderField = "FLR_Login_Method DESC, FLR_Login_Time DESC"; break;
		case LOGIN_FAIL_CAUSE_ASC: sOrderField = "FLR_Fail_Cause ASC, FLR_Login_Time DESC"; break;
		case LOGIN_FAIL_CAUSE_DESC: sOrderField = "FLR_Fail_Cause DESC, FLR_Login_Time DESC"; break;
		case LOGIN_TIME_ASC: sOrderField = "FLR_Login_Time ASC"; break;
		default:
		// Any ordering without its own case, including LOGIN_TIME_DESC, falls back to newest-first
		// by login time.
		case LOGIN_TIME_DESC: sOrderField = "FLR_Login_Time DESC";
		}

		ssf.addOrderByField(sOrderField);

		// first get the matching rows
		String sSqlQuery = ""; 
		if (bIgnorePaging == true)
			sSqlQuery = ssf.getStatement();
		else
			sSqlQuery = ssf.getPagedStatement(filter.getPageNumber() - 1, filter.getPageSize());

		int iResult = 0;
		boolean bQueryOverflow = false;
		try (final Statement stmt = ac.getConnection().createStatement();
				final ResultSet rs = stmt.executeQuery(sSqlQuery);)
		{
			FailedLoginRecordDB mgr = new FailedLoginRecordDB();
			while (rs.next()) {
				iResult++;		
				// The counter is raised before the check, so the 200001st row sets the flag and
				// stops the loop, leaving at most 200000 loaded rows.
				if (iResult > 200000) { // cap the number of loaded rows
					bQueryOverflow  = true;
					break;
				}
	
				FailedLoginRecordView fl = new FailedLoginRecordView();
				// Rows that loadDataFromView rejects are counted toward the cap but not added to
				// the list.
				if (true == mgr.loadDataFromView(rs, fl))
					lstFailedLogins.add(fl);
			}

			if( bIgnorePaging) {
				// Without paging, the total is the list size, so it leaves out rejected rows and
				// any rows past the cap.
				iTotalRows = lstFailedLogins.size();
			} else {

				//then get the total number of matching entries 
				ssf.clearResultFields();
				ssf.clearOrderByFields();
	
				ssf.addResultField("FLR_Id", (short) 9);
				try (final ResultSet rs2 = stmt.executeQuery(ssf.getStatement());){
					rs2.next();
					iTotalRows = JdbcUtility.getInt(rs2, 1);
				} 
			}
		} catch (SQLException ex) {
			// The failure is logged here and then rethrown unchanged to the caller.
			_logger.log(Level.SEVERE, "FailedLoginRecordMgrDB::getFailedLogins", ex);
            throw ex;
		}

		return new Triplet<>(iTotalRows, lstFailedLogins, bQueryOverflow);
	}
}
