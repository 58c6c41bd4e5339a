package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.src.root.UserToDoDB;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Static loaders that build SELECT statements on the User_ToDo_ListQ view through the context's
 * SqlSelectFormatter and map the rows to to-do objects. Every method clears the formatter before
 * building, so no fields from an earlier query reach the new statement.
 */
@Deprecated
public class LegacyApprovalTodoLoader {

	private static final Logger logger = LogMgr.getLogger(LegacyApprovalTodoLoader.class);

	public static final String VIEWNAME = "User_ToDo_ListQ";

	/**
	 * This method is used to load user to do list
	 *
	 * @param ctx         the context
	 * @param userID      the query filter, the user ID
	 * @param docID       query for the doc that the user needs to approve
	 * @param docName     query for the doc name that the user needs to approve
	 * @param projectID   query for the project ID
	 * @param projectName query for the project name
	 * @return the DocVersion and the UserToDoView objects if the data exists for
	 * the user and doc, null will be return if failed. Note, exception
	 * may be thrown during connecting to the database, it should be
	 * handled properly.
	 * @throws SQLException exception occurred while connecting to database
	 * @throws Exception    other exception occurred
	 */
	public static Pair<DocVersion, UserToDoView> getToDoByDocumentOld(AppContext ctx, String userID, String docID,
			String docName, String projectID, String projectName) throws SQLException, Exception {
		// At least one of docName or a well-formed docID is required. Otherwise null is returned
		// without touching the database.
		if (!StringUtils.checkForValue(docName) && !IdGenerator.isIDFormat(docID)) // one of docId & docName is
		// mandatory
		{
			return null;
		}

		// A well-formed docID is enough to identify the document. Without it, a project name or a
		// well-formed project ID is required as well.
		if (!IdGenerator.isIDFormat(docID) && // one of projectID & projectName is mandatory
				!StringUtils.checkForValue(projectName) && !IdGenerator.isIDFormat(projectID)) {
			return null;
		}
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		formatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);

		if (StringUtils.checkForValue(docName)) {
			formatter.addStringWhereField(docName, "D_DocName", (short) 1, (short) 4);
		}
		if (IdGenerator.isIDFormat(docID)) {
			formatter.addIdWhereField(docID, "V_Doc_Id");
		}

		if (StringUtils.checkForValue(projectName)) {
			formatter.addStringWhereField(projectName, "P_ProjectName", (short) 1, (short) 4);
		}
		if (IdGenerator.isIDFormat(projectID)) {
			formatter.addIdWhereField(projectID, "P_Id");
		}

		// First pass: to-dos assigned to the user directly. A null result, not an exception, means
		// no match and leads to the group lookup.
		Pair<DocVersion, UserToDoView> todoPair = executeToDoSQLStatement(ctx, formatter);
		if (todoPair != null) {
			return todoPair;// todo via user
		}

		// not direct user, look for indirect user(via group)
		formatter.clear();
		formatter.setView(VIEWNAME);
		// The join links each to-do to role assignments of the same project whose role group is
		// the to-do's approver. This lets Indirect_Assignee_User_ID match users who receive the
		// to-do through a group.
		formatter.addJoin("Indirect_Role_AssignmentsQ", // specify a different table
				"Indirect_Role_AssignmentsQ", // alias
				(short) 0, // join type
				Arrays.asList(
						new Pair<>("Indirect_Role_AssignmentsQ.P_Id", "User_ToDo_ListQ.UTD_Project_Id"),
						new Pair<>("Indirect_Role_AssignmentsQ.RG_Id", "User_ToDo_ListQ.UTD_Approver_Id")));

		formatter.addIdWhereField(userID, "Indirect_Assignee_User_ID", (short) 1);

		// These document and project conditions must stay the same as the ones in the first pass,
		// or the two passes would match different to-dos.
		if (StringUtils.checkForValue(docName)) {
			formatter.addStringWhereField(docName, "D_DocName", (short) 1, (short) 4);
		}
		if (IdGenerator.isIDFormat(docID)) {
			formatter.addIdWhereField(docID, "V_Doc_Id");
		}

