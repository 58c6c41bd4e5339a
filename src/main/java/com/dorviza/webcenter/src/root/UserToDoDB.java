/*
 * Maps rows of the user to-do table, and of views that expose its columns under UTD_ names, onto
 * UserToDo objects, and writes those objects back. It builds on BaseObjectDB's generic load,
 * insert, update, delete and destroy by supplying the table name, the column-to-field mapping in
 * loadData and setupData, and an empty subitem save. The lookup methods take the context's shared
 * SqlSelectFormatter, clear it, add filters, then run the resulting text on the context connection
 * and fill each row through loadData. Static helpers add ORDER BY clauses chosen by a numeric sort
 * code and build a four-branch UNION query listing rows assigned to a user directly, through a
 * group, through a project role or through a project group.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mywork.ApprovalMyWorkLoader;
import com.dorviza.webcenter.shared.util.Pair;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixes the base class's object type to UserToDo; the IDestroy contract is met by destroy further
 * down, which passes this table to the base.
 */
public class UserToDoDB extends BaseObjectDB<UserToDo> implements IDestroy {
    private static final Logger _logger = LogMgr.getLogger(UserToDoDB.class);

    /**
     * Passed as the table to every base call here (load, insert, update, both markAsDeleted forms,
     * destroy) and used as the source of the to-do selects.
     */
    public static final String TABLENAME = "User_ToDo_List";
    public static final String TODOINDIRECTASSIGNMENTSVIEWNAME = "Indirect_Role_AssignmentsQ";

    /**
     * Raw column names of the to-do table. setupData writes through these constants, but loadData
     * reads with matching string literals, so renaming a column means changing both places.
     */
    public class Columns {
        public static final String VERSION_ID = "Doc_Version_ID";
        public static final String USER_ID = "User_ID";
        public static final String GROUP_ID = "Group_ID";
        public static final String APPROVER_ID = "Approver_ID";
        public static final String APPROVER_GROUP_ID = "Approver_Group_ID";
        public static final String PROJECT_ID = "Project_ID";
        public static final String APPROVED_DATE = "Approved_date";
        public static final String IS_APPROVAL_MADE = "Is_Approval_Made";
        public static final String STAGE_APPROVER_ID = "Stage_Approver_ID";
        public static final String FORWARDED_APPROVER_ID = "Forwarded_Approver_ID";
    }

    /**
     * Prefixed column names as exposed by a view over the to-do table; these are what
     * loadViewData, loadViewDataNoGroupId and loadUTDDocVersionViewId read.
     */
    public class ViewColumns {
        public static final String ID = "UTD_Id";
        public static final String DELETED = "UTD_Deleted";
        public static final String LAST_MODIFIED = "UTD_Last_Modified";
        public static final String VERSION_ID = "UTD_Doc_Version_Id";
        public static final String USER_ID = "UTD_User_Id";
        public static final String GROUP_ID = "UTD_Group_Id";
        public static final String APPROVER_ID = "UTD_Approver_Id";
        public static final String APPROVER_GROUP_ID = "UTD_Approver_Group_Id";
        public static final String PROJECT_ID = "UTD_Project_Id";
        public static final String APPROVED_DATE = "UTD_Approved_date";
        public static final String IS_APPROVAL_MADE = "UTD_Is_Approval_Made";
        public static final String IS_PROJECT_STATUS_ACTIVE = "UTD_Is_Project_status_active";
        public static final String STAGE_APPROVER_ID = "UTD_Stage_Approver_Id";
        public static final String FORWARDED_APPROVER_ID = "UTD_Forwarded_Approver_Id";
        public static final String IS_ASSIGNED_THROUGH_GROUP = "PUGR_Assigned_To_Group";
    }

    public class IndirectAssignmentsViewColumns {
        public static final String INDIRECT_ASSIGNEE_USER_ID = "Indirect_Assignee_User_ID";
    }

    /**
     * Sort keys are columns from other tables (documents, versions, approval info, projects), so
     * the formatter passed to addUTDSortingSubStatement must select from a source that exposes
     * them.
     */
    public class SortOrder {
        public static final String byDocName = "D_DocName";
        public static final String byDocVersionCount = "V_Version_counter";
        public static final String byApprovalDueDate = "DVAI_Approval_Due_Date";
        public static final String byProjectName = "P_ProjectName";
    }

