/*
 * Loads users' approval to-do items from User_ToDo_List and related views, and turns the rows into
 * UserToDo, UserToDoView, DocVersionView, User and ID-pair results. Most user-facing loaders
 * subclass ApprovalMyWorkLoader inline and override addExtraFilteringCriteria with their own
 * conditions. They ask the loader for a query text, wrap it as "WITH cte as(...)" and select from
 * cte through the context's SqlSelectFormatter. The other methods build a plain select on
 * User_ToDo_List, sometimes joined to Project_Docs, Users or Forwarded_Actions. Each query clears
 * the context's formatter before adding its view, and rows are read by UserToDoDB, DocVersionDB or
 * ForwardActionDB from the same ResultSet row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mywork.ApprovalMyWorkLoader;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.usermaileventignore.LegacyUserMailEventIgnoreUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Responsible for making DB requests related to user-todo-list objects.
 */
public class UserToDoMgrDB extends BaseMgr {

	private static final Logger logger = LogMgr.getLogger(UserToDoMgrDB.class);

	/**
	 * Hands the User_ToDo_List table name and a fresh UserToDoDB to the inherited cleanup routine,
	 * passing age and the running flag through unchanged.
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running)
			throws SQLException, Exception {
		cleanup(ctx, age, running, "User_ToDo_List", new UserToDoDB());
	}

	
	/**
	 * Counts the open items of approverUserID by running one of the loader's list queries and
	 * returning the size of its result, without building a CTE.
	 */
	public static int loadUserToDoListCount(AppContext ctx, String approverUserID, short filterCode, boolean onlyActiveProjects) throws SQLException {
		
		// The override keeps only rows whose Is_Approval_Made is false and applies the project
		// status filter with archived projects not excluded (false as the last argument).
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(onlyActiveProjects) {
			@Override
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				formatter.addBooleanWhereField(false, "User_ToDo_List.Is_Approval_Made");
				addProjectStatusFilter(formatter, onlyActiveProjects, false);
			}
		};
		