		if (StringUtils.checkForValue(projectName)) {
			formatter.addStringWhereField(projectName, "P_ProjectName", (short) 1, (short) 4);
		}
		if (IdGenerator.isIDFormat(projectID)) {
			formatter.addIdWhereField(projectID, "P_Id");
		}

		return executeToDoSQLStatement(ctx, formatter);
	}

	/**
	 * Runs the formatter's current statement. It returns null when no to-do matches, which the
	 * two-pass lookup above relies on.
	 */
	private static Pair<DocVersion, UserToDoView> executeToDoSQLStatement(final AppContext ctx,
			SqlSelectFormatter formatter) throws SQLException, Exception {
		String statementString = formatter.getStatement();
		return UserToDoMgrDB.getDocVersionUserToDoViewPair(ctx, statementString);
	}

	/**
	 * Counts the open to-do items of an approver
	 *
	 * @param ctx              The application context
	 * @param approverUserID   The ID of the user who is the approver
	 * @param filterCode       Filter criteria
	 * @param onlyActiveProjects only count items of active projects
	 * @return The number of tasks
	 * @throws SQLException Thrown when a JDBC operation fails
	 */
	public static int loadUserToDoListCountOld(final AppContext ctx, final String approverUserID, final short filterCode,
			final boolean onlyActiveProjects) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		// The query yields a single column, read below as the number of tasks. With no row, 0 is
		// returned.
		formatter.addResultField("UTD_User_Id", (short) 9);
		formatter.addIdWhereField(approverUserID, "UTD_User_Id", (short) 1);
		formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");

		if (onlyActiveProjects) {
			formatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
		}

		// Filter code 3 keeps group assignments only, and 2 adds no assignment condition. Any
		// other value, including unknown codes, keeps direct assignments only.
		if (filterCode == 3) {
			formatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1, (short) -1); // assigned via a group
		} else if (filterCode != 2) {
			formatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short) 1, (short) -1); // direct assignments
		}

		String statementString = formatter.getStatement();
		Statement s = null;
		ResultSet rs = null;
		try {
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			if (rs.next()) {
				return rs.getInt(1);
			}

			return 0;
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoList", statementString, ex);
			throw ex;
		} finally {
			// Close failures are ignored, so they never replace the returned count or the rethrown
			// exception. Separate try blocks let the statement close even if closing the result
			// set fails.
			try {
				if (null != rs) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}

		}

	}

	/**
	 * Loads the to-do items of an approver into the given list
	 *
	 * @param ctx                    Context
	 * @param approverUserID         String user ID
	 * @param list                   List of UserToDoView elements
	 * @param sortingCode            sorting code
	 * @param filterCode             filter code
	 * @param onlyActiveProjects     only load items of active projects
	 * @param excludeArchivedProjects skip items of archived projects
	 * @param showForwardedApprovers include forwarded approvals
	 * @param projectID              optional project ID filter
	 * @param docVersionID           optional doc version ID filter
	 * @return boolean
	 * @throws SQLException exception thrown
	 * @throws Exception    exception thrown
	 */
	public static boolean loadUserToDoListExtOld(final AppContext ctx, final String approverUserID,
			List<UserToDoView> list, final short sortingCode, final short filterCode,
			final boolean onlyActiveProjects,
			final boolean excludeArchivedProjects,
			final boolean showForwardedApprovers,
			final String projectID,
			final String docVersionID) throws SQLException, Exception {

		final String FORWARD_ACTIONS = "FA";
		boolean retval = false;
		List<String> sortedElements = new ArrayList<>();

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);

		if (showForwardedApprovers) {
			// join the forwarded actions
			formatter.addJoin("Forwarded_Actions", FORWARD_ACTIONS, FORWARD_ACTIONS + ".ID",
					VIEWNAME + ".UTD_Forwarded_Approver_Id", (short) 1);

			// The extra arguments on this condition and the FORWARDED_BY_ID one below group the
			// two as a pair. The same pattern shows up on the notification time in
			// loadOngoingApprovalsByPassedDueDateOld.
			formatter.addIdWhereField(approverUserID, "UTD_User_Id", (short) 1, 2, (short) 1);

			formatter.addIdWhereField(approverUserID, "FORWARDED_BY_ID", (short) 1, 1, (short) 2);

		} else {
			formatter.addIdWhereField(approverUserID, "UTD_User_Id", (short) 1);

			formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
		}
		// onlyActiveProjects takes precedence. excludeArchivedProjects only applies when
		// onlyActiveProjects is false.
		if (onlyActiveProjects) {
			formatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
		} else if (excludeArchivedProjects) {
			formatter.addIntWhereField(3, "UTD_Is_Project_status_active", (short) 6, (short) -1); // exclude archived(3) projects
		}

		if (IdGenerator.isIDFormat(projectID)) {
			formatter.addStringWhereField(projectID, "UTD_Project_Id");
		}
		if (IdGenerator.isIDFormat(docVersionID)) {
			formatter.addStringWhereField(docVersionID, "UTD_Doc_Version_Id");
		}

		// Filter codes match loadUserToDoListCountOld. In forwarded mode, the group condition is
		// paired with FORWARDED_BY_ID the same way as the user condition above.
		if (filterCode == 3) {
			if (showForwardedApprovers) {
				formatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1, (short) -1, 2, (short) 1);

				formatter.addIdWhereField(approverUserID, "FORWARDED_BY_ID", (short) 1, 1, (short) 2);

			} else {
				formatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1, (short) -1);
			}
		} else if (filterCode != 2) {
			// direct assignments only

			formatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short) 1, (short) -1);

		}

		// Sorting must be added before getStatement. It fixes the row order, and sortedElements
		// and the returned list keep that order.
		UserToDoDB.addUTDSortingSubStatement(formatter, sortingCode);

		String statementString = formatter.getStatement();

		// The list is cleared before the query runs, so after a failure it is empty, not stale.
		list.clear();
		// forwarded approvals, grouped by stage approver ID
		Map<String, List<UserToDoView>> forwardedApprovals = new HashMap<>();

		// original approvals, keyed by stage approver ID
		Map<String, UserToDoView> originalApprovals = new HashMap<>();

		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				while (rs.next()) {
					UserToDoView object = new UserToDoView();

					String usertodoId = JdbcUtility.getID(rs, "UTD_Id");
					object.getTodo().setObjectID(usertodoId);

					// Row order is recorded here because it is the only order the grouped result
					// can be rebuilt from.
					sortedElements.add(usertodoId);

					Document doc = new Document();

					String docName = JdbcUtility.getString(rs, "D_DocName");
					String docEncThumbnailURL = JdbcUtility.getString(rs, "D_Thumbnail_Url");
					String docID = JdbcUtility.getString(rs, "V_Doc_Id");
					String docDescription = JdbcUtility.getString(rs, "D_Description");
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
					object.setHas3DView(JdbcUtility.getInt(rs, "V_View3D") != 0);
					// Counters are narrowed to short, so a value above 32767 would wrap.
					object.setDocVersionCounter((short) JdbcUtility.getInt(rs, "V_Version_counter"));
					object.setDocRevisionCounter((short) JdbcUtility.getInt(rs, "V_Revision"));

					String stageApproverID = JdbcUtility.getID(rs, "UTD_Stage_Approver_Id");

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

					String forwardApproverID = showForwardedApprovers ? JdbcUtility.getID(rs, "UTD_Forwarded_Approver_Id") : null;
					if (IdGenerator.isIDFormat(forwardApproverID)) {
						if (showForwardedApprovers) {
							ForwardAction forwardAction = new ForwardAction();
							ForwardActionDB forwardActionDB = new ForwardActionDB();
							// The forward action is read from the same row, using the columns
							// brought in by the Forwarded_Actions join.
							forwardActionDB.loadData(rs, forwardAction);

							// we're not showing 'created by', we're showing
							// 'forwarded to' in this view
							object.getTodo().setUserID(forwardAction.getForwardTo());

							object.getTodo().setForwardApprovalID(forwardApproverID, forwardAction);
						} else {
							object.getTodo().setForwardApprovalID(forwardApproverID, null);
						}
					}

					// Rows are split by stage approver ID into the two maps declared above. Their
					// order is lost here and is rebuilt from sortedElements at the end.
					UserToDoMgrDB.addApproverToQueue(forwardedApprovals, originalApprovals, stageApproverID, object);
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}

		// drop the items that don't match the filter
		originalApprovals.entrySet()
				.removeIf(utd -> !UserToDoMgrDB.todoItemMatchesFilter(approverUserID, utd.getValue(),
						filterCode));

		// Only the originals lose their forward approval, so within each group only the appended
		// forwarded entries still carry one.
		originalApprovals.values().forEach(utd -> utd.getTodo().setForwardApprovalID(null, null));

		Map<String, List<UserToDoView>> resultMap = new HashMap<>();
		
		Iterator<String> stageApproverKeys = originalApprovals.keySet().iterator();
		while (stageApproverKeys.hasNext()) {
			String key = stageApproverKeys.next();
			UserToDoView todoItem = originalApprovals.get(key);
			boolean addItem = false;
			// Filter code 3 also needs a valid group ID on the original itself. This holds even
			// though the query already asked for group assignments.
			if (filterCode == 3) {
				if (IdGenerator.isIDFormat(todoItem.getGroupID()))
					addItem = true;
			} else
				addItem = true;

			if (addItem) {
				String todoItemID=todoItem.getTodo().getObjectID();
				resultMap.computeIfAbsent(todoItemID, k -> new ArrayList<>()).add(todoItem);

				if (forwardedApprovals.containsKey(todoItem.getStageApproverID())) {
					resultMap.get(todoItemID).addAll(forwardedApprovals.get(todoItem.getStageApproverID()));
				}
			}
		}

		// The list follows the query's row order, taken from sortedElements, because resultMap is
		// a HashMap with no order. Each original is followed by the forwarded items filed under
		// its stage approver ID. Forwarded items whose original was dropped, or never loaded, do
		// not appear.
		sortedElements.stream().forEach(key -> {
			if (resultMap.containsKey(key)) {
				list.addAll(resultMap.get(key));
			}
		});
		retval = true;

		return retval;

	}

	/**
	 * Loads every to-do of a project, ordered by doc version and then user, optionally narrowed by
	 * the given criteria. Returns true only when at least one row was loaded.
	 */
	public static boolean loadProjectToDoListOld(AppContext ctx, String projectID, Vector<UserToDo> list,
			Vector<Criteria> filterList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);

			formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);

			// A null or empty criteria list adds no conditions.
			if (filterList != null && filterList.size() > 0) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
			formatter.addOrderByField("UTD_User_Id", (short) -1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserToDo object = null;
			UserToDoDB objectDB = new UserToDoDB();
			// Cleared only after the query succeeded, so on failure the caller's list keeps its
			// earlier content.
			list.removeAllElements();

			while (rs.next()) {
				object = new UserToDo();
				// Rows that loadViewData rejects are skipped. They do not count toward the return
				// value.
				if (objectDB.loadViewData(rs, object)) {
					object.successfulUpdate();
					list.addElement(object);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	/**
	 * This method will load all the document, version the user need to approve
	 *
	 * @param ctx        the context
	 * @param userID     the query filter, the user ID
	 * @param list       storing elements
	 * @param projectID  optional project ID filter
	 * @return true if successful, otherwise false. Note, exception may be thrown
	 * during connecting to the database, it should be handled
	 * properly.
	 * @throws SQLException exception occurred while connecting to database
	 * @throws Exception    other exception occurred
	 */
	public static boolean loadOngoingDocListByUserOld(AppContext ctx, String userID, Vector<DocVersionView> list,
			@Nullable String projectID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);

			// No condition on UTD_Is_Approval_Made is added, so to-dos with an approval already
			// made are included.
			formatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
			// A project ID that is not in ID format is ignored, which loads all projects.
			if (IdGenerator.isIDFormat(projectID))
				formatter.addIdWhereField(projectID, "UTD_Project_Id");

			formatter.addOrderByField("UTD_Project_Id", (short) -1);
			formatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			DocVersionView object = null;
			DocVersionDB docVersionDB = new DocVersionDB();
			Document doc = null;
			DocVersion docVersion = null;

			list.removeAllElements();

			// Load data for view only
			UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
			while (rs.next()) {
				object = new DocVersionView();
				doc = new Document();
				docVersion = new DocVersion();
				// Document and version are both read from the same row. Rows whose version fails
				// to load are skipped entirely.
				if (docVersionDB.loadDataFromView(rs, docVersion)) {
					docVersion.successfulUpdate();
					userToDoMgrDB.loadDocTodoView(rs, doc);
					doc.successfulUpdate();
					object.setDoc(doc);
					object.setDocVersion(docVersion);
					// Every entry is flagged as the most recent version without a check.
					object.setDocVersionMostRecentVersion(true);
					object.setThumbnailUrl(JdbcUtility.getString(rs, "D_Thumbnail_Url"));
					list.addElement(object);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadToDoListByUser", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadToDoListByUser", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	/**
	 * Loads the UserToDo list for the personal part of the MyWork dashboard
	 *
	 * @param ctx                Context
	 * @param userID             user ID
	 * @param projectID          project ID - used to query for one project only. Pass in null to get UserToDos
	 *                           for all projects
	 * @param list               Vector<UserTodoView> that will hold the result
	 * @param onlyUserApprover   load only user approvals
	 * @param docVersionID       version id to load
	 * @param maxAmount          maximum number of rows to load, 0 or less for all
	 *
	 * @return boolean
	 * @throws SQLException exception thrown
	 * @throws Exception    exception thrown
	 */
	public static boolean loadUserToDoListPersonalOld(AppContext ctx, String userID, String projectID,
			Vector<UserToDoView> list, boolean onlyUserApprover, String docVersionID, int maxAmount)
			throws SQLException, Exception {
		String cteName = "cte";
		String RowNumberColumn = "rn";
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(VIEWNAME + ".*");
		// Rows are numbered by doc version and then user inside the inner query. The outer query
		// can then cap and order by that number.
		formatter.addResultField("ROW_NUMBER() OVER( ORDER BY UTD_Doc_Version_Id,UTD_User_Id)", RowNumberColumn);
		formatter.setView(VIEWNAME);
		formatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
		formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
		// Any non-empty projectID is applied, even one not in ID format, unlike docVersionID
		// below.
		if ((projectID != null) && (projectID.length() > 0)) {
			formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
		}
		if (IdGenerator.isIDFormat(docVersionID)) {
			formatter.addIdWhereField(docVersionID, "UTD_Doc_Version_Id", (short) 1);
		}
		if (onlyUserApprover) {
			// Requiring a null group ID keeps only to-dos assigned to the user directly.
			formatter.addIdWhereField(null, "UTD_Group_Id", (short) 1);
		}
		// The inner statement must be taken before clear(), which resets the formatter for the
		// outer query.
		String cteQuery = formatter.getStatement();
		formatter.clear();
		formatter.setView(cteName);
		// With maxAmount 0 or negative there is no row-number condition, so every row is returned.
		// With 10, the number of rows is capped at 10.
		if (maxAmount > 0) {
			formatter.addIntWhereField(maxAmount, RowNumberColumn, (short) 5, (short) -1);
		}
		formatter.addOrderByField(RowNumberColumn);
		String statementString = "WITH " + cteName + " AS (" + cteQuery + ")" + formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				UserToDoView todoView = null;
				UserToDo todo = null;
				UserToDoDB userToDoDB = new UserToDoDB();

				list.removeAllElements();
				while (rs.next()) {
					todoView = new UserToDoView();
					todo = new UserToDo();
					boolean retval = userToDoDB.loadViewData(rs, todo);
					if (retval) {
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
						todoView.setCondApprovalAllowed(
								JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
						list.add(todoView);
					}
				}
				return CollectionUtils.checkForValue(list);
			}
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Loads the UserToDo list for the personal part of the MyWork dashboard
	 *
	 * @param ctx                Context
	 * @param userID             user ID
	 * @param projectID          project ID - used to query for one project only. Pass in null to get UserToDos
	 *                           for all projects
	 * @param result             Map<DocVersionID, UserTodoView> that will hold the result
	 * @param onlyUserApprover   load only user approvals
	 * @param onlyInActiveProjects only load results for active projects
	 * @param versionsToLoad a list of DocVersion ID's to load viewdata for
	 *
	 * @return boolean
	 * @throws SQLException exception thrown
	 */
	public static boolean loadUserToDoListPersonalPerDocVersionOld(AppContext ctx, String userID, String projectID,
			Map<String, UserToDoView> result, boolean onlyUserApprover,
			boolean onlyInActiveProjects, List<String> versionsToLoad) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// An empty list clears the result and returns true without a query. A null list adds no
		// version restriction.
		if (versionsToLoad != null && versionsToLoad.size() == 0) {
			result.clear();
			return true;
		}

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
			if ((projectID != null) && (projectID.length() > 0)) {
				formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
			}

			if (onlyUserApprover) {
				formatter.addIdWhereField(null, "UTD_Group_Id", (short) 1);
			}

			if (onlyInActiveProjects) {
				formatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
			}

			// An ID set condition on doc version restricts the rows to the requested versions.
			if (versionsToLoad != null) {
				formatter.addIdSetWhereField(versionsToLoad, "UTD_Doc_Version_Id");
			}
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			UserToDoView todoView = null;
			UserToDo todo = null;
			UserToDoDB userToDoDB = new UserToDoDB();

			result.clear();
			while (rs.next()) {
				todoView = new UserToDoView();
				todo = new UserToDo();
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
					todoView.setCondApprovalAllowed(
							JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
					// Keyed by doc version ID. If several rows share a version, the last one read
					// wins.
					result.put(todoView.getDocVersionID(), todoView);
					retval = true;
				}
			}

		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	/**
	 * check if user have pending approval on the project folder
	 *
	 * @param ctx        the application server context
	 * @param projectID  projectID
	 * @param folderID   folderID
	 * @param userID     userID
	 * @param groupID    groupID
	 * @return true, have pending approval; otherwise false
	 * @throws SQLException while doing DB operation
	 */
	public static boolean existsOngoingDocListByProjectFolderOld(AppContext ctx, String projectID, String folderID,
			String userID, String groupID) throws SQLException {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		formatter.addJoin("Project_Docs", // join table
				"Project_Docs", // table alias
				"User_ToDo_ListQ.UTD_Doc_Version_Id", // field name from the view
				"Project_Docs.Version_Id", // field name from the join table
				(short) 1); // join type
		// Project and folder are taken from Project_Docs, reached through the to-do's doc version.
		formatter.addIdWhereField(projectID, "Project_Docs.Project_Id", (short) 1);
		formatter.addIdWhereField(folderID, "Project_Docs.Folder_Id", (short) 1);
		// a valid user ID takes precedence over the group ID
		if (IdGenerator.isIDFormat(userID)) {
			// With a user ID, only the user's own to-dos count. The two following conditions apply
			// to the forwarded approver and the group.
			formatter.addIdWhereField(userID, "User_ToDo_ListQ.UTD_User_Id", (short) 1);
			formatter.addIdWhereField(null, "User_ToDo_ListQ.UTD_Forwarded_Approver_Id", (short) 15);
			formatter.addIdWhereField(null, "User_ToDo_ListQ.UTD_Group_Id", (short) 15);
		} else {
			formatter.addIdWhereField(groupID, "User_ToDo_ListQ.UTD_Group_Id", (short) 1);
		}
		// Only pending, non-deleted to-dos on non-deleted project documents count.
		formatter.addBooleanWhereField(false, "User_ToDo_ListQ.UTD_Is_Approval_Made");
		formatter.addBooleanWhereField(false, "User_ToDo_ListQ.UTD_Deleted");
		formatter.addBooleanWhereField(false, "Project_Docs.Deleted");

		final String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				// One matching row is enough, so no row content is read.
				return rs.next();
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * This method will load the open approvals of active projects whose due date has passed
	 * and for which no due notification was sent yet, or only before the given time.
	 *
	 * @param ctx
	 *            the context
	 * @param list
	 *            storing elements
	 * @param passedDueDate
	 *            only approvals due before this time are loaded
	 * @param lastSentBefore
	 *            only approvals notified before this time, or not at all; null for not at all
	 * @param numberOfRecordsToFetch
	 *            maximum number of records
	 * @param lastProcessedUserId
	 *            only users after this one are loaded, null for all
	 * @return true if successful, otherwise false. Note, exception may be thrown
	 *         during connecting to the database, it should be handled properly.
	 * @throws SQLException
	 *             exception occurred while connecting to database
	 * @throws Exception
	 *             other exception occurred
	 */
	public static boolean loadOngoingApprovalsByPassedDueDateOld(final AppContext ctx, final List<UserToDo> list,
			Timestamp passedDueDate, Timestamp lastSentBefore, int numberOfRecordsToFetch, String lastProcessedUserId)
			throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		Timestamp zeroTime = BaseAttrValue.zeroTime;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addTimestampWhereField(passedDueDate, "DVAI_Approval_Due_Date", (short) 5);

			// A second condition on the due date compares it with BaseAttrValue.zeroTime.
			formatter.addTimestampWhereField(zeroTime, "DVAI_Approval_Due_Date", (short) 3);

			// A null lastSentBefore keeps only never-notified rows. Otherwise the null check and
			// the time check are paired, keeping rows notified before that time or not at all.
			if (lastSentBefore == null) {
				formatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At");
			} else {
				formatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At", (short) 1, (short) -1, 2,
						(short) 1);
				formatter.addTimestampWhereField(lastSentBefore, "DVAIODue_Notification_Sent_At", (short) 5, 1,
						(short) 2);
			}

			formatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");

			formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
			// Ordering by user ID, starting after lastProcessedUserId and capping the count lets
			// callers fetch in batches. They pass the last user ID of the previous batch. A batch
			// that ends partway through a user's rows leaves that user's remaining rows out of the
			// next batch.
			formatter.addOrderByField("UTD_User_Id");
			if (lastProcessedUserId != null) {
				formatter.addStringWhereField(lastProcessedUserId, "UTD_User_Id", (short) 6, (short) -1);
			}
			formatter.specifyResultCountLimit(numberOfRecordsToFetch);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserToDo object = null;
			UserToDoDB objectDB = new UserToDoDB();
			list.clear();

			while (rs.next()) {
				object = new UserToDo();
				if (objectDB.loadViewData(rs, object)) {
					object.successfulUpdate();
					list.add(object);
					retval = true;
				}
			}
		} catch (SQLException ex) {
			logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	/**
	 * returns if user is has already a pending todo for this doc version
	 *
	 * @param ctx
	 *            the context object
	 * @param docVersionId
	 *            the doc version id to filter by
	 * @param userId
	 *            the user id to filter by
	 * @return true if a pending todo exists, otherwise false
	 * @throws SQLException
	 *             while connecting to database
	 * @throws Exception
	 *             while loading data
	 */
	public static boolean existsToDoUserVersionOld(final AppContext ctx, final String docVersionId, final String userId)
			throws SQLException, Exception {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("*", (short) 9);
		formatter.setView(VIEWNAME);
		formatter.addIdWhereField(docVersionId, "UTD_Doc_Version_Id", (short) 1);
		formatter.addIdWhereField(userId, "UTD_User_Id", (short) 1);
		// Forwarded to-dos are excluded, so only the user's own assignment counts.
		formatter.addIsNullWhereField("UTD_Forwarded_Approver_Id");

		// only todos whose approval is not made yet
		formatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");

		final String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(statementString)) {
				if (rs.next()) {
					// The first column is read as a row count, and a count above zero means a
					// pending to-do exists.
					int totalCount = JdbcUtility.getInt(rs, 1);
					return totalCount > 0;
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return false;
	}

	/**
	 * Loads the doc versions that have an ongoing approval cycle for a group
	 */
	public static boolean loadDocVersionsWithOngoingAppCycleForGroupOld(AppContext ctx, String groupID,
			String projectID, Vector<DocVersionView> docVersionsList) throws Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			// Distinct, so each doc version ID is listed once even when the group has several
			// to-dos on it.
			formatter.setDistinct(true);
			formatter.addResultField("UTD_Doc_Version_Id");
			formatter.addIdWhereField(groupID, "UTD_Group_Id", (short) 1);
			if (StringUtils.checkForValue(projectID)) {
				formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
			}
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserToDoDB utdDB = new UserToDoDB();
			DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
			Vector<String> docVersionIDs = new Vector<String>();
			String curDocVersionID = null;

			docVersionsList.removeAllElements();
			while (rs.next()) {
				curDocVersionID = "";
				curDocVersionID = utdDB.loadUTDDocVersionViewId(rs);
				if (StringUtils.checkForValue(curDocVersionID)) {
					docVersionIDs.addElement(curDocVersionID);
				}
			}
			// With no IDs, the second load is skipped and the list stays empty. The method still
			// returns true.
			if (!VectorUtils.isEmptyOrNull(docVersionIDs))
				docVersionMgrDB.loadDocVersionViewWithProjectListByIDs(ctx, docVersionIDs, docVersionsList);

			retval = true;
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE, "GroupMgrDB", "loadDocVersionsWithOngoingAppCycleForGroup", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "GroupMgrDB", "loadDocVersionsWithOngoingAppCycleForGroup", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	/**
	 * Returns the doc version approval stages of a project on which a role/group
	 * is waiting to approve.
	 *
	 * @param ctx
	 *            the context
	 * @param projectID
	 *            the project ID
	 * @param roleGroupID
	 *            the role(group) ID
	 * @return Vector of Pairs<docVersionId, stageId> specifying the
	 *         stages for which the role has to take action.
	 * @throws SQLException
	 *             exception occurred while connecting to database
	 */

	public static Vector<Pair<String, String>> getOngoingProjectDocApprovalStagesForRoleOld(AppContext ctx,
			String projectID, String roleGroupID) throws SQLException {
		// Both IDs are checked before any database work. An empty or null value throws
		// IllegalArgumentException.
		if (!StringUtils.checkForValue(projectID)) {
			throw new IllegalArgumentException("The Project ID parameter is invalid.");
		}
		if (!StringUtils.checkForValue(roleGroupID)) {
			throw new IllegalArgumentException("The Role Group ID parameter is invalid.");
		}

		Vector<Pair<String, String>> resultData = new Vector<Pair<String, String>>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			// Distinct, so each version and stage pair appears at most once.
			formatter.setDistinct(true);
			formatter.addResultField("UTD_Doc_Version_Id");
			formatter.addResultField("DVAI_Stage_ID");
			// * Get a list of the approval stages the role should approve.
			formatter.addIdWhereField(roleGroupID, "UTD_Group_Id", (short) 1);
			// restrict to the project
			formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				String docVersionID = JdbcUtility.getID(rs, "UTD_Doc_Version_Id");
				String appStageID = JdbcUtility.getID(rs, "DVAI_Stage_ID");
				// Pairs missing either ID are skipped, so every returned pair has both parts.
				if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(appStageID)) {
					resultData.add(new Pair<String, String>(docVersionID, appStageID));
				}
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return resultData;
	}
}
