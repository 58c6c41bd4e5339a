/*
 * Reads and closes session-tracker records and derives per-period load figures from them, using
 * SQL text built by the context's select and update formatters. getSessionTrackersIn turns a
 * filter into a paged or unpaged query over the session view, stops reading after 200000 rows, and
 * adds a separate count query when paging. getSessionTrackersByScopeType splits a date range into
 * hourly, daily or weekly period starts and fills one SystemUserLoadInfo per period, with separate
 * queries for session counts, peak concurrency, license use and failed logins. Those queries share
 * the WITH clause built by baseCTE. Each method that builds SQL clears its formatter before adding
 * fields, and several build more than one statement with it in turn, clearing between them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.NamedUserLicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.DateUtils;

public class SessionTrackerMgrDB extends BaseMgr {
	/**
	 * Used by both the read and the update paths to log a failing statement before the
	 * SQLException is rethrown.
	 */
	private static final Logger _logger = LogMgr.getLogger(SessionTrackerMgrDB.class);
	
	public SessionTrackerMgrDB() {
	}
	
	/**
	 * Paged variant: the result holds the total count, the rows of the requested page and whether
	 * the 200000-row read cap was hit.
	 */
	public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(AppContext appContext, AdvancedLoginTrackingFilter filter) throws SQLException {
		return this.getSessionTrackersIn(appContext, filter, false);
	}
	
	public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(AppContext appContext, AdvancedLoginTrackingFilter filter, boolean disablePaging) throws SQLException {
		// Both dates are required because each is turned into a Timestamp below; a null would fail
		// there instead.
		if (filter.getStartDate() == null || filter.getEndDate() == null) {
			throw new IllegalArgumentException("The start or end date in the passed filter can not be null!");
		} else {
			List<SessionTrackerView> sessionTrackers = new ArrayList();
			boolean queryOverflown = false;
			SqlSelectFormatter formatter = appContext.getSqlSelectFormatter();
			
			formatter.clear();
			formatter.clear();
			formatter.setView("Session_Trackers_ViewQ");
			Date start = filter.getStartDate();
			Date end = filter.getEndDate();
			
			// Grouping markers 1 and 2 bracket six timestamp conditions that compare ST_Login_Time
			// and ST_Logout_Time with the filter's start and end.
			formatter.addGroupingWhereField((short) 1, 1);
			formatter.addTimestampWhereField(new Timestamp(start.getTime()), "ST_Login_Time", (short) 4, 1, (short) 1);
			formatter.addTimestampWhereField(new Timestamp(end.getTime()), "ST_Login_Time", (short) 5, 2, (short) 2);
			formatter.addTimestampWhereField(new Timestamp(start.getTime()), "ST_Logout_Time", (short) 4, 1, (short) 1);
			formatter.addTimestampWhereField(new Timestamp(end.getTime()), "ST_Logout_Time", (short) 5, 2, (short) 2);
			formatter.addTimestampWhereField(new Timestamp(start.getTime()), "ST_Login_Time", (short) 2, 1, (short) 1);
			formatter.addTimestampWhereField(new Timestamp(end.getTime()), "ST_Logout_Time", (short) 3, 1, (short) 2);
			formatter.addGroupingWhereField((short) 2, 1);
			if (filter.getLoginMethod() != null) {
				formatter.addStringWhereField(filter.getLoginMethod().name(), "ST_Login_Method");
			}
			
			if (filter.getLogoutMethod() != null) {
				formatter.addStringWhereField(filter.getLogoutMethod().name(), "ST_Logout_Method");
			}
			
			// Two fixed ids are not real SSOI ids. Each adds a null ST_SSOI_Id condition, split by
			// whether ST_From_Id is null or not null. Any other id is matched directly against
			// ST_SSOI_Id.
			if (filter.getSsoiId() != null) {
				if (filter.getSsoiId().equals("00001_0000000001")) {
					formatter.addStringWhereField(null, "ST_SSOI_Id");
					formatter.addIsNullWhereField("ST_From_Id");
				} else if (filter.getSsoiId().equals("00001_0000000002")) {
					formatter.addStringWhereField(null, "ST_SSOI_Id");
					formatter.addIsNotNullWhereField("ST_From_Id");
				} else {
					formatter.addStringWhereField(filter.getSsoiId(), "ST_SSOI_Id");
				}
			}
			
			// One query text is searched in user name, first name and last name, with the trailing
			// arguments grouping the three conditions together.
			if (filter.getUserQuery() != null) {
				formatter.addStringWhereField(filter.getUserQuery(), "U_UserName", (short) 1, (short) 4, 2, (short) 1);
				formatter.addStringWhereField(filter.getUserQuery(), "U_FirstName", (short) 1, (short) 4, 2, (short) 0);
				formatter.addStringWhereField(filter.getUserQuery(), "U_LastName", (short) 1, (short) 4, 1, (short) 2);
			}
			
			if (filter.getCompanyId() != null) {
				formatter.addStringWhereField(filter.getCompanyId(), "C_Id");
			}
			
			if (filter.getLocationId() != null) {
				formatter.addStringWhereField(filter.getLocationId(), "L_Id");
			}
			
			// Adds five conditions on U_UserName, three of them with the fixed names CADX, CLEANUP
			// and WORKFLOW, in a grouped block.
			if (filter.ignoreSystemUsers()) {
				formatter.addStringWhereField(null, "U_UserName", (short) 15, (short) -1, 2, (short) 1);
				formatter.addStringWhereField("CADX", "U_UserName", (short) 11, (short) -1, 1, (short) 1);
				formatter.addStringWhereField("CLEANUP", "U_UserName", (short) 11, (short) -1, 1, (short) -1);
				formatter.addStringWhereField("WORKFLOW", "U_UserName", (short) 11, (short) -1, 2, (short) 2);
				formatter.addStringWhereField(null, "U_UserName", (short) 15, (short) -1, 1, (short) 2);
			}
			
			// Most orderings add ST_Login_Time with the same arguments as LOGIN_TIME_DESC as a
			// second key. The two login-time and two logout-time cases have no second key. Any
			// ordering not listed falls back to login time with those arguments.
			switch (filter.getSTOrdering()) {
				case IP_ADDRESS_DESC:
					formatter.addOrderByField("ST_IP_Adress", (short) -1, (short) 1);
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGIN_METHOD_DESC:
					formatter.addOrderByField("ST_Login_Method", (short) -1, (short) 1);
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGIN_TIME_DESC:
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGOUT_METHOD_DESC:
					formatter.addOrderByField("ST_Logout_Method", (short) -1, (short) 1);
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGOUT_TIME_DESC:
					formatter.addOrderByField("ST_Logout_Time", (short) -1, (short) 1);
					break;
				case SSOI_DESC:
					formatter.addOrderByField("SSOIC_name", (short) -1, (short) 1);
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case USER_DESC:
					formatter.addOrderByField("U_UserName", (short) -1, (short) 1);
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case IP_ADDRESS_ASC:
					formatter.addOrderByField("ST_IP_Adress");
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGIN_METHOD_ASC:
					formatter.addOrderByField("ST_Login_Method");
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGIN_TIME_ASC:
					formatter.addOrderByField("ST_Login_Time");
					break;
				case LOGOUT_METHOD_ASC:
					formatter.addOrderByField("ST_Logout_Method");
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case LOGOUT_TIME_ASC:
					formatter.addOrderByField("ST_Logout_Time");
					break;
				case SSOI_ASC:
					formatter.addOrderByField("SSOIC_name");
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				case USER_ASC:
					formatter.addOrderByField("U_UserName");
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
					break;
				default:
					formatter.addOrderByField("ST_Login_Time", (short) -1, (short) 1);
			}
			
			// Stays -1 only if no branch below assigns it; both branches replace it before the
			// result is built.
			int totalRecords = -1;
			
			String sessionTrackerQuery;
			if (disablePaging) {
				sessionTrackerQuery = formatter.getStatement();
			} else {
				// The filter's page number is 1-based and the formatter's is 0-based, so page 1
				// requests offset page 0.
				sessionTrackerQuery = formatter.getPagedStatement(filter.getPageNumber() - 1, filter.getPageSize());
			}
			
			try {
				try (Statement s = appContext.getConnection().createStatement(); ResultSet rs = s.executeQuery(sessionTrackerQuery)) {
					SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
					
					int rowCount = 0;
					while (rs.next()) {
						// Row 200001 sets the overflow flag and is not loaded, so at most 200000
						// views are returned.
						if (++rowCount > 200000) {
							queryOverflown = true;
							break;
						}
						SessionTrackerView element = new SessionTrackerView();
						// Rows the loader rejects are dropped but still count toward the 200000
						// cap.
						if (true == sessionTrackerDB.loadDataFromView(rs, element)) {
							sessionTrackers.add(element);
						}
					}
					
					// Unpaged, the total is the number of loaded views, so it can be below the row
					// count when rows were rejected, and it is 200000 when the cap was hit.
					if (disablePaging) {
						totalRecords = sessionTrackers.size();
					} else {
						// The count query reuses the same formatter with its where conditions
						// kept. Only the result and order fields are replaced by ST_Id with
						// modifier 9, and the first column of the single row read is taken as the
						// total.
						formatter.clearResultFields();
						formatter.clearOrderByFields();
						formatter.addResultField("ST_Id", (short) 9);
						try (ResultSet rs2 = s.executeQuery(formatter.getStatement())) {
							rs2.next();
							totalRecords = JdbcUtility.getInt(rs2, 1);
						}
					}
					
					return new Triplet(totalRecords, sessionTrackers, queryOverflown);
				}
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "SessionTrackerMgrDB::getSessionTrackersIn", ex);
				throw ex;
			}
		}
	}
	
	/**
	 * Moves the shared calendar to startDate and adds one period length. A scope matched by no
	 * case returns startDate unchanged. Because the calendar is reused, its state after the call
	 * is the returned end.
	 */
	public static Date getEndDateOfPeriod(Date startDate, SystemUserLoadInfo.Scope scope, Calendar reuseCalendar) {
		reuseCalendar.setTime(startDate);
		switch (scope) {
			case HOURLY:
				reuseCalendar.add(Calendar.HOUR_OF_DAY, 1);
				break;
			case DAILY:
				reuseCalendar.add(Calendar.DATE, 1);
				break;
			case WEEKLY:
				reuseCalendar.add(Calendar.WEEK_OF_MONTH, 1);
		}
		return reuseCalendar.getTime();
	}
	
	/**
	 * The truncation flag is true only when truncation is allowed and the period list is longer
	 * than maxItemCount. For example, 200 hourly starts with a limit of 168 keep the first 168 and
	 * report true.
	 */
	public Pair<List<SystemUserLoadInfo>, Boolean> getSessionTrackersByScopeType(AppContext ctx, Date durationStart, Date durationEnd, SystemUserLoadInfo.Scope scope, int maxItemCount, boolean doTruncate) throws SQLException {
		List<Date> durationDates = getListOfDatesForSpecificDuration(durationStart, durationEnd, scope);
		boolean wasTruncated = false;
		
		List<SystemUserLoadInfo> loadData = new ArrayList();
		
		if (doTruncate && durationDates.size() > maxItemCount) {
			durationDates = durationDates.subList(0, maxItemCount);
			wasTruncated = true;
		}
		
		// One calendar is created per call and reused for every period end.
		Calendar c = Calendar.getInstance();
		for (Date start : durationDates) {
			Date end = getEndDateOfPeriod(start, scope, c);
			SystemUserLoadInfo loadInfo = new SystemUserLoadInfo(start, scope);
			setTotalAndUniqueSessions(ctx, loadInfo, start, end);
			setMaxConcurrent(ctx, loadInfo, start, end);
			// Must run before setLicenseUsage, which compares regular-user counts with the regular
			// license total set here.
			setTotalLicenses(loadInfo);
			setLicenseUsage(ctx, loadInfo, start, end);
			setFailedLoginCount(ctx, loadInfo, start, end);
			
			loadData.add(loadInfo);
		}
		
		return new Pair(loadData, wasTruncated);
	}
	
	/**
	 * Builds "WITH x AS(...), cte AS(...)" for one period. Result fields the caller added before
	 * the call stay in x's select list, and setLicenseUsage relies on this to carry its license
	 * columns through. The formatter is left holding cte's conditions, so callers clear it
	 * afterwards.
	 */
	private String baseCTE(SqlSelectFormatter formatter, Date start, Date end) {
		String cte1Name = "x";
		// Swaps login and logout when the logout is earlier. For example, login 10:05 with logout
		// 10:00 becomes login 10:00 and logout 10:05. A null logout keeps the row as it is.
		String caseCondition = String.format("%s IS NULL or %s < %s", "Logout_Time", "Login_Time", "Logout_Time");
		
		formatter.addResultField("User_Id");
		formatter.addResultField(String.format("CASE WHEN %s then %s else %s end", caseCondition, "Login_Time", "Logout_Time"), "Login_Time");
		formatter.addResultField(String.format("CASE WHEN %s then %s else %s end", caseCondition, "Logout_Time", "Login_Time"), "Logout_Time");
		formatter.setView("Session_Trackers");
		
		String cte1Statement = formatter.getStatement();
		formatter.clear();
		
		// The same six login and logout conditions as getSessionTrackersIn, applied to the swapped
		// times in x.
		formatter.addTimestampWhereField(new Timestamp(start.getTime()), "Login_Time", (short) 4, 1, (short) 1);
		formatter.addTimestampWhereField(new Timestamp(end.getTime()), "Login_Time", (short) 5, 2, (short) 2);
		formatter.addTimestampWhereField(new Timestamp(start.getTime()), "Logout_Time", (short) 4, 1, (short) 1);
		formatter.addTimestampWhereField(new Timestamp(end.getTime()), "Logout_Time", (short) 5, 2, (short) 2);
		formatter.addTimestampWhereField(new Timestamp(start.getTime()), "Login_Time", (short) 2, 1, (short) 1);
		formatter.addTimestampWhereField(new Timestamp(end.getTime()), "Logout_Time", (short) 3, 1, (short) 2);
		formatter.setView(cte1Name);
		return String.format("WITH %s AS(%s), cte AS(%s)", cte1Name, cte1Statement, formatter.getStatement());
	}
	
	/**
	 * Reads two aggregates of User_Id over cte, modifiers 9 and 15, as total and unique sessions.
	 * If no row comes back, loadInfo is left unchanged.
	 */
	private void setTotalAndUniqueSessions(AppContext ctx, SystemUserLoadInfo loadInfo, Date start, Date end) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		String cte = baseCTE(formatter, start, end);
		formatter.clear();
		formatter.addResultField("User_Id", (short) 9);
		formatter.addResultField("User_Id", (short) 15);
		formatter.setView("cte");
		
		String statement = String.format("%s %s", cte, formatter.getStatement());
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement)) {
			if (rs.next()) {
				int totalSessions = JdbcUtility.getInt(rs, 1);
				int uniqueSessions = JdbcUtility.getInt(rs, 2);
				loadInfo.setTotalSessions(totalSessions);
				loadInfo.setUniqueSessions(uniqueSessions);
			}
		}
	}
	
	private void setMaxConcurrent(AppContext ctx, SystemUserLoadInfo loadInfo, Date start, Date end) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		String cte1 = baseCTE(formatter, start, end);
		String baseCTEName = "cte";
		// y lists +1 at each non-null login time and -1 at each non-null logout time of the
		// period's sessions.
		String cte2 = String.format("y (val,time) as (SELECT %d, %s FROM %s where %s is not null UNION ALL SELECT %d, %s FROM %s where %s is not null)", 1, "Login_Time", baseCTEName, "Login_Time", -1, "Logout_Time", baseCTEName, "Logout_Time");
		
		formatter.clear();
		formatter.setView("y");
		formatter.addOrderByField("time");
		
		String statement = String.format("%s,%s %s", cte1, cte2, formatter.getStatement());
		
		// The running sum over y in time order is the number of open sessions at each event. For
		// example, logins at 9:00 and 9:10 with logouts at 9:20 and 9:30 give 1, 2, 1, 0, so the
		// maximum is 2. With no rows the result stays -1.
		int maxCounter = -1;
		int counter = 0;
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement)) {
			while (rs.next()) {
				counter += JdbcUtility.getInt(rs, 1);
				maxCounter = Math.max(maxCounter, counter);
			}
			
			loadInfo.setMaxActiveConcurrentSessions(maxCounter);
		}
	}
	
	/**
	 * Named-license totals are set when any admin/PM, regular or project-creator license is
	 * counted; otherwise the editor, concurrent and power totals come from the concurrent license
	 * manager. The SDK total is set in both cases.
	 */
	private void setTotalLicenses(SystemUserLoadInfo curUsageDataObj) {
		int nrCountedSDK = NamedUserLicenseMgr.numberOfCountedLicenses(0);
		int nrCountedAdminPM = NamedUserLicenseMgr.numberOfCountedLicenses(1);
		int nrCountedRegular = NamedUserLicenseMgr.numberOfCountedLicenses(2);
		int nrCountedProjectCreator = NamedUserLicenseMgr.numberOfCountedLicenses(3);

		if (nrCountedAdminPM > 0 || nrCountedRegular > 0 || nrCountedProjectCreator > 0) {
			curUsageDataObj.setTotalAdminPMLics(nrCountedAdminPM);
			curUsageDataObj.setTotalRegularLics(nrCountedRegular);
			curUsageDataObj.setTotalProjectCreatorLics(nrCountedProjectCreator);
		} else {
			curUsageDataObj.setTotalNumberOfEditorLicenses(ConcurrentLicenseMgr.numberOfEditorLicenses());
			curUsageDataObj.setTotalNumberOfConcurrentLicenses(ConcurrentLicenseMgr.numberOfConcurrentLicenses());
			curUsageDataObj.setTotalNumberOfPowerLicenses(ConcurrentLicenseMgr.numberOfConcurrentPowerLicenses());
		}

		curUsageDataObj.setTotalSDKLics(nrCountedSDK);
	}
	
	private void setLicenseUsage(AppContext ctx, SystemUserLoadInfo loadInfo, Date start, Date end) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		// These columns are added before baseCTE so that they become part of x's select list and
		// pass through to cte.
		formatter.addResultField("Editor_Lic_Used");
		formatter.addResultField("Pow_Lic_Used");
		formatter.addResultField("Conc_Lic_Used");
		formatter.addResultField("SDK_sessions");

		formatter.addResultField("AdminPM_Users");
		formatter.addResultField("Regular_Users");
		formatter.addResultField("ProjectCreator_Users");
		
		String cte1 = baseCTE(formatter, start, end);
		formatter.clear();
		
		final String licenseType = "licenseType";
		final String licenseSum = "licenseSum";
		final String caseCondition =String.format("%s > 0 or %s > 0", "AdminPM_Users", "Regular_Users");
		// licenseType is 1 for rows with admin/PM or regular users and 0 otherwise. licenseSum
		// adds the three named-user columns for type 1 and the three counted license columns for
		// type 0.
		formatter.addResultField(String.format("CASE WHEN %s then 1 else 0 end", caseCondition), licenseType);
		final String namedLicensesSum = String.format("%s+%s+%s", "AdminPM_Users", "Regular_Users", "ProjectCreator_Users");
		final String countedLicensesSum = String.format("%s+%s+%s", "Editor_Lic_Used", "Pow_Lic_Used", "Conc_Lic_Used");
		formatter.addResultField(String.format("CASE WHEN %s then %s else %s end", caseCondition, namedLicensesSum, countedLicensesSum), licenseSum);

		formatter.addResultField("cte.*");
		formatter.setView("cte");

		String cte2 = String.format(",z as (%s)", formatter.getStatement());
		formatter.clear();
		formatter.setView("z");
		// Sorting by type and then by sum, both with the same arguments, and keeping one row
		// selects the single row used below from this ordering.
		formatter.addOrderByField(licenseType, (short) -1, (short) 1);
		formatter.addOrderByField(licenseSum, (short) -1, (short) 1);
		
		String query = String.format("%s%s %s", cte1, cte2, formatter.getPagedStatement(0 , 1, false));
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
			if(rs.next()) {
				int editorLicense = JdbcUtility.getInt(rs, "Editor_Lic_Used");
				int powLicense = JdbcUtility.getInt(rs, "Pow_Lic_Used");
				int concLicense = JdbcUtility.getInt(rs, "Conc_Lic_Used");
				int sdkSession = JdbcUtility.getInt(rs, "SDK_sessions");
				int adminPMLicense = JdbcUtility.getInt(rs, "AdminPM_Users");
				int regularLicense = JdbcUtility.getInt(rs, "Regular_Users");
				int projectCreatorLicense = JdbcUtility.getInt(rs, "ProjectCreator_Users");
	
				// When named users are present, the three concurrent-style usage figures are
				// reported as -1.
				if (adminPMLicense > 0 || regularLicense > 0) {
					editorLicense = -1;
					powLicense = -1;
					concLicense = -1;
				}
				
				loadInfo.setNumberOfConcurrentLicensesUsed(concLicense);
				loadInfo.setNumberOfEditorLicensesUsed(editorLicense);
				loadInfo.setNumberOfPowerLicensesUsed(powLicense);
				loadInfo.setTotalAdminPMUsers(adminPMLicense);
				loadInfo.setTotalRegularUsers(regularLicense);
				loadInfo.setTotalProjectCreatorUsers(projectCreatorLicense);
				loadInfo.setTotalSDKSessions(sdkSession);

				// Regular users above the regular license total are moved to the project-creator
				// count. For example, 12 regular users with 10 licenses report 10 regular users
				// and 2 more project-creator users.
				int nProjectCreatorLicsUsedForRegularUsers = (regularLicense > loadInfo.getTotalRegularLics()) ? (regularLicense - loadInfo.getTotalRegularLics()) : 0;
				if (nProjectCreatorLicsUsedForRegularUsers > 0) {
					loadInfo.setTotalProjectCreatorUsers(projectCreatorLicense + nProjectCreatorLicsUsedForRegularUsers);
					loadInfo.setTotalRegularUsers(regularLicense - nProjectCreatorLicsUsedForRegularUsers);
				}
			}
		}
	}
	
	/**
	 * Counts failure records in the period whose cause is ALL_LIC_USED. If no row comes back, the
	 * count is not set.
	 */
	private void setFailedLoginCount(AppContext ctx, SystemUserLoadInfo loadInfo, Date start, Date end) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Failed_Login_Records");
		formatter.addResultField("ID", (short) 9);
		formatter.addTimestampWhereField(new Timestamp(start.getTime()), "Login_Time", (short) 4, 1, (short) 0);
		formatter.addTimestampWhereField(new Timestamp(end.getTime()), "Login_Time", (short) 5, 1, (short) 0);
		formatter.addStringWhereField(LoginMethod.LoginFailBy.ALL_LIC_USED.name(), "Fail_Cause");
		
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
			if(rs.next()) {
				loadInfo.setFailedLoginsCount(JdbcUtility.getInt(rs, 1));
			}
		}
	}
	
	/**
	 * Returns the start of each period from the aligned start up to the aligned end, stepping one
	 * period at a time. The list always holds at least the aligned start. A start after the end
	 * returns only that start.
	 */
	private static List<Date> getListOfDatesForSpecificDuration(Date durationStartDate, Date durationEndDate, SystemUserLoadInfo.Scope scope) {
		List<Date> resultList = new ArrayList();
		Date curDate = durationStartDate;
		Calendar c = Calendar.getInstance();
		if (scope == SystemUserLoadInfo.Scope.DAILY || scope == SystemUserLoadInfo.Scope.HOURLY) {
			// Both ends are cut to midnight.
			curDate = DateUtils.truncate(curDate, Calendar.DATE);
			durationEndDate = DateUtils.truncate(durationEndDate, Calendar.DATE);
			if (scope == SystemUserLoadInfo.Scope.HOURLY) {
				Date currentTimestamp = new Timestamp(c.getTime().getTime());
				Date currentTimestampDay = DateUtils.truncate(currentTimestamp, Calendar.DATE);
				// For HOURLY, an end falling on today is moved to the start of the current hour.
				// For example, a range ending today at 16:45 lists
				// hours from midnight of the start day through 16:00 today.
				if (currentTimestampDay.compareTo(durationEndDate) == 0) {
					durationEndDate = DateUtils.truncate(currentTimestamp, Calendar.HOUR_OF_DAY);
				}
			}
		} else if (scope == SystemUserLoadInfo.Scope.WEEKLY) {
			curDate = DateUtils.truncate(curDate, Calendar.DATE);
			c.setTime(curDate);
			// Both ends move to the Sunday of their week as the default locale defines the week.
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			curDate = c.getTime();

			durationEndDate = DateUtils.truncate(durationEndDate, Calendar.DATE);
			c.setTime(durationEndDate);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			durationEndDate = c.getTime();
		}
		
		resultList.add(curDate);
		if (curDate.compareTo(durationEndDate) == 0) {
			return resultList;
		} else {
			// Each loop adds the next step, and the loop ends once a date reaches or passes the
			// end. For example, daily from Monday to Wednesday gives three dates, and hourly over
			// two whole days gives 49 dates, from midnight to midnight.
			while (curDate.compareTo(durationEndDate) < 0) {
				c.setTime(curDate);
				switch (scope) {
					case HOURLY:
						c.add(Calendar.HOUR_OF_DAY, 1);
						break;
					case DAILY:
						c.add(Calendar.DATE, 1);
						break;
					case WEEKLY:
						c.add(Calendar.WEEK_OF_MONTH, 1);
				}
				
				curDate = c.getTime();
				resultList.add(curDate);
			}
			
			return resultList;
		}
	}
	
	/**
	 * Closes open trackers for all users, excluding none.
	 */
	public void closeAllOpenSessionTrackers(AppContext ctx, LoginMethod.LogoutBy logoutBy) throws SQLException {
		closeAllOpenSessionTrackers(ctx, logoutBy, java.util.Collections.emptyList());
	}

	/**
	 * Sends one UPDATE on Session_Trackers, filtered on a null Logout_Time and Deleted false. It
	 * sets Logout_Time and last_modified through the formatter's timestamp fields and sets
	 * Logout_Method to the name of logoutBy.
	 */
	public void closeAllOpenSessionTrackers(AppContext ctx, LoginMethod.LogoutBy logoutBy, Collection<String> userIDsToExclude) throws SQLException {
		Statement s = null;
		ResultSet rs = null;
		String statementString = null;
		
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView("Session_Trackers");
			formatter.addTimestampWhereField(null, "Logout_Time", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addTimestampField("Logout_Time");
			formatter.addStringField("Logout_Method", logoutBy.name(), false);
			formatter.addTimestampField("last_modified");
			// The NOT IN condition on User_Id is added only for a non-empty collection.
			if (!userIDsToExclude.isEmpty())
				formatter.addIdNotInSetWhereField(userIDsToExclude, "User_Id");
			statementString = formatter.getUpdateStatement();
			
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		} catch (SQLException e) {
			// The failing statement text is logged, then the exception is rethrown.
			_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, e);
			throw e;
		} finally {
			// A failure while closing is logged but not thrown, so it cannot replace an exception
			// already on its way out of the try block.
			try {
				if (rs != null) {
					rs.close();
				}
				
				if (s != null) {
					s.close();
				}
			} catch (SQLException x) {
				_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, x);
			}
		}
	}
}