    @Override
    protected boolean loadData(ResultSet rs, UserToDo userToDo) throws SQLException {
        // The base loader fills the common fields first; the to-do columns are read only if it
        // reports success, otherwise false is returned untouched. Any SQL or runtime failure is
        // logged and rethrown, so callers never get true for a partly filled object.
        boolean retval = false;
        retval = super.loadData(rs, userToDo);
        if (retval) {
            try {
                userToDo.setVersionID(JdbcUtility.getID(rs, "Doc_Version_ID"));
                userToDo.setUserID(JdbcUtility.getID(rs, "User_ID"));
                userToDo.setGroupID(JdbcUtility.getID(rs, "Group_ID"));
                // Approver user and approver group are set together in one call, matching how
                // setupData writes them as two separate columns.
                userToDo.setApproverID(JdbcUtility.getID(rs, "Approver_ID"), JdbcUtility.getID(rs, "Approver_Group_ID"));
                userToDo.setStageApprovalID(JdbcUtility.getID(rs, "Stage_Approver_ID"));
                userToDo.setProjectID(JdbcUtility.getID(rs, "Project_ID"));
                userToDo.setApprovedDate(rs.getTimestamp("Approved_date"));
                userToDo.setIsApprovalMade(JdbcUtility.getBoolean(rs, "Is_Approval_Made"));
                // Only the forwarded approver user id lives in this table, so the second argument
                // is always null here.
                userToDo.setForwardApprovalID(JdbcUtility.getID(rs, "Forwarded_Approver_ID"), null);

                // getUserID is dereferenced in this test, so a row with an empty group id and a
                // null user id raises a runtime exception, which the handler below logs and
                // rethrows.
                if (userToDo.getGroupID() != null && userToDo.getGroupID().length() == 0
                        && userToDo.getUserID().equalsIgnoreCase("00001_0000000001")) {
                    // This fixed user id with an empty group id means no user is assigned.
                    userToDo.setUserID(null);
                }

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "UserToDoDB:loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "UserToDoDB:loadData", ex);
                throw ex;
            }
        }
        return retval;
    }
    
    /**
     * Unlike loadData this does not call the base loader; it reads id, deleted flag and timestamp
     * itself from the view names, and it does not apply the fixed-user-id rule, so such rows keep
     * their raw user id. Only SQLException is caught and logged; runtime failures pass through
     * unlogged.
     */
    public boolean loadViewData(ResultSet rs, UserToDo obj) throws SQLException {
    	boolean retval = false;
    	try {
	    	obj.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
	        obj.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
	        obj.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
	        obj.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
	        obj.setUserID(JdbcUtility.getID(rs, ViewColumns.USER_ID));
	        obj.setGroupID(JdbcUtility.getID(rs, ViewColumns.GROUP_ID));
	        obj.setApproverID(JdbcUtility.getID(rs, ViewColumns.APPROVER_ID), JdbcUtility.getID(rs, ViewColumns.APPROVER_GROUP_ID));
	        obj.setVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
	        obj.setApprovedDate(rs.getTimestamp(ViewColumns.APPROVED_DATE));
	        obj.setIsApprovalMade(JdbcUtility.getBoolean(rs, ViewColumns.IS_APPROVAL_MADE));
	        obj.setForwardApprovalID(JdbcUtility.getID(rs, ViewColumns.FORWARDED_APPROVER_ID), null);
	        obj.setStageApprovalID(JdbcUtility.getID(rs, ViewColumns.STAGE_APPROVER_ID));	        
	        retval = true;
    	} catch (SQLException ex) {
            _logger.log(Level.SEVERE, "UserToDoDB:loadViewData", ex);
            throw ex;
        }
    	return retval;
    }
    
