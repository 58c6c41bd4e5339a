/*
 * Reads, adds and removes a user's favorite projects. loadList reads rows of the Favorite_Projects
 * table, and loadFavoriteViewList reads the joined Favorite_ProjectsQ view; each clears the
 * caller's vector first and returns true only when at least one row was kept.
 * addProjectsToFavorites calls loadList to find existing favorites, then inserts new rows or
 * un-deletes flagged ones, while the two remove methods mark rows deleted by project and user key.
 * loadFavoriteViewListByPage first calls getTotalFavoriteProjects to count matching rows, then
 * builds paged SQL by hand that differs by the formatter's database type. The SQL formatter comes
 * from the shared context, so every method clears it before use.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FavoriteMgrDB extends FavoriteProjectDB {

	private static final Logger _logger = LogMgr.getLogger(FavoriteMgrDB.class);

	public FavoriteMgrDB() {
		super();
	}

	/** Updates FavoriteProject objects with current database data.
	*/
	public boolean loadList(AppContext ctx, String userID, Vector<FavoriteProject> objectList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			// The formatter is obtained from the context rather than created here, so it is
			// cleared to drop clauses left by an earlier query.
			formatter.clear();

			formatter.setView("Favorite_Projects");

			setupResultFields(formatter);

			// Only the given user's rows whose Deleted flag is false are selected.
			formatter.addIdWhereField(userID, "User_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			

			statementString = formatter.getStatement();
		
			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);
			
			// Rows are mapped by a separate FavoriteProjectDB instance; a row whose loadData
			// returns false is skipped rather than added.
			FavoriteProjectDB objectDB = new FavoriteProjectDB();
			FavoriteProject object = null;
			// The caller's vector is emptied before filling, so its old contents are lost even
			// when the query returns no rows.
			objectList.removeAllElements();
			
			while(rs.next()) {
				object = new FavoriteProject();
				retval = objectDB.loadData(rs, object);
				if (retval) {
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}

			// The result reports whether anything was loaded, not whether the query worked: zero
			// rows gives false without an exception, and failures are logged and rethrown.
			if (objectList.size() > 0) {
				retval = true;
			} else {
				retval = false;
			}
		} catch(SQLException ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadList", statementString, ex);
			throw ex;
		} catch(Exception ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadList", statementString, ex);
			throw ex;
		} finally {
			// Errors while closing are swallowed so they cannot replace an exception already being
			// thrown or the computed result.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch(SQLException e) {
			}
		}

		return retval;
	}

	public boolean loadFavoriteViewList(AppContext ctx, String userID, Vector<ProjectView> objectList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			formatter.clear();
	
			// The view is filtered on the favorite's user and on both the favorite and the project
			// Deleted flags, and ordered by project name.
			formatter.setView("Favorite_ProjectsQ");
	
			formatter.addIdWhereField(userID, "F_User_Id", (short) 1);
			formatter.addBooleanWhereField(false, "F_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			
			formatter.addOrderByField("P_ProjectName", (short) 4);
			
			statementString = formatter.getStatement();
				
			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);
			
			FavoriteProject object = null;
			ProjectView projectView = null;
			objectList.removeAllElements();
			
			while(rs.next()) {
				object = new FavoriteProject();
				projectView = new ProjectView();
				// loadDataFromView fills both a FavoriteProject and a ProjectView from one row
				// using the inherited _jdbcUtil; only the view is kept.
				retval = loadDataFromView(ctx, rs, _jdbcUtil, object, projectView);
				if (retval) {
					objectList.addElement(projectView);
				}
			}

			if (objectList.size() > 0) {
				retval = true;
			} else {
				retval = false;
			}
		} catch(SQLException ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadFavoriteViewList", statementString, ex);
			throw ex;
		} catch(Exception ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadFavoriteViewList", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch(SQLException e) {
			}
		}

		return retval;
	}
	
	public void addProjectsToFavorites(AppContext ctx, String userId, Vector<String> projectIdList) throws SQLException, Exception {
		
		Statement s = null;
		ResultSet rs = null;
		
		String statementString = "";
		
		// One FavoriteProject instance is reused for each insert; setProjectID and setUserID
		// overwrite its fields on every pass.
		FavoriteProject fav = new FavoriteProject();
		FavoriteProjectDB favDB = new FavoriteProjectDB();
		
		String projectID = "";
		String id="";
		
		try {
			// Existing favorites are indexed by project ID so each requested ID is found with one
			// lookup; when loadList returns false the table stays empty and every requested ID is
			// inserted.
			Hashtable<String, FavoriteProject> existFavoriteTable = new Hashtable<String, FavoriteProject>();
			Vector<FavoriteProject> existFavoriteList = new Vector<FavoriteProject>();
				
			boolean retval = loadList(ctx, userId, existFavoriteList);
			
			if (retval) {
				for (int i = 0; i < existFavoriteList.size(); i++) {
					FavoriteProject element = existFavoriteList.elementAt(i);
					existFavoriteTable.put(element.getProjectID(), element);
				}
			}
			
			for (int i = 0; i < projectIdList.size(); i++) {
				projectID = projectIdList.elementAt(i);
				// Example: existing favorites {A}, request [A, B]: A is not inserted and is only
				// un-deleted if flagged, B gets a new ID and a new row. The table is not updated
				// after an insert, so an ID listed twice in the request is inserted twice.
				if (!existFavoriteTable.containsKey(projectID)) {
					fav.setProjectID(projectID);
					fav.setUserID(userId);
					// Each new row's ID comes from the context's generator for the current site
					// ID.
					id = ctx.getIdGenerator().getNextFavoriteProjectID(ctx.getSiteID());
					favDB.insert(ctx, id, fav);
				} else {
					fav = existFavoriteTable.get(projectID); //instead of doing fav.setProjectID and fav.setUserID
					if (fav.isDeleted()) {
						unmarkAsDeleted(ctx, fav.getObjectID(), "Favorite_Projects");
					}
				}
			}
		} catch(SQLException ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "addProjectsToFavorites", statementString, ex);
			throw ex;
		} catch(Exception ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "addProjectsToFavorites", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch(SQLException e) {
			}
		}

	}
	
	public void removeProjectsFromFavorites(AppContext ctx, String userId, Vector<String> projectIdList) throws SQLException, Exception {
		String projectID = "";
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();		
		for (int i = 0; i < projectIdList.size(); i++) {
			projectID = projectIdList.elementAt(i);
			// The key table is reused across passes and cleared each time, so each call matches
			// only the current project and this user. There is one call per project ID, and an
			// empty list does nothing.
			foriegnKeyTable.clear();
			foriegnKeyTable.put("Project_Id", projectID);
			foriegnKeyTable.put("User_Id", userId);	
			
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Favorite_Projects", null, false);
		}

	}	
	
	public boolean loadFavoriteViewListByPage(AppContext ctx, String userID, Vector<ProjectView> objectList, 
			Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting, 
			boolean filterOutArchivedProjects) throws SQLException, Exception {
		String statementString = "";
		ResultSet rs = null;
		boolean retval = false;
		PreparedStatement stmt = null;
		try{
			
			// The count runs first because the TOP-based branch below needs the total to size its
			// nested queries.
			long totalFavorites = getTotalFavoriteProjects(ctx, userID, filterList, filterOutArchivedProjects);
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			String filterConditionsString = "";
			// The filter clause is built through the formatter, then the text after its last
			// "WHERE" is cut out and spliced into the hand-written SQL; for a statement ending
			// "WHERE A = 1 AND B = 2" this yields " A = 1 AND B = 2".
			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);				
				String filterStatement = formatter.getStatement();
				int wherePosition = filterStatement.lastIndexOf("WHERE");
				filterConditionsString = filterStatement.substring(wherePosition + "WHERE".length());
			}		

			String archiveProjsFilterCondition ="";
			// When archived projects are filtered out, rows whose P_Is_project_status_active
			// equals 3 are excluded; getTotalFavoriteProjects applies the same value through the
			// formatter, and the two must agree for page sizes derived from the count to match.
			if (filterOutArchivedProjects) {
				archiveProjsFilterCondition = "P_Is_project_status_active <> 3"; 
			}
			
			String sortByProjectName = ", UPPER(P_ProjectName) ASC";
			String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";
			
			String orderBy, orderByDESC;
			
			// Each sort code sets orderBy and its exact reverse in orderByDESC, which the nested
			// TOP query needs; odd codes 1 to 13 sort ascending and even codes 2 to 14 descending,
			// and any other code behaves like 1. Example, code 3: orderBy is
			// "UPPER(P_Description), UPPER(P_ProjectName) ASC" and orderByDESC is
			// "UPPER(P_Description) DESC, UPPER(P_ProjectName) DESC".
			switch (projectSorting) {
				case 1: {
					orderBy = "UPPER(P_ProjectName)";
					orderByDESC = orderBy + " DESC"; 
					break;
				}
				case 2: {
					orderBy = "UPPER(P_ProjectName)" + " DESC";
					orderByDESC = "UPPER(P_ProjectName)";
					break;
				}
				case 3: {
					orderBy = "UPPER(P_Description)" + sortByProjectName;
					orderByDESC = "UPPER(P_Description)" + " DESC" + sortByProjectNameDesc;
					break;
				}
				case 4: {
					orderBy = "UPPER(P_Description)" + " DESC" + sortByProjectNameDesc;
					orderByDESC = "UPPER(P_Description)" + sortByProjectName;
					break;
				}
				case 5: {
					orderBy = "P_Status_id" + sortByProjectName;
					orderByDESC = "P_Status_id" + " DESC" + sortByProjectNameDesc;
					break;
				}
				case 6: {
					orderBy = "P_Status_id" + " DESC" + sortByProjectNameDesc;
					orderByDESC = "P_Status_id" + sortByProjectName;
					break;
				}
				case 7: {
					orderBy = "UPPER(U_UserName)" + ", UPPER(G_GroupName)" + sortByProjectName;
					orderByDESC = "UPPER(U_UserName)" + " DESC" + ", UPPER(G_GroupName)" + " DESC" + sortByProjectNameDesc;
					break;
				}
				case 8: {
					orderBy = "UPPER(U_UserName)" + " DESC" + ", UPPER(G_GroupName)" + " DESC" + sortByProjectNameDesc;
					orderByDESC = "UPPER(U_UserName)" + ", UPPER(G_GroupName)" + sortByProjectName;
					break;
				}
				case 9: {
					orderBy = "P_Created_Date";
					orderByDESC = "P_Created_Date" + " DESC"; 
					break;
				}
				
				case 10: {
					orderBy = "P_Created_Date" + " DESC";
					orderByDESC = "P_Created_Date";
					break;
				}
				
				case 11: {
					orderBy = "P_Modified_date";
					orderByDESC = "P_Modified_date" + " DESC"; 
					break;
				}
				case 12: {
					orderBy = "P_Modified_date" + " DESC";
					orderByDESC = "P_Modified_date";
					break;
				}
				
				case 13: {
					orderBy = "P_Due_Date" + sortByProjectName;
					orderByDESC = "P_Due_Date" + " DESC" + sortByProjectNameDesc; 
					break;
				}
				case 14: {
					orderBy = "P_Due_Date" + " DESC" + sortByProjectNameDesc;
					orderByDESC = "P_Due_Date" + sortByProjectName;
					break;
				}
				default:{					
					orderBy = "UPPER(P_ProjectName)"; // sort by name ascending
					orderByDESC = orderBy + " DESC"; 
					break;
				}
			}
			// DB types 0 and 2 page with nested TOP queries, type 1 pages with rownum
			String sqlFields = " * ";
			if (formatter.getDBType() != 0 && formatter.getDBType() != 2) {
				if (formatter.getDBType() == 1) {
					// The rownum window skips (pageNumber - 1) * pageSize rows: page 3 of size 20
					// gives maxRecord 40, the inner query keeps rownum <= 60 and the outer keeps
					// rnum > 40, returning rows 41 to 60.
					int maxRecord = (pageNumber - 1) * pageSize;
					
					statementString = "select " + sqlFields + "from (select a." + sqlFields
							+ ", rownum rnum       from (           select " + sqlFields
							+ "           from favorite_projectsQ            where P_Deleted = 0 AND F_Deleted = 0 \t\t\t  AND P_IsTemplate = 0 \t\t\t  and F_User_Id = ? ";  
					if (filterConditionsString.length() > 0)
						statementString += " AND " +  filterConditionsString + " ";
					if(filterOutArchivedProjects && StringUtils.checkForValue(archiveProjsFilterCondition)) {
						statementString += " AND " + archiveProjsFilterCondition + " ";
					}
					statementString += "           order by " + orderBy + ") a       where rownum <= ? + ?)" +
							" where rnum > ?";		
					stmt = ctx.getConnection().prepareStatement(statementString);
					stmt.setString(1, userID);				
					stmt.setInt(2, maxRecord);
					stmt.setInt(3, pageSize);
					stmt.setInt(4, maxRecord);
				}
			} else {
				// Both sizes come from PagingUtility using the total count. The innermost TOP
				// takes the first maxRecord rows in orderBy order, the middle TOP takes the last
				// calculatedPageSize of those by sorting in orderByDESC, and the outer query
				// restores orderBy. With values 60 and 20 this returns rows 41 to 60.
				int maxRecord = PagingUtility.calculateMaxRecord(totalFavorites, pageNumber, pageSize);
				int calculatedPageSize = PagingUtility.calculatePageSize(totalFavorites, pageNumber, pageSize);
				
				statementString = "SELECT  " + sqlFields + "FROM  (SELECT   TOP " + new Integer(calculatedPageSize).toString()
			    	+ " " + sqlFields + "       FROM  (SELECT   TOP " + new Integer(maxRecord).toString() + 
			    	" " + sqlFields
			    	+ "               FROM    favorite_projectsQ                WHERE   P_Deleted = 0 AND F_Deleted = 0 \t\t\t\t  AND P_IsTemplate = 0 \t\t\t\t  AND \t  F_User_Id = ?";
			    	
				if (filterConditionsString.length() > 0)
					statementString += " AND " +  filterConditionsString + " ";
				if(filterOutArchivedProjects && StringUtils.checkForValue(archiveProjsFilterCondition)) {
					statementString += " AND " + archiveProjsFilterCondition + " ";
				}
				
				statementString += "               ORDER BY " + orderBy + ") so1        ORDER BY "
						+ orderByDESC + ") so2 ORDER BY " + orderBy;

				// Only the user ID is bound as a parameter; the filter and ordering text are
				// already concatenated into the SQL.
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, userID);
			}
			rs = stmt.executeQuery();
			
			ProjectView projectView = null;
			objectList.removeAllElements();
			
			while(rs.next()) {
				
				projectView = new ProjectView();
				// Each row is added even when loadProjectViewWithPM returns false; that result is
				// overwritten below.
				retval = ProjectDB.loadProjectViewWithPM(rs, projectView);
				if(retval){
				}
				objectList.addElement(projectView);		
			}					
			Map<String, User> userManagerMap = new HashMap<String, User>();
			// For each view whose creator ID passes IdGenerator.isIDFormat, the creator User is
			// loaded with a new UserDB and attached. This is one load per row, so a creator shared
			// by several projects is loaded again for each.
			for(Object object:objectList){
				ProjectView pView = (ProjectView)object;
				
				String creatorID = pView.getProject().getCreatorID();
				if(IdGenerator.isIDFormat(creatorID)) {
					User creator = new User();
					UserDB userDB = new UserDB();
					userDB.load(ctx, creatorID, creator);
					pView.setProjectCreator(creator);
					userManagerMap.put(creatorID, creator);
				}
			}

			// The result is true only when the page holds at least one project.
			if (objectList.size() > 0) {
				retval = true;
			} else {
				retval = false;
			}
		} catch(SQLException ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadFavoriteViewListByPage", statementString, ex);
			throw ex;
		} catch(Exception ex) {
			_logger.logp(Level.SEVERE, "FavoriteMgrDB", "loadFavoriteViewListByPage", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch(SQLException e) {
			}
		}

		return retval;
		
	}

	public long getTotalFavoriteProjects(AppContext ctx, String userID, Vector<Criteria> filterList, boolean filterOutArchivedProjects) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();			
			formatter.clear();
			formatter.setView("Favorite_ProjectsQ");
			// The first column of the first row is read as the total, and the result stays 0 when
			// there is no row.
			formatter.addResultField("F_Project_id", (short) 9);
			
			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				// The filter receives an ArrayList copy of the criteria here, while the paged
				// query passes the vector itself; both must produce the same conditions for the
				// count to match the pages.
				filter.buildWhereClause(formatter, new ArrayList<Criteria>(filterList));
			}
			if(filterOutArchivedProjects) {
				formatter.addIntWhereField(3 , "P_Is_project_status_active", (short) 6, (short) -1); 
			}
			
			formatter.addIdWhereField(userID, "F_User_Id", (short) 1);
			formatter.addBooleanWhereField(false, "P_Deleted");
			// The template and both Deleted conditions mirror the literal "P_Deleted = 0 AND
			// F_Deleted = 0 AND P_IsTemplate = 0" in the paged SQL.
			formatter.addBooleanWhereField(false, "P_IsTemplate");
			formatter.addBooleanWhereField(false, "F_Deleted");
			
			statementString = formatter.getStatement();
		
			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);

			if (rs.next()) {
				// The int read from the row is widened to the long result.
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		} catch(SQLException ex) {
			_logger.logp(Level.SEVERE, "FavoriteProjectMgrDB", "getTotalFavoriteProjects", statementString, ex);
			throw ex;
		} catch(Exception ex) {
			_logger.logp(Level.SEVERE, "FavoriteProjectMgrDB", "getTotalFavoriteProjects", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch(SQLException e) {
			}
		}
	
		return totalDocs;
	}	
	
/**
 * This mirrors removeProjectsFromFavorites the other way round: one project is marked deleted in
 * the favorites of each listed user, with one call per user.
 */
public void removeProjectFromUsersFavorites(AppContext ctx, String projectId, Vector<String> userIdList) throws SQLException, Exception {
		
		String userID = "";
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();		
		for (int i = 0; i < userIdList.size(); i++) {
			userID = userIdList.elementAt(i);
			foriegnKeyTable.clear();
			foriegnKeyTable.put("Project_Id", projectId);
			foriegnKeyTable.put("User_Id", userID);	
			
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Favorite_Projects", null, false);
		}

	}


}