		// filterCode 3 counts through assignedToMyGroups and 1 through assignedToMe. Every other
		// value, 2 or 0 for example, falls to assignedToMeOrMyGroups.
		if (filterCode == 3) {
			return loader.assignedToMyGroups(ctx, approverUserID).size();
		} else if (filterCode == 1) {
			return loader.assignedToMe(ctx, approverUserID).size();
		} else { 
			return loader.assignedToMeOrMyGroups(ctx, approverUserID).size();
		}
	}
	
	/**
	 * loadUserToDoListExt for all projects, archived ones not excluded, without forwarded approvers.
	 */
	public static boolean loadUserToDoListExt(AppContext ctx, String approverUserID, final List<UserToDoView> list, short sortingCode, short filterCode, boolean onlyActiveProjects)
					throws SQLException, Exception {
		// Passes false for excludeArchivedProjects and showForwardedApprovers and null for
		// projectID and docVersionID, so no project or doc version restriction is added.
		return loadUserToDoListExt(ctx, approverUserID, list, sortingCode, filterCode, onlyActiveProjects, false, false, null, null);
	}

	/**
	 * Load the user todo list, properly filtered, that has been assigned to the
	 * given user ID when they are the main representative of a group, or the
	 * ID&Role is assigned to a group of which the user is a member.
	 * 
	 * @param ctx
	 * @param approverUserID
	 * @param list
	 * @param sortingCode
	 * @param filterCode
	 * @param onlyActiveProjects
	 * @param excludeArchivedProjects
	 * @param showForwardedApprovers - applies to all type of filters: all, groups only, user only
	 * @param projectID
	 * @param docVersionID
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean loadUserToDoListExt(AppContext ctx, String approverUserID, final List<UserToDoView> list, short sortingCode, short filterCode, boolean onlyActiveProjects, boolean excludeArchivedProjects, 
			boolean showForwardedApprovers, final String projectID, final String docVersionID)
					throws SQLException, Exception {
		// The list is emptied first, so a caller always gets an empty list, not stale content,
		// when the method returns early at the missing-CTE check.
		list.clear();
		final boolean _onlyActiveProjects = onlyActiveProjects || excludeArchivedProjects;  //if you exclude archived project, by definition only active projects should be loaded
		
		// The loader receives the combined flag, while addProjectStatusFilter below still gets the
		// two flags as passed. Passing onlyActiveProjects false with excludeArchivedProjects true
		// therefore gives the loader true, and the status filter gets (false, true).
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(_onlyActiveProjects) {
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				// Project and doc version restrictions are added only when the argument passes
				// isIDFormat. Otherwise the query covers all projects or all versions.
				if (IdGenerator.isIDFormat(projectID)) {
					formatter.addStringWhereField(projectID, "User_ToDo_List.Project_ID");									 
				}				
				if (IdGenerator.isIDFormat(docVersionID)) {
					formatter.addStringWhereField(docVersionID, "User_ToDo_List.Doc_Version_ID");									 
				}								
				// With forwarded approvers shown, this condition is left out, so rows whose
				// approval is already made are returned as well as open ones.
				if (!showForwardedApprovers) {
					formatter.addBooleanWhereField(false, "User_ToDo_List.Is_Approval_Made"); 					 
				}
				addProjectStatusFilter(formatter, onlyActiveProjects, excludeArchivedProjects);
			}
		};
		
		Optional<String> optCTE;
		// Each filterCode picks the same scope as in loadUserToDoListCount (3 groups, 1 me, else
		// both), and showForwardedApprovers switches to the variant whose name includes forwarded
		// items.
		if (filterCode == 3) {
			optCTE = (showForwardedApprovers? loader.assignedToMyGroupsOrForwardedCTE(ctx, approverUserID) : loader.assignedToMyGroupsCTE(ctx, approverUserID));
		} else if (filterCode == 1) {
			optCTE = (showForwardedApprovers? loader.assignedToMeOrForwardedCTE(ctx, approverUserID) : loader.assignedToMeCTE(ctx, approverUserID));
		} else { 
			optCTE = (showForwardedApprovers? loader.assignedToMeOrMyGroupsOrForwardedCTE(ctx, approverUserID) : loader.assignedToMeOrMyGroupsCTE(ctx, approverUserID));
		}
		
	    // An empty Optional ends the method with the already cleared list and true, so an empty
	    // result is not reported as a failure.
	    if (!optCTE.isPresent()) {
	    	return true;
	    }	    
	    
		final String cteName = "cte";
		// With a loader query text Q, this yields "WITH cte as(Q) ", and the select built below on
		// view cte is appended to it at execution.
		final String cte = String.format("WITH %s as(%s) ", cteName, optCTE.get());
		
		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(cteName);		
		
		// Join Forwarded Actions table for extended info
		if (showForwardedApprovers) {
			// The join brings the forward action columns into each row, so
			// ForwardActionDB.loadData further down can read them from the same ResultSet.
			formatter.addJoin("Forwarded_Actions", "Forwarded_Actions", "Forwarded_Actions.ID",
							  cteName + "." + "UTD_Forwarded_Approver_Id", (short) 1);
		}
		// No deleted filter is added here.
				
		List<String> sortedElements = new ArrayList<>();
		// Row order comes from this sorting clause. sortedElements records that order and the
		// final copy into list follows it.
		UserToDoDB.addUTDSortingSubStatement(formatter, sortingCode);
		
		// Kept only for the log entry in the catch; the query itself is built again from the
		// formatter at execution.
		final String statementString = formatter.getStatement(); 

		// forwardedApprovals maps a stage approver ID to rows set aside as forwarded copies.
		// originalApprovals holds one main row per stage approver ID, chosen by
		// addApproverToQueue.
		Map<String, List<UserToDoView> > forwardedApprovals = new HashMap<>();
		Map<String, UserToDoView > originalApprovals = new HashMap<>();
		
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(cte + formatter.getStatement())) {
				while (rs.next()) {
					final UserToDoView object = new UserToDoView();

					String usertodoId = JdbcUtility.getID(rs, "UTD_Id");
					object.getTodo().setObjectID(usertodoId);
					// Every row's to-do ID is recorded in query order, including rows that later
					// end up only in the forwarded queue.
					sortedElements.add(usertodoId);
					
					// load document data
					final Document doc = new Document();
					
					final String docName = JdbcUtility.getString(rs, "D_DocName");
					final String docEncThumbnailURL = JdbcUtility.getString(rs, "D_Thumbnail_Url");
					final String docID = JdbcUtility.getString(rs, "V_Doc_Id");
					final String docDescription = JdbcUtility.getString(rs, "D_Description");					
					
					doc.setName(docName);
					doc.setEncodedThumbnailUrl(docEncThumbnailURL);
					doc.setDocThumbnailRemoteID(JdbcUtility.getID(rs, "D_Thumbnail_FP_ID"));
					doc.setObjectID(docID);
					doc.setDescription(docDescription);

					object.setDocument(doc);
					object.setDocName(docName);
					object.setDocDescription(docDescription);
					object.setDocID(docID);
					object.setDocThumbnail(docEncThumbnailURL);
					object.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
					object.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
					object.setDescription(JdbcUtility.getString(rs, "V_Comments"));			
					
					
					// Any non-zero V_View3D value counts as having a 3D view.
					object.setHas3DView(JdbcUtility.getInt(rs, "V_View3D") != 0);
					// The int-to-short cast keeps only the low 16 bits, so a counter of 70000
					// would become 4464 (70000 minus 65536).
					object.setDocVersionCounter((short) JdbcUtility.getInt(rs, "V_Version_counter"));
					object.setDocRevisionCounter((short) JdbcUtility.getInt(rs, "V_Revision"));

					String stageApproverID = JdbcUtility.getID(rs, "UTD_Stage_Approver_Id");
					
					// The stage approval ID is stored on the to-do only when it passes isIDFormat.
					// The view's own stage approver ID is still set from the string column further
					// down.
					if (IdGenerator.isIDFormat(stageApproverID)) {
						object.getTodo().setStageApprovalID(stageApproverID);
					}
					
					boolean isApprovalMade = JdbcUtility.getBoolean(rs, "UTD_Is_Approval_Made");
					object.getTodo().setIsApprovalMade(isApprovalMade);
						
					object.setAuthorID(JdbcUtility.getID(rs, "V_Author_Id"));				
					object.setProjectID(JdbcUtility.getString(rs, "P_Id"));
					object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
					object.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));

					object.setGroupID(JdbcUtility.getID(rs, "UTD_Group_Id"));
					object.setGroupName(JdbcUtility.getString(rs, "G_GroupName"));
					object.setIsGroupRole(JdbcUtility.getString(rs, "G_IsRole"));
					object.setApprovalDueDate(rs.getTimestamp("DVAI_Approval_Due_Date"));
					object.setCondApprovalAllowed(rs.getBoolean("DVAI_Cond_Approval_Allowed"));
					object.setStageApproverID(JdbcUtility.getString(rs, "UTD_Stage_Approver_Id"));									
					
					// Without forwarded approvers the ID is null, so forward data is loaded only
					// when isIDFormat accepts the value read from UTD_Forwarded_Approver_Id.
					String forwardApproverID = showForwardedApprovers? JdbcUtility.getID(rs, "UTD_Forwarded_Approver_Id") : null;
					if (IdGenerator.isIDFormat(forwardApproverID)) {

						ForwardAction forwardAction = new ForwardAction();
						ForwardActionDB forwardActionDB = new ForwardActionDB();
						forwardActionDB.loadData(rs, forwardAction);
						
						object.getTodo().setUserID(forwardAction.getForwardTo());
						object.getTodo().setForwardApprovalID(forwardApproverID, forwardAction);											
					}				
					
					// Rows are keyed by stage approver ID. A HashMap accepts a null key, so rows
					// without a stage approver ID share one key.
					addApproverToQueue(forwardedApprovals, originalApprovals, stageApproverID, object);
				}
				
				// Only main items are checked against the filter here. Items waiting in
				// forwardedApprovals are not removed by this step.
				originalApprovals.entrySet().removeIf(utd -> !todoItemMatchesFilter(approverUserID, utd.getValue(), filterCode));				
				// Main items lose their forward data, so each group is led by a plain assignment.
				// Rows in the forwarded queue keep theirs.
				originalApprovals.values().forEach(utd -> utd.getTodo().setForwardApprovalID(null, null));
						
				// group by usertodoview ID

				Map<String, List<UserToDoView> > resultMap = new HashMap<>();
				for (String key : originalApprovals.keySet()) {
					UserToDoView todoItem = originalApprovals.get(key);
					boolean addItem = false;
					
					// Under filterCode 3, only main items that carry a group ID in ID format are
					// kept. Any other code keeps every remaining main item.
					if (filterCode == 3) {					
						if (IdGenerator.isIDFormat(todoItem.getGroupID())) {
							// only keep documents that are assigned to my groups
							addItem = true;
						}
					} else {
						// keep all
						addItem = true;
					}
					
					if (addItem) {

						String todoItemID = todoItem.getTodo().getObjectID();
						
						// Each kept main item starts a list under its own to-do ID. The forwarded
						// rows stored under the same stage approver ID are appended after it.
						resultMap.computeIfAbsent(todoItemID, k -> new ArrayList<>()).add(todoItem);
						
						if (forwardedApprovals.containsKey(todoItem.getStageApproverID())) {
							resultMap.get(todoItemID).addAll(forwardedApprovals.get(todoItem.getStageApproverID()));						
						}
					} 
				}		
			
				// now copy items sorted
				
				sortedElements.forEach(key -> {
					if (resultMap.containsKey(key)) {
						list.addAll(resultMap.get(key));
					}
				});
				return true;
			}
		} catch (SQLException ex) {
			// Logs the statement text kept earlier with the exception, then rethrows so the caller
			// still sees the failure.
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}
	
	/**
	 * A forwarded item under the user-only filter matches only when its user ID is the given userID;
	 * every other item matches.
	 */
	public static boolean todoItemMatchesFilter(final String userID, final UserToDoView utd, final short filterCode) {
		// For filterCode 1 and user U1, a forwarded item whose user ID is U2 is rejected, while
		// any item under filterCode 3 or 0 passes. getUserID must be non-null in the forwarded
		// case, because equals is called on it.
		if (IdGenerator.isIDFormat(utd.getTodo().getForwardApprovalID()) && filterCode == 1) {
			return utd.getTodo().getUserID().equals(userID);
		}
		return true;
	}
	
	/**
	 * One main row is kept per stage approver ID, and the others go to the forwarded queue. Trace:
	 * a forwarded row F1 is stored first; then a plain row P pushes F1 to the queue and becomes
	 * main. Had P come first, F1 would go straight to the queue. Between two forwarded rows, the
	 * later one becomes main and the earlier one is queued.
	 */
	public static void addApproverToQueue(final Map<String, List<UserToDoView>> forwardedApprovals, 
										    final Map<String, UserToDoView> mainApprovals, 
										    final String stageApproverID, 
										    final UserToDoView object) {
		if (mainApprovals.containsKey(stageApproverID)) {
			// an item for the same stage approver is already present
			final UserToDoView existingUserTodoView = mainApprovals.get(stageApproverID);
			
			if (IdGenerator.isIDFormat(existingUserTodoView.getTodo().getForwardApprovalID())) {

				addApproverToForwardQueue(forwardedApprovals, stageApproverID, existingUserTodoView);
				mainApprovals.put(stageApproverID, object);								
			} else {
				addApproverToForwardQueue(forwardedApprovals, stageApproverID, object);
			}
		} else {
			mainApprovals.put(stageApproverID, object);					
		}		
	}

	/**
	 * Creates the queue list for stageApproverID on first use and appends to it afterwards,
	 * keeping arrival order.
	 */
	private static void addApproverToForwardQueue( final Map<String, List<UserToDoView>> forwardedApprovals, 
												   final String stageApproverID, 
												   final UserToDoView object) {
		if (forwardedApprovals.containsKey(stageApproverID)) {
			forwardedApprovals.get(stageApproverID).add(object);
		} else {
			List<UserToDoView> forwardedList = new ArrayList<>();
			forwardedList.add(object);
			forwardedApprovals.put(stageApproverID, forwardedList);
		}
	}
	
	/**
	 * Fills doc from the view's D_ and V_Doc_Id columns of the current row and always marks it not
	 * deleted. The result is always true.
	 */
	public boolean loadDocTodoView(ResultSet rs, final Document doc) throws java.sql.SQLException {

		doc.setObjectID(JdbcUtility.getID(rs, "V_Doc_Id"));
		doc.setDeleted(false);
		doc.setName(JdbcUtility.getString(rs, "D_DocName"));
		doc.setDescription(JdbcUtility.getString(rs, "D_Description"));
		doc.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "D_Thumbnail_Url"));
		doc.setDocThumbnailRemoteID(JdbcUtility.getID(rs, "D_Thumbnail_FP_ID"));
		return true;
	}
	
	/**
	 * Fills dvai from the DVAI_ columns, taking the project from UTD_Project_Id and the version
	 * from V_Id. On any exception it logs and rethrows, so every normal return gives true.
	 */
	protected boolean loadApprovalInfoTodoView(ResultSet rs, final DocVersionApprovalInfo dvai) throws Exception {
		boolean retval = false;
		try {

			dvai.setObjectID(JdbcUtility.getID(rs, "DVAI_Id"));
			dvai.setDeleted(JdbcUtility.getBoolean(rs, "DVAI_Deleted"));
			dvai.setModTimeStamp(rs.getTimestamp("DVAI_Last_Modified"));
			dvai.setProjectID(JdbcUtility.getID(rs, "UTD_Project_Id"));
			dvai.setDocVersionID(JdbcUtility.getID(rs, "V_Id"));
			dvai.setApprovalState(JdbcUtility.getID(rs, "DVAI_ApprovalState"));
			dvai.setApprovalCycleState(rs.getShort("DVAI_ApprovalCycleState"));
			dvai.setApprovalDueDate(rs.getTimestamp("DVAI_Approval_Due_Date"));
			retval = true;
		} catch(Exception ex) {
			logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadViewData", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Appends every non-deleted row for userId to list without clearing it first. Because of the
	 * assignment inside the if, retval holds the last row's loadData result: rows loading true
	 * then false give false.
	 */
	public boolean loadUserToDo(AppContext ctx, String userId, Vector<UserToDo> list) throws SQLException, Exception {
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		boolean retval = false;
		UserToDoDB todoDB = new UserToDoDB();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("User_ToDo_List");
			formatter.addIdWhereField(userId, "User_ID", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			UserToDo object = null;
			while (rs.next()) {
				object = new UserToDo();
				if (retval = todoDB.loadData(rs, object)) {
					object.successfulUpdate();
					list.add(object);
				}
			}
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "ApprovalStatus", "findApprovalStatus", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "ApprovalStatusDB", "findApprovalStatus", statementString, ex);
			throw ex;
		} finally{
			// Closes the result set and statement whether or not the query failed. A SQLException
			// from closing is swallowed so it cannot replace the original exception.
			try {
				if(rs != null)
				{
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {}
		}
		return retval;
	}
	
	/**
	 * Returns the distinct project IDs of the non-deleted to-do items
	 * assigned to the given userID.
	 * 
	 * @param ctx
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List<String> loadProjectIDsWhereUserIsActiveApprover(AppContext ctx, final String userId) throws SQLException {
		// Returns an empty list when the user has no such items.
		List<String> projIDs = new ArrayList<>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("User_ToDo_List");
		formatter.addResultField("Project_Id");
		formatter.setDistinct(true);
		formatter.addIdWhereField(userId, "User_ID", (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				while (rs.next()) {
					projIDs.add(JdbcUtility.getID(rs, "Project_Id"));
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "loadProjectIDsWhereUserIsActiveApprover", ex);
			throw ex;
		}
		return projIDs;
	}	
	/**
	 * Shared routine for to-do list items loaders
	 */
	private SqlSelectFormatter buildLoadToDoByProjectDocVersionQuery(AppContext ctx, String docVersionId, String projectId, String groupIDToSkip, boolean activeOnly) {
		// Always restricts to docVersionId and to non-deleted rows. projectId adds a condition
		// only when StringUtils.checkForValue accepts it.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();	
		formatter.addResultField("User_ToDo_List.*");
		formatter.setView("User_ToDo_List");
		formatter.addIdWhereField(docVersionId, "Doc_Version_ID", (short) 1);
		
		if ( StringUtils.checkForValue(projectId)) 
			formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
		
		// A groupIDToSkip value adds a pair of Group_ID conditions, one on the given ID and one on
		// null, with the grouping arguments the formatter takes.
		if ( StringUtils.checkForValue(groupIDToSkip)) {
			formatter.addIdWhereField(groupIDToSkip, "Group_ID", (short) 11, 2, (short) 1);
			formatter.addIdWhereField(null, "Group_ID", (short) 1, 1, (short) 2);			
		}

		formatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");
		
		// activeOnly joins Users on User_ID and keeps users whose Active_Until is null or later
		// than now. In those cases the CASE expression yields 1, which the boolean condition
		// compares to true.
		if (activeOnly) {
			formatter.addJoin("Users", "Users", "User_ID", "Users.Id", (short) 1);
			formatter.addBooleanWhereField(true, "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		}
		return formatter;
	}
	
	/**
	 * The to-do items of loadToDoByProjectDocVersion in the order they were created (by ID).
	 */
	public List<UserToDo> loadOrderedToDoByProjectDocVersion(AppContext ctx, String projectId, String docVersionId, String groupIDToSkip,
			boolean activeOnly) throws SQLException, Exception {
		// Loads through the six-argument overload without forwarded actions, then sorts in the
		// natural order of getObjectID. The Vector is returned as a List.
		Vector<UserToDo> list = new Vector<UserToDo>();
		loadToDoByProjectDocVersion(ctx, projectId, docVersionId, groupIDToSkip, list, activeOnly);
		list.sort(Comparator.comparing(UserToDo::getObjectID));
		return list;
	}

	public boolean loadToDoByProjectDocVersion(AppContext ctx, String projectId, String docVersionId, String groupIDToSkip,
			Vector<UserToDo> list) throws SQLException, Exception {
		// Defaults to active users only and no forwarded action data.
		return loadToDoByProjectDocVersion(ctx, projectId, docVersionId, groupIDToSkip, list, true, false);
	}

	public boolean loadToDoByProjectDocVersion(AppContext ctx, String projectId, String docVersionId, String groupIDToSkip,
			Vector<UserToDo> list, boolean activeOnly) throws SQLException, Exception {
		// Same as the seven-argument overload with loadForwardedActions false.
		return loadToDoByProjectDocVersion(ctx, projectId, docVersionId, groupIDToSkip, list, activeOnly, false);
	}

	public boolean loadToDoByProjectDocVersion(AppContext ctx,
			String projectId, String docVersionId, String groupIDToSkip,
			Vector<UserToDo> list, boolean activeOnly, boolean loadForwardedActions) throws SQLException, Exception {
		boolean retval = false;
		
		SqlSelectFormatter formatter = buildLoadToDoByProjectDocVersionQuery(ctx, docVersionId, projectId, groupIDToSkip, activeOnly);
		
		// Joins only forward actions that are not deleted and are active, matched on the to-do's
		// Forwarded_Approver_ID, and adds all their columns to the result.
		if (loadForwardedActions) {
			formatter.addResultField("Forwarded_Actions.*");
			
			List<Pair<String, String>> joinFields = new ArrayList<>();			
			joinFields.add(new Pair<String, String>("Forwarded_Actions.ID", "User_ToDo_List.Forwarded_Approver_ID"));
			joinFields.add(new Pair<String, String>("Forwarded_Actions.Deleted", "0"));
			joinFields.add(new Pair<String, String>("Forwarded_Actions.ACTIVE", "1"));			
			
			formatter.addJoin("Forwarded_Actions", "Forwarded_Actions", (short) 1, joinFields);
		}
				
		String query = formatter.getStatement();
		
		UserToDoDB todoDB = new UserToDoDB();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(query)) {
				while (rs.next()) {
					final UserToDo userToDo = new UserToDo();
					// retval holds the last row's loadData result, so it is false when there are
					// no rows or the last row failed to load.
					if (retval = todoDB.loadData(rs, userToDo)) {
						
						// Forward data is read only when the to-do carries a forward ID in ID
						// format. It is attached with the same ID it already had.
						if (loadForwardedActions && IdGenerator.isIDFormat(userToDo.getForwardApprovalID())) {							
							ForwardActionDB forwardActionDB = new ForwardActionDB(); 
							ForwardAction forwardAction = new ForwardAction();
							forwardActionDB.loadData(rs, forwardAction);
							userToDo.setForwardApprovalID(userToDo.getForwardApprovalID(), forwardAction);
						}
						userToDo.successfulUpdate();
						list.add(userToDo);
					}
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "UserToDoMgrDB.loadToDoByProjectDocVersion", ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "UserToDoMgrDB.loadToDoByProjectDocVersion", ex);
			throw ex;
		}
		return retval;
	}
	
	/**
	 * Restricts to the project and either the user or, when userID is null, the group. It also
	 * adds a Forwarded_Approver_ID condition with code 15 and keeps non-deleted rows only.
	 */
	public boolean loadProjectApproverToDoList(AppContext ctx, String projectID,
			Vector<UserToDo> list, String userID, String groupID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("User_ToDo_List");
			formatter.addIdWhereField(projectID, "Project_ID", (short) 1);
			if(null != userID) {
				formatter.addIdWhereField(userID, "User_ID", (short) 1);
			} else {
				formatter.addIdWhereField(groupID, "Group_ID", (short) 1);
			}
			formatter.addIdWhereField(null, "Forwarded_Approver_ID", (short) 15);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			UserToDo object = null;
			UserToDoDB objectDB = new UserToDoDB();
			// The list is emptied only after the query has run, so on a query failure it keeps its
			// previous content. The result is true when at least one row loaded.
			list.removeAllElements();
			while (rs.next()) {
				object = new UserToDo();
				if (objectDB.loadData(rs, object)) {
					object.successfulUpdate();
					list.addElement(object);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectApproverToDoList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectApproverToDoList", statementString, ex);
			throw ex;
		} finally{
			try {
				if(null != rs)
					rs.close();
				if (null != s) {
					s.close();
				}				
			} catch (SQLException e) {} 
		}
		return retval;
	}
	
	public boolean loadProjectToDoList(AppContext ctx, String projectID, Vector<UserToDo> list) throws SQLException, Exception {
		// Passes null as filterList, so only the project and Deleted conditions apply.
		return loadProjectToDoList(ctx, projectID, list, null);
	}

	/**
	 * The to-do items of project projectID that match filterList.
	 */
	public boolean loadProjectToDoList(AppContext ctx, String projectID, Vector<UserToDo> list, Vector<Criteria> filterList) throws SQLException, Exception {
		
		// filterList criteria are added through Filter only when the vector is non-null and
		// non-empty. The result is true when at least one row loaded.
		list.clear();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("User_ToDo_List");
		formatter.addIdWhereField(projectID, "Project_ID", (short) 1);
		formatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");								 
		if (filterList != null && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		
		boolean retval = false;
		final String statementString = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement()) { 
			try(ResultSet rs = s.executeQuery(statementString)) {
				UserToDoDB objectDB = new UserToDoDB();
				while (rs.next()) {
					UserToDo object = new UserToDo();
					if (objectDB.loadData(rs, object)) {
						
						object.successfulUpdate();
						list.add(object);
						retval = true;
					}
				}
			}			
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statementString, ex);
			throw ex;
		}
		return retval;		
	}
	
	/**
	 * Reads only the first row of statementString and returns null when there is none. If
	 * UserToDoDB.loadViewData rejects the row, the pair still comes back, holding the DocVersion
	 * and an empty view.
	 */
	public static Pair<DocVersion, UserToDoView> getDocVersionUserToDoViewPair(AppContext ctx, String statementString) throws SQLException {
		
		UserToDoDB userToDoDB = new UserToDoDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				if (rs.next()) {
					final DocVersion docVersion = new DocVersion();
					UserToDo userToDo = new UserToDo();
					if (userToDoDB.loadViewData(rs, userToDo)) {
						userToDo.successfulUpdate();
					}
					if (docVersionDB.loadDataFromView(rs, docVersion)) {
						docVersion.successfulUpdate();
					}
					final UserToDoView todoView = new UserToDoView();
					UserToDo todo = new UserToDo();
					if (userToDoDB.loadViewData(rs, todo)) {
						todoView.setTodo(todo);
						todoView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
						todoView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
						todoView.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
						todoView.setDocName(JdbcUtility.getString(rs, "D_DocName"));
						todoView.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
						todoView.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
						todoView.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
						todoView.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
						todoView.setDescription(JdbcUtility.getString(rs, "V_Comments"));		
						todoView.setCondApprovalAllowed(JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
					}
					return new Pair<DocVersion, UserToDoView>(docVersion, todoView);
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return null;		
	}	
	
	/**
	 * Returns the ToDo (or null if there is no ToDo item) of the userID related
	 * to the specified Document Name or Document ID in a project, assigned to the
	 * user or one of the user's groups. When there is none, an indirect approval
	 * is looked up.
	 * 
	 * @param ctx
	 *            the context of the request
	 * @param userID
	 *            the userID
	 * @param docID
	 *            the documentID (null or empty string for docID not specified)
	 * @param docName
	 *            the documentName (null or empty string for docName not specified)
	 * @param projectID
	 *            the projectID (null or empty string for project ID not specified)
	 * @param projectName
	 *            the projectName (null or empty string for projectName not specified) 
	 * 
	 * @throws SQLException
	 * @throws Exception
	 * 
	 * @return the doc version and to-do view pair related to the specified userID and document, or null
	 * if the specified document cannot be found or the user does not have an approval because of this doc.
	 */
	public Pair<DocVersion, UserToDoView> getToDoByDocument(AppContext ctx, String userID, final String docID,
			final String docName, final String projectID, final String projectName) throws SQLException, Exception {

		// Either a doc name or a doc ID in ID format is needed. Without a doc ID, a project name
		// or project ID is needed too, so docName "X" with no project information returns null at
		// once.
		if (!StringUtils.checkForValue(docName) && !IdGenerator.isIDFormat(docID)) {
			return null;
		}

		if( !IdGenerator.isIDFormat(docID) && !StringUtils.checkForValue(projectName) && !IdGenerator.isIDFormat(projectID)) {
			return null;
		}		
		
		// Doc name and project name conditions use the (1, 4) string options, while IDs are
		// matched directly. Every condition applies only when its argument is present.
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(true) {			
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				if (StringUtils.checkForValue(docName)) 
					formatter.addStringWhereField(docName, "Documents.DocName", (short) 1, (short) 4);
				if (IdGenerator.isIDFormat(docID)) 
					formatter.addIdWhereField(docID, "Documents.ID");
				if (StringUtils.checkForValue(projectName))
					formatter.addStringWhereField(projectName, "Projects.ProjectName", (short) 1, (short) 4);		
				if (IdGenerator.isIDFormat(projectID)) 
					formatter.addStringWhereField(projectID, "Projects.ID");				
			}
		};		
		
		// When the user has no direct or group assignment, the indirect approval query built from
		// the same document and project arguments is tried instead.
		Optional<String> optCTE = loader.assignedToMeOrMyGroupsCTE(ctx, userID);		
		
		if (!optCTE.isPresent()) {
			optCTE = loader.loadIndirectApprovalCTE(ctx, userID, docID, docName, projectID, projectName);			
		} 				
		
	    if (!optCTE.isPresent()) {
	    	return null;
	    }	    
	    
	    final String cteName = "cte";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(cteName);  		    	  
		    	  
		// The outer select on cte has no further conditions, so the pair comes from the first row
		// the database returns.
		return getDocVersionUserToDoViewPair(ctx, String.format("WITH %s as(%s) %s", cteName, optCTE.get(), formatter.getStatement()));		
	}
	
	/**
	 * Get the list of current Documents assigned to the given user or any of his groups
	 * according to specific criteria: docs assigned to the user, or any of its groups.
	 * 
	 * @param ctx
	 * @param userID
	 * @param list
	 * @param projectID
	 * @return
	 * @throws Exception
	 */
	public boolean loadOngoingDocListByUser(AppContext ctx, 
											String userID,
											Vector<DocVersionView> list, @Nullable final String projectID) throws Exception {
		// Delegates with no filter criteria.
		return loadOngoingDocListByUser(ctx, userID, list, projectID, null);
	}

	/**
	 * The ongoing documents of the user in all projects, matching filterList.
	 */
	public boolean loadOngoingDocListByUser(AppContext ctx, String userID, Vector<DocVersionView> list, Vector<Criteria> filterList)
			throws Exception {
		// Delegates with no project restriction.
		return loadOngoingDocListByUser(ctx, userID, list, null, filterList);
	}

	private boolean loadOngoingDocListByUser(AppContext ctx, String userID, Vector<DocVersionView> list, @Nullable final String projectID,
			Vector<Criteria> filterList) throws Exception {
		// The list is emptied before any query, and the result is false only when the loader
		// returns no CTE. Once a CTE exists, the result is true even if no row loads.
		list.clear();

		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(false) {			
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				if (IdGenerator.isIDFormat(projectID)) {
					formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
				}
			}
		};				

		Optional<String> optCTE = loader.assignedToMeOrMyGroupsCTE(ctx, userID);		
		
		if (!optCTE.isPresent()) {
			return false;
		}
		
		final String cteName = "cte";		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(cteName);
		if (filterList != null && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		// Rows come ordered by project and then doc version, both with direction code -1, before
		// filterList criteria are applied to the cte columns.
		formatter.addOrderByField("UTD_Project_Id", (short) -1);
		formatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);		
		
		final String statementString = String.format("WITH %s as(%s) %s", cteName, optCTE.get(), formatter.getStatement());				
		boolean retVal = true;
		
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {				
					
				DocVersionDB docVersionDB = new DocVersionDB();
				
				while (rs.next()) {				
					final DocVersionView object = new DocVersionView();
					final Document doc = new Document();
					final DocVersion docVersion = new DocVersion();					
					// A row is added only when DocVersionDB accepts it. The Document is then
					// filled from the same row and the entry is flagged as the most recent
					// version.
					if (docVersionDB.loadDataFromView(rs, docVersion)) {
						docVersion.successfulUpdate();
						loadDocTodoView(rs, doc);
						doc.successfulUpdate();
						object.setDoc(doc);
						object.setDocVersion(docVersion);
						object.setDocVersionMostRecentVersion(true);
						
						object.setThumbnailUrl(JdbcUtility.getString(rs, "D_Thumbnail_Url"));
						list.add(object);
						retVal = true;
					}
				}
			}
		}
		return retVal;		
	}
	/**
	 * Populates the list of not yet approved user todo items assigned to the
	 * specified userID (or, unless onlyUserApprover is set, to one of the user's groups).
	 * 
	 * @param ctx
	 * @param userID
	 * @param projectID
	 * @param list
	 * @param onlyUserApprover
	 * @param docVersionID
	 * @throws Exception
	 */
	/**
	 * The open to-do items of the user in the project, assigned to the user or to one of the
	 * user's groups.
	 */
	public void loadUserToDoList(AppContext ctx, String userID, String projectID, Vector<UserToDoView> list) throws Exception {
		// Delegates with onlyUserApprover false and no doc version restriction, so group
		// assignments are included.
		loadUserToDoListPersonal(ctx, userID, projectID, list, false, null);
	}

	/**
	 * loadUserToDoListPersonal, keeping at most maxCount items when maxCount is above 0.
	 */
	public void loadUserToDoListPersonal(AppContext ctx, String userID, @Nullable final String projectID, final Vector<UserToDoView> list,
			boolean onlyUserApprover, @Nullable final String docVersionID, int maxCount) throws Exception {
		// Loads the full list, then truncates. With 30 items and maxCount 10, setSize keeps the
		// first 10; maxCount 0 or less keeps all.
		loadUserToDoListPersonal(ctx, userID, projectID, list, onlyUserApprover, docVersionID);
		if (maxCount > 0 && list.size() > maxCount)
			list.setSize(maxCount);
	}

	public void loadUserToDoListPersonal(AppContext ctx, 
										 String userID, 
										 @Nullable final String projectID, 
										 final Vector<UserToDoView> list, 
										 boolean onlyUserApprover, 
										 @Nullable final String docVersionID) throws Exception {
		// The list is cleared first, so an early return leaves it empty. Only items whose approval
		// is not yet made are loaded.
		list.clear();
		
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(false) {			
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				formatter.addBooleanWhereField(false, "User_ToDo_List.Is_Approval_Made");
				if (IdGenerator.isIDFormat(projectID)) {
					formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
				}
				if (IdGenerator.isIDFormat(docVersionID)) {
					formatter.addIdWhereField(docVersionID, "User_ToDo_List.Doc_Version_ID");
				}
				
				// onlyUserApprover requires a null Group_ID here and also switches to
				// assignedToMeCTE below, excluding group assignments in two ways.
				if (onlyUserApprover) {
					formatter.addIsNullWhereField("User_ToDo_List.Group_ID");
				}									
			}
		};						

		Optional<String> optCTE;		
		if (onlyUserApprover) {
			optCTE = loader.assignedToMeCTE(ctx, userID);			
		} else {
			optCTE = loader.assignedToMeOrMyGroupsCTE(ctx, userID);
		}
		
		if (!optCTE.isPresent()) {
			return;
		}
		
		final String cteName = "cte";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(cteName);
		
		// No order field is added to the outer select, so list order is the order the database
		// returns.
		final String statement = String.format("WITH %s as(%s) %s", cteName, optCTE.get(), formatter.getStatement());			
		
		try (Statement s = ctx.getConnection().createStatement()) {
			try(ResultSet rs = s.executeQuery(statement)) {
				UserToDoDB userToDoDB = new UserToDoDB();
				while (rs.next()) {
					final UserToDoView todoView = new UserToDoView();					
					UserToDo todo = new UserToDo();
					if (userToDoDB.loadViewData(rs, todo)) {
						todoView.setTodo(todo);
						todoView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
						todoView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
						todoView.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
						todoView.setDocName(JdbcUtility.getString(rs, "D_DocName"));
						todoView.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
						todoView.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
						todoView.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
						todoView.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
						todoView.setDescription(JdbcUtility.getString(rs, "V_Comments"));
						todoView.setCondApprovalAllowed(JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
						list.add(todoView);
					}
				}
			}			
		}
	}
	
	/**
	 * Returns ToDo instances, keyed by doc version ID, assigned to the given user
	 * or one of the user's groups.
	 * @param ctx
	 * @param userID
	 * @param projectID
	 * @param onlyUserApprover
	 * @param onlyInActiveProjects
	 * @param versionsToLoad
	 * @return
	 * @throws SQLException
	 */
	public Map<String, UserToDoView> loadUserToDoListPersonalPerDocVersion(AppContext ctx, String userID, String projectID, boolean onlyUserApprover, boolean onlyInActiveProjects, final List<String> versionsToLoad) throws SQLException {
		
		final Map<String, UserToDoView> result = new HashMap<>();
		// An empty versionsToLoad returns an empty map without a query. A null one means no doc
		// version restriction.
		if (versionsToLoad != null && versionsToLoad.isEmpty()) {
			return result;
		}
		
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(onlyInActiveProjects) {			
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
																
				if (IdGenerator.isIDFormat(projectID)) {
					formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
				}
								
				if (onlyUserApprover) {
					formatter.addIdWhereField(null, "User_ToDo_List.Group_ID");
				}

				if (versionsToLoad != null) {
					formatter.addIdSetWhereField(versionsToLoad, "User_ToDo_List.Doc_Version_ID");						
				}				
				addProjectStatusFilter(formatter, onlyInActiveProjects, false);								
			}
		};
		
		Optional<String> optCTE = loader.assignedToMeOrMyGroupsCTE(ctx, userID);		
		
		if (!optCTE.isPresent()) {
			return result;
		}
				
		final String cteName = "cte";
		final String cte = String.format("WITH %s as(%s) ", cteName, optCTE.get());
		
		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(cteName);
		
		final String statementString = cte + formatter.getStatement(); 
		
		try(Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				UserToDoDB userToDoDB = new UserToDoDB();
				while (rs.next()) {
					UserToDo todo = new UserToDo();
					if (userToDoDB.loadViewData(rs, todo)) {
						final UserToDoView todoView = new UserToDoView();							
						todoView.setTodo(todo);
						todoView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
						todoView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
						todoView.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
						todoView.setDocName(JdbcUtility.getString(rs, "D_DocName"));
						todoView.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
						todoView.setDocVersionID((JdbcUtility.getString(rs, "V_Id")));
						todoView.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
						todoView.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
						todoView.setDescription(JdbcUtility.getString(rs, "V_Comments"));		
						todoView.setCondApprovalAllowed(JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));			
						// Keyed by doc version ID, so a later row for the same version replaces an
						// earlier one: direct and group rows for V1 leave only the last read.
						result.put(todoView.getDocVersionID(), todoView);
					}
				}
			}
		} catch (SQLException ex) {
			// Logs under the name loadUserToDoListPersonal and rethrows.
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statementString, ex);
			throw ex;
		}
		return result;
	}
	
	/**
	 * Returns a list of the ToDo resulted from the specified userID being
	 * assigned when having a role in the specified group.
	 * 
	 * @param ctx
	 * @param userID
	 * @param groupID
	 * @param projectID
	 * @param list
	 * @throws SQLException
	 * @throws Exception
	 */
	public void loadUserToDoListThroughGroup(AppContext ctx, 
											 String userID,
											 final String groupID, 
											 String projectID,
											 List<UserToDoView> list) throws SQLException, Exception {

		// The list is cleared first, so it stays empty when the loader finds no group assignment.
		list.clear();
		
		ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader(false) {			
			@Override 
			protected void addExtraFilteringCriteria(SqlSelectFormatter formatter) {
				// groupID is always added as a condition. The project restriction applies only
				// when projectID passes isIDFormat.
				formatter.addIdWhereField(groupID, "User_ToDo_List.Group_ID");
				if (IdGenerator.isIDFormat(projectID)) {
					formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
				}
			}
		};
		
		Optional<String> optCTE = loader.assignedToMyGroupsCTE(ctx, userID);		
		
		if (!optCTE.isPresent()) {
			return;
		}
		
		final String cteName = "cte";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		formatter.clear();
		formatter.setView(cteName);		
		// Rows are ordered by doc version and then by user, each with direction code -1.
		formatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
		formatter.addOrderByField("UTD_User_Id", (short) -1);

		final String statementString = String.format("WITH %s as(%s) %s", cteName, optCTE.get(), formatter.getStatement());			
				
		try (Statement s = ctx.getConnection().createStatement()) { 
			try(ResultSet rs = s.executeQuery(statementString)) {
				UserToDoDB userToDoDB = new UserToDoDB();
				while (rs.next()) {
					final UserToDoView todoView = new UserToDoView();
					UserToDo todo = new UserToDo();
					if (userToDoDB.loadViewData(rs, todo)) {
						todoView.setTodo(todo);
						
						todoView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
						todoView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
						todoView.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));										
						todoView.setDocName(JdbcUtility.getString(rs, "D_DocName"));	
						todoView.setDocDescription(JdbcUtility.getString(rs, "D_Description"));		
						todoView.setDocVersionID((JdbcUtility.getString(rs, "V_Id")));
						todoView.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
						todoView.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));						
						todoView.setDescription(JdbcUtility.getString(rs, "V_Comments"));							
						list.add(todoView);
					}
				}
			}			
		}
	}

	/**
	 * The to-do items of user userID through group groupID, in all projects.
	 */
	public void loadUserInGroupToDoListView(AppContext ctx, String userID, String groupID, Vector<UserToDoView> list) throws SQLException, Exception {
		// Passes null as projectID, so all of the user's projects are covered.
		loadUserToDoListThroughGroup(ctx, userID, groupID, null, list);
	}

	/**
	 * Replaces the content of list with the open to-do items of the user in the project folder
	 * (direct only, as in existsOngoingDocListByProjectFolder) that match filterList.
	 */
	public boolean loadOngoingDocListByProjectFolder(AppContext ctx, String projectID, String folderID, String userID,
			Vector<UserToDo> list, Vector<Criteria> filterList) throws SQLException {
		// Matches the user on User_ID. loadOngoingDocList adds null Group_ID and
		// Forwarded_Approver_ID conditions for this column.
		return loadOngoingDocList(ctx, projectID, folderID, "User_ID", userID, list, filterList);
	}

	/** The same for the items assigned to group groupID. */
	public boolean loadOngoingDocListByProjectFolderGroup(AppContext ctx, String projectID, String folderID, String groupID,
			Vector<UserToDo> list, Vector<Criteria> filterList) throws SQLException {
		return loadOngoingDocList(ctx, projectID, folderID, "Group_ID", groupID, list, filterList);
	}

	/** The same for the items whose approver group is groupID. */
	public boolean loadOngoingDocListByProjectFolderGroupApprover(AppContext ctx, String projectID, String folderID, String groupID,
			Vector<UserToDo> list, Vector<Criteria> filterList) throws SQLException {
		return loadOngoingDocList(ctx, projectID, folderID, "Approver_Group_ID", groupID, list, filterList);
	}

	/**
	 * column is always one of three fixed names from the callers, so only id and the project and
	 * folder IDs travel as bound parameters. The list is emptied before the query, and the result
	 * is true when at least one row loaded.
	 */
	private boolean loadOngoingDocList(AppContext ctx, String projectID, String folderID, String column, String id,
			Vector<UserToDo> list, Vector<Criteria> filterList) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("User_ToDo_List.*");
		formatter.setView("User_ToDo_List");
		formatter.addJoin("Project_Docs", "Project_Docs", "User_ToDo_List.Doc_Version_ID", "Project_Docs.Version_Id", (short) 1);
		if (filterList != null && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		// The placeholders are bound in this order: id, project, folder, then false for the
		// to-do's Deleted and Is_Approval_Made and for Project_Docs.Deleted. Indices 1 to 6 assume
		// these six are the statement's only placeholders.
		formatter.addStatementWhereField("User_ToDo_List." + column + " = ? AND Project_Docs.Project_Id = ? AND Project_Docs.Folder_Id = ?"
				+ " AND User_ToDo_List.Deleted = ? AND User_ToDo_List.Is_Approval_Made = ? AND Project_Docs.Deleted = ?"
				+ ("User_ID".equals(column) ? " AND User_ToDo_List.Group_ID IS NULL AND User_ToDo_List.Forwarded_Approver_ID IS NULL" : ""));
		list.removeAllElements();
		UserToDoDB todoDB = new UserToDoDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, id);
			ps.setString(2, projectID);
			ps.setString(3, folderID);
			ps.setBoolean(4, false);
			ps.setBoolean(5, false);
			ps.setBoolean(6, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					UserToDo todo = new UserToDo();
					if (todoDB.loadData(rs, todo)) {
						todo.successfulUpdate();
						list.addElement(todo);
					}
				}
			}
		}
		return !list.isEmpty();
	}

	/**
	 * Returns true when the given project folder holds an open, non-deleted to-do item
	 * of the user (direct only, not through a group or a forward) or, without a user ID,
	 * of the given group.
	 */
	public boolean existsOngoingDocListByProjectFolder(AppContext ctx, final String projectID, final String folderID, final String userID, final String groupID) throws SQLException {
		// With a userID in ID format, only direct items count: Group_ID and Forwarded_Approver_ID
		// must be null. Otherwise groupID is matched on Group_ID. The answer depends only on
		// whether a first row exists.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("User_ToDo_List.ID");
		formatter.setView("User_ToDo_List");		
	
		formatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");
		if (IdGenerator.isIDFormat(userID)) {
			formatter.addIdWhereField(userID, "User_ToDo_List.User_ID");
			formatter.addIsNullWhereField("User_ToDo_List.Group_ID");
			formatter.addIsNullWhereField("User_ToDo_List.Forwarded_Approver_ID");
		} else {
			formatter.addIdWhereField(groupID, "User_ToDo_List.Group_ID");
		}
		
		formatter.addJoin("Project_Docs", "Project_Docs", "User_ToDo_List.Doc_Version_ID", "Project_Docs.Version_Id", (short) 1);						
		formatter.addIdWhereField(projectID, "Project_Docs.Project_Id", (short) 1);		
		formatter.addIdWhereField(folderID, "Project_Docs.Folder_Id", (short) 1);
		formatter.addBooleanWhereField(false, "User_ToDo_List.Is_Approval_Made");
		formatter.addBooleanWhereField(false, "Project_Docs.Deleted");				 

		boolean next;
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				next = rs.next();				
			}			
		}
		return next;
	}
	
	/**
	 * Collects the distinct Assignee_ID values of rows whose Indirect_Assignee_User_ID is userID,
	 * then loads those users into usersList.
	 */
	public boolean loadUsersThatUserCanExecuteWorkIndirectly(AppContext ctx, String userID, final Vector<User> usersList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		
		usersList.clear();
		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Indirect_Role_AssignmentsQ");
			formatter.addResultField("Assignee_ID");	
			formatter.setDistinct(true);
			formatter.addIdWhereField(userID, "Indirect_Assignee_User_ID", (short) 1);					
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
												
			Vector<String> targetUserIDs = new Vector<String>();
			while (rs.next()) {
				targetUserIDs.add(JdbcUtility.getID(rs, "Assignee_ID")); 
			}
			
			// Returns false without calling UserMgrDB when no assignee was found. Otherwise the
			// result is what loadSpecifiedUserList returns.
			if ((retval = !targetUserIDs.isEmpty())) {
				retval = (new UserMgrDB()).loadSpecifiedUserList(ctx, targetUserIDs, usersList);
			}
			
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if(null != rs)
					rs.close();
				if (null != s) {
					s.close();
				}				
			} catch (SQLException e) {} 
		}
		return retval;
	}

	/**
	 * Loads a vector of all the projectID - roleGroupID pairs from the logged in user this representative in the specified 
	 * target user ID. 
	 * 
	 * @param ctx
	 * @param sourceUserID the ID of the user this user is representing
	 * @param targetRepresentativeUserID the ID of the (logged in) user who is representing this user
	 * @param projectRolePairs the list of pairs of projectID-roleGroupID representations
	 * 
	 * @return true when at least one pair was found.
	 * @throws SQLException 
	 */	
	public  boolean loadAllGroupRoleAssignmentsForIndirectAssignee(AppContext ctx, String sourceUserID, String targetRepresentativeUserID, Vector<Pair<String, String>> projectRolePairs) throws SQLException {
		// Reads the project and role group IDs of rows linking sourceUserID as
		// Indirect_Assignee_User_ID to targetRepresentativeUserID as Assignee_ID.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		projectRolePairs.removeAllElements();
		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Indirect_Role_AssignmentsQ");
			formatter.addResultField("P_Id");
			formatter.addResultField("RG_Id");	
			formatter.addIdWhereField(sourceUserID, "Indirect_Assignee_User_ID", (short) 1);					
			formatter.addIdWhereField(targetRepresentativeUserID, "Assignee_ID", (short) 1);			
				
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
												
			while (rs.next()) {
				String projectID = JdbcUtility.getID(rs, "P_Id");
				String roleGroupID = JdbcUtility.getID(rs, "RG_Id");
				
				// Rows missing either ID are skipped, so the result counts only complete pairs.
				if (StringUtils.checkForValue(projectID) && StringUtils.checkForValue(roleGroupID)) {
					projectRolePairs.add(new Pair<String, String>(projectID, roleGroupID));
				}
			}
			retval = !projectRolePairs.isEmpty();
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if(null != rs)
					rs.close();
				if (null != s) {
					s.close();
				}				
			} catch (SQLException e) {} 
		}
		return retval;		
	}
	
	/**
	 * Loads ongoing approvals whose due date has passed
	 * 
	 * @param ctx
	 * @param list
	 * @param passedDueDate
	 * @param lastSentBefore
	 * @param numberOfRecordsToFetch
	 * @param lastProcessedUserId
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */	
	public boolean loadOngoingApprovalsByPassedDueDate(AppContext ctx, 
			List<UserToDo> list, Timestamp passedDueDate, Timestamp lastSentBefore, int numberOfRecordsToFetch, String lastProcessedUserId) throws SQLException, Exception {
		
		// The due date is compared with passedDueDate (code 5) and with BaseAttrValue.zeroTime
		// (code 3). Only items that are open and in projects whose status is active are selected,
		// minus those excluded by the approval mail-event ignore criteria.
		Timestamp zeroTime = BaseAttrValue.zeroTime;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("User_ToDo_ListQ");		
		formatter.addTimestampWhereField(passedDueDate, "DVAI_Approval_Due_Date", (short) 5);
		formatter.addTimestampWhereField(zeroTime, "DVAI_Approval_Due_Date", (short) 3);
		if (lastSentBefore == null) {
			// no notification sent yet
			formatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At");
		} else {
			// not sent yet, or last sent before the given timestamp
			formatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At",
					(short) 1, (short) -1, 2, (short) 1);
			formatter.addTimestampWhereField(lastSentBefore, "DVAIODue_Notification_Sent_At",
																			(short) 5, 1, 
																			(short) 2);			
		}
		formatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
		formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
		LegacyUserMailEventIgnoreUtil.addMailEventIgnoreCriteria(ctx, formatter, LegacyUserMailEventIgnoreUtil.OverDueType.APPROVAL);
		formatter.addOrderByField("UTD_User_Id");  // ordered by user so a batch can continue after lastProcessedUserId
		
		if (lastProcessedUserId != null) {
			// continue after the last processed user
			formatter.addStringWhereField(lastProcessedUserId, "UTD_User_Id", (short) 6, (short) -1);
		}
		
		// At most numberOfRecordsToFetch rows are returned per call, so together with the user
		// ordering and lastProcessedUserId a caller can page through users batch by batch.
		formatter.specifyResultCountLimit(numberOfRecordsToFetch);
		
		final String statementString = formatter.getStatement();				
		boolean retval = false;
		
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				// The list is cleared only once the query has run, and the result is true when at
				// least one row loaded.
				list.clear();
				UserToDoDB objectDB = new UserToDoDB();
				while (rs.next()) {
					final UserToDo object = new UserToDo();
					if (objectDB.loadViewData(rs, object)) {
						object.successfulUpdate();
						list.add(object);
						retval = true;
					}
				}
			}
		} catch (SQLException ex) {
			// Failures are logged at FINER level with the statement text, then rethrown.
			logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statementString, ex);
			throw ex;
		}
		return retval;
	}
	
}