    /**
     * Same mapping as loadViewData minus group id, approver and approver group, for sources that
     * lack those columns; those fields keep whatever obj already held. It catches any Exception,
     * which is why it declares throws Exception.
     */
    public boolean loadViewDataNoGroupId(ResultSet rs, UserToDo obj) throws Exception {
    	boolean retval = false;
    	try {
	    	obj.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
	        obj.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
	        obj.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
	        obj.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
	        obj.setUserID(JdbcUtility.getID(rs, ViewColumns.USER_ID));
	        obj.setVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
	        obj.setApprovedDate(rs.getTimestamp(ViewColumns.APPROVED_DATE));
	        obj.setIsApprovalMade(JdbcUtility.getBoolean(rs, ViewColumns.IS_APPROVAL_MADE));
	        obj.setStageApprovalID(JdbcUtility.getID(rs, ViewColumns.STAGE_APPROVER_ID));
	        obj.setForwardApprovalID(JdbcUtility.getID(rs, ViewColumns.FORWARDED_APPROVER_ID), null);
			retval = true;
    	} catch (Exception ex) {
                _logger.log(Level.SEVERE, "UserToDoDB:loadViewDataNoGroupId", ex);
                throw ex;
        }
    	return retval;
    }
    
    /**
     * Delegates to the base loader with this table; the result is whatever the base reports.
     */
    public boolean load(AppContext ctx, String Id, UserToDo base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }
    
    // Reads the document version id directly from the user to-do view columns.
    public String loadUTDDocVersionViewId(ResultSet rs) throws Exception {
		String docVersionID = null;
		try {
			// Reads one column only, so it works on any result set that exposes the version alias,
			// even one that lacks the other view columns.
			docVersionID = JdbcUtility.getID(rs, ViewColumns.VERSION_ID);
		} catch (Exception ex) {
            _logger.log(Level.SEVERE, "UserToDoDB:loadUTDDocVersionViewId", ex);
            throw ex;
		}
    	return docVersionID;
    }

    /**
     * Builds an exact-match select. A null projectId drops the project filter; approver, approver
     * group and forwarded approver each either match a well-formed id or must be NULL. A new
     * UserToDo is always returned; when no row matches it is not marked loaded, which is how a
     * miss shows.
     */
    public UserToDo findToDoRecord(AppContext ctx, String projectId, String docVersionId, String userId, String groupID,
    String approverID, String approverGroupID, String forwardApprovalID, boolean applyDeletedFlag) throws SQLException, Exception {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        if (projectId != null) {
            formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
        }
        formatter.addIdWhereField(docVersionId, Columns.VERSION_ID, (short) 1);

        // A group id with a value replaces the user filter, so userId is ignored for group
        // assignments. Example: groupID "g1", userId "u1" filters on Group_ID = g1 only.
        if (StringUtils.checkForValue(groupID)) {
            formatter.addIdWhereField(groupID, Columns.GROUP_ID, (short) 1);
        } else {
            formatter.addIdWhereField(userId, Columns.USER_ID, (short) 1);
        }
        
        // Anything IdGenerator.isIDFormat rejects becomes an IS NULL test rather than being left
        // out, so passing no approver finds only rows that have no approver.
        if(IdGenerator.isIDFormat(approverID) == true) {
           formatter.addIdWhereField(approverID, Columns.APPROVER_ID, (short) 1);
        } else {
           formatter.addIsNullWhereField(Columns.APPROVER_ID);
        }

        if(IdGenerator.isIDFormat(approverGroupID) == true) {
           formatter.addIdWhereField(approverGroupID, Columns.APPROVER_GROUP_ID, (short) 1);
        } else {
           formatter.addIsNullWhereField(Columns.APPROVER_GROUP_ID);
        }
        if (IdGenerator.isIDFormat(forwardApprovalID)) {
        	formatter.addIdWhereField(forwardApprovalID, Columns.FORWARDED_APPROVER_ID, (short) 1);
        } else {
        	formatter.addIsNullWhereField(Columns.FORWARDED_APPROVER_ID);
        }
        // With false, deleted rows can match as well.
        if (applyDeletedFlag) {
            formatter.addBooleanWhereField(false, "Deleted");
        }

        String statementString = formatter.getStatement();
        // Try-with-resources closes the statement and result set; the connection belongs to ctx
        // and stays open.
        try (Statement statement = ctx.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(statementString);) {
            UserToDo object = new UserToDo();
            // Only the first matching row is loaded; there is no ORDER BY, so with several matches
            // which one comes back depends on the database.
            if (rs.next()) {
                loadData(rs, object);
                // Marks the object as a clean copy of the stored row; the loadData result is not
                // checked before this.
                object.setLoaded(true);
                object.setModified(false);
            }
            return object;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }
    
    // Figure out if an approval is already ongoing with specified user and a document version(Not the ToDo Record)
    public static boolean existsToDoUserVersion(AppContext ctx, String docVersionID, String userID) throws SQLException, Exception {
    	
    	// The anonymous subclass narrows the loader's own query to this version with open,
    	// unforwarded approvals; the qualified Doc_Version.ID and table-prefixed names rely on the
    	// joins that loader's query already contains.
    	ApprovalMyWorkLoader loader = new ApprovalMyWorkLoader( false ) {
			@Override
			protected void addExtraFilteringCriteria( SqlSelectFormatter formatter )
			{
				formatter.addIdWhereField( docVersionID, "Doc_Version.ID" );
				formatter.addBooleanWhereField( false, TABLENAME + "." + Columns.IS_APPROVAL_MADE );
				// approval not yet made
					
				formatter.addIsNullWhereField( TABLENAME + "." + Columns.FORWARDED_APPROVER_ID );
				// approval not forwarded validation (if any)
			}
		};
		
    	// True when the user-or-group assignment query returns any entries, per
    	// CollectionUtils.checkForValue.
    	return CollectionUtils.checkForValue( loader.assignedToMeOrMyGroups( ctx, userID ) );
    }

	/**
	 * Returns every non-deleted row that shares the given stage approver id, each filled through
	 * loadData and marked loaded and unmodified; the list is empty when nothing matches.
	 */
	public List<UserToDo> findRelatedRecords( AppContext ctx, String stageApproverID )
			throws SQLException, Exception {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(stageApproverID, Columns.STAGE_APPROVER_ID, (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		
		String statementString = formatter.getStatement();
		List<UserToDo> userTodoList = new ArrayList<>();
        try (Statement statement = ctx.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(statementString);) {
            while (rs.next()) {
                UserToDo object = new UserToDo();
                loadData(rs, object);
                object.setLoaded(true);
                object.setModified(false);
                userTodoList.add(object);
            }
            return userTodoList;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
	}

    @Override
    public void update(AppContext ctx, UserToDo base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, UserToDo base) throws SQLException, Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, UserToDo userToDo) {
        try {
            formatter.addIdField(Columns.VERSION_ID, userToDo.getVersionID());
            formatter.addIdField(Columns.USER_ID, userToDo.getUserID());
            formatter.addIdField(Columns.GROUP_ID, userToDo.getGroupID());
            formatter.addIdField(Columns.APPROVER_ID, userToDo.getApproverID());
            formatter.addIdField(Columns.APPROVER_GROUP_ID, userToDo.getApproverGroupID());
            formatter.addIdField(Columns.PROJECT_ID, userToDo.getProjectID());
            formatter.addTimestampField(Columns.APPROVED_DATE, userToDo.getApprovedDate());
            formatter.addBooleanField(Columns.IS_APPROVAL_MADE, userToDo.isApprovalMade());
            formatter.addIdField(Columns.STAGE_APPROVER_ID, userToDo.getStageApproverID());
            formatter.addIdField(Columns.FORWARDED_APPROVER_ID, userToDo.getForwardApprovalID());
            formatter.addBooleanField("Deleted", userToDo.isDeleted());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "UserToDoDB:setupData", ex);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, UserToDo object) throws SQLException, Exception {

    }

    /**
     * Soft-deletes one row by its id through the base.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

    /**
     * Soft-deletes every row matching the foreign-key set. Because empty version or user ids are
     * dropped from the set, a call with userId "" removes the rows of that version for all users.
     */
    public void markAsDeleted(AppContext ctx, String projectId, String docVersionId, String userId) throws SQLException, Exception, SQLForeignKeyException {
        Hashtable<String, String> foreignKeyTable = getForeignKeysForMarkingAsDeleted(projectId, docVersionId, userId);
        markAsDeletedByForeignKey(ctx, foreignKeyTable, TABLENAME, null, null, false, false);
    }

    /**
     * Same key set as the overload above; the only difference is the forwarded-approver column
     * handed to the base in the set argument.
     */
    public void markAsDeletedExcludeForwardedApprovals(AppContext ctx, String projectId, String docVersionId, String userId) throws SQLException, Exception, SQLForeignKeyException {
        Hashtable<String, String> foreignKeyTable = getForeignKeysForMarkingAsDeleted(projectId, docVersionId, userId);
        Set<String> nullColumns = new HashSet<String>();
        nullColumns.add(UserToDoDB.Columns.FORWARDED_APPROVER_ID);
        markAsDeletedByForeignKey(ctx, foreignKeyTable, TABLENAME, null, nullColumns, false, false);
    }

    /**
     * Hashtable rejects null values, so projectId must not be null or put throws
     * NullPointerException. Example: ("p1", "", "u1") gives {Project_ID=p1, User_ID=u1}.
     */
    private Hashtable<String, String> getForeignKeysForMarkingAsDeleted(String projectId, String docVersionId, String userId) {
        Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
        foreignKeyTable.put(UserToDoDB.Columns.PROJECT_ID, projectId);
        if (null != docVersionId && docVersionId.length() > 0) {
            foreignKeyTable.put(UserToDoDB.Columns.VERSION_ID, docVersionId);
        }
        if (null != userId && userId.length() > 0) {
            foreignKeyTable.put(UserToDoDB.Columns.USER_ID, userId);
        }
        return foreignKeyTable;
    }


    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        destroy(ctx, Id, TABLENAME);
    }


    /**
     * Adds to whatever the formatter already holds; it does not clear it. Codes 1/2, 3/4 and 9/10
     * form pairs that differ only in the last argument. Codes 7, 8 and any unlisted value fall to
     * the default, which is identical to code 5.
     */
    static public void addUTDSortingSubStatement(SqlSelectFormatter formatter, short sortingCode) {

        switch (sortingCode) {
            case 1:
                formatter.addOrderByField(SortOrder.byDocName,
                        (short) 4,
                        (short) 1);
                break;
            case 2:
                formatter.addOrderByField(SortOrder.byDocName,
                        (short) 4,
                        (short) 0);
                break;
            case 3:
                formatter.addOrderByField(SortOrder.byProjectName,
                        (short) 4,
                        (short) 1);
                break;
            case 4:
                formatter.addOrderByField(SortOrder.byProjectName,
                        (short) 4,
                        (short) 0);
                break;
            case 5:
                formatter.addOrderByField(SortOrder.byApprovalDueDate,
                        (short) -1,
                        (short) 1);
                break;
            case 6:
                // Code 6 first adds a CASE on the due date against the epoch timestamp, then a
                // plain order on the same column.
                formatter.addOrderByTimestampCase(SortOrder.byApprovalDueDate, new Timestamp(0));
                formatter.addOrderByField(SortOrder.byApprovalDueDate);
                break;
            case 9:
                formatter.addOrderByField(SortOrder.byDocVersionCount,
                        (short) -1,
                        (short) 1);
                break;
            case 10:
                formatter.addOrderByField(SortOrder.byDocVersionCount,
                        (short) -1,
                        (short) 0);
                break;

            default:
                formatter.addOrderByField(SortOrder.byApprovalDueDate,
                        (short) -1,
                        (short) 1);
        }


    }
    
    /**
     * Only builds SQL text; nothing is executed. Four selects are joined with UNION, each listing
     * columns in the same order through addColumnsToQuery so positions line up, with the user
     * column taken from a different source per branch but always named userColumn. UNION drops
     * duplicate rows when a user is assigned several ways.
     */
    public String getAssignedToUser(AppContext ctx, List<Pair<String, String>> columnList, String baseTable, 
    		String userColumn, String groupColumn, String projectColumn, String userID) {
    	StringBuilder query = new StringBuilder();
    	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    	
    	formatter.clear();
    	String baseUserColumn = baseTable + "." + userColumn;
    	String baseGroupColumn = baseTable + "." + groupColumn;
    	String baseProjectColumn = baseTable + "." + projectColumn;
    	String baseDeleted = baseTable + "." + "Deleted";
    	addColumnsToQuery(formatter, baseTable, columnList, new Pair<>(baseUserColumn, userColumn),
    			new Pair<>(baseGroupColumn, groupColumn), new Pair<>(baseProjectColumn, projectColumn));
    	formatter.setView(baseTable);
    	// Branch one: rows whose own user column holds the user; Deleted needs no table prefix
    	// because only the base table is in play.
    	formatter.addIdWhereField(userID, userColumn, (short) 1);
    	formatter.addBooleanWhereField(false, "Deleted");
    	// The statement text is taken before the next clear, since the shared formatter is reused
    	// for each branch.
    	query.append(formatter.getStatement()).append(" UNION ");

    	//now with group id
    	formatter.clear();
    	final String uig = "uig";
    	String uigUserColumn = uig + "." + "User_Id";    	
    	addColumnsToQuery(formatter, baseTable, columnList, new Pair<>(uigUserColumn, userColumn),
    			new Pair<>(baseGroupColumn, groupColumn), new Pair<>(baseProjectColumn, projectColumn));
    	formatter.setView(baseTable);
    	// Branch two joins group memberships on the base row's group column, so the user comes
    	// from the membership row.
    	formatter.addJoin("Users_In_Group", uig, baseGroupColumn, uig + "." + "Group_Id", (short) 0);
    	formatter.addIdWhereField(userID, uigUserColumn, (short) 1);
    	// From here on Deleted is qualified, since each joined table has its own Deleted column.
    	formatter.addBooleanWhereField(false, baseDeleted);
    	formatter.addBooleanWhereField(false, uig + "." + "Deleted");
    	query.append(formatter.getStatement()).append(" UNION ");
    	
    	//now with project assignments
    	formatter.clear();
    	String pum = "pum";
    	String pumUserColumn = pum + "." + "User_ID";
    	addColumnsToQuery(formatter, baseTable, columnList, new Pair<>(pumUserColumn, userColumn),
    			new Pair<>(baseGroupColumn, groupColumn), new Pair<>(baseProjectColumn, projectColumn));	
    	formatter.setView(baseTable);
    	// Branch three matches both the project and the base group column against the member's
    	// Role_ID, so here the group column holds a role id.
    	formatter.addJoin("Project_User_Members", pum, (short) 0,
    			Arrays.asList(new Pair<>(baseTable + "." + projectColumn, pum + "." + "Project_Id"),
    			new Pair<>(baseTable + "." + groupColumn, pum + "." + "Role_ID")));
    	formatter.addIdWhereField(userID, pumUserColumn, (short) 1);
    	formatter.addBooleanWhereField(false, baseDeleted);
    	formatter.addBooleanWhereField(false, pum + "." + "Deleted");
    	query.append(formatter.getStatement()).append(" UNION ");
    	
    	//now with project group assignments
    	formatter.clear();
    	String pgm = "pgm";
    	// Branch four also selects the membership user column, because the user is reached through
    	// a group.
    	addColumnsToQuery(formatter, baseTable, columnList, new Pair<>(uigUserColumn, userColumn),
    			new Pair<>(baseGroupColumn, groupColumn), new Pair<>(baseProjectColumn, projectColumn));
    	formatter.setView(baseTable);
    	formatter.addJoin("Project_Group_Members", pgm, (short) 0,
    			Arrays.asList(new Pair<>(baseTable + "." + projectColumn, pgm + "." + "Project_Id"),
    			new Pair<>(baseTable + "." + groupColumn, pgm + "." + "Role_ID")));
    	// The chain runs base row to project group member by project and role, then to group
    	// membership by group id.
    	formatter.addJoin("Users_In_Group", uig, uig + "." + "Group_Id" , pgm + "." + "Group_ID", (short) 0);		
    	formatter.addIdWhereField(userID, uigUserColumn, (short) 1);
    	formatter.addBooleanWhereField(false, baseDeleted);
    	formatter.addBooleanWhereField(false, uig + "." + "Deleted");
    	formatter.addBooleanWhereField(false, pgm + "." + "Deleted");
    	// The last branch takes no trailing UNION.
    	query.append(formatter.getStatement());
    	return query.toString();
    }
    
    public void addColumnsToQuery(SqlSelectFormatter formatter, String baseTable, List<Pair<String, String>> columnList,
    		Pair<String, String> userColumn, Pair<String, String> groupColumn, Pair<String, String> projectColumn) {
    	for (Pair<String, String> column : columnList) {
    		formatter.addResultField(baseTable + "." + column.getLeft(), column.getRight());
    	}
    	formatter.addResultField(userColumn.getLeft(), userColumn.getRight());
    	formatter.addResultField(groupColumn.getLeft(), groupColumn.getRight());
    	formatter.addResultField(projectColumn.getLeft(), projectColumn.getRight());
    }
}
