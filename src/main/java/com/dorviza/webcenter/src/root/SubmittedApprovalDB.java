/*
 * Reads submitted-approval rows for one user from the Submitted_ApprovalsQ view, writes
 * Approval_Master records through the BaseObjectDB base class, and moves a document version's
 * approval records to another project. loadByUserID builds a select on the formatter taken from
 * the AppContext, adds user, date and project-status filters, then lets addUTDSortingSubStatement
 * append one order-by field chosen from a sort code. Each result row is turned into a
 * SubmittedApprovalView by loadDataFromView, which hands the same row to several other DB classes'
 * loaders. Writes go through setupData, which names the Approval_Master columns. Every method
 * calls clear() on the shared formatter before building a new statement.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.SubmittedApprovalView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads come from the view named by VIEWNAME, but update, insert, markAsDeleted and destroy all
 * pass the table name Approval_Master to the base class.
 */
public class SubmittedApprovalDB extends BaseObjectDB<ComplexApprovalMaster> {

    public static final String VIEWNAME = "Submitted_ApprovalsQ";

    private static final Logger _logger = LogMgr.getLogger(SubmittedApprovalDB.class);

    /**
     * Column names used in the where clause of loadByUserID and in the insert/update field list of
     * setupData; ViewColumns holds the same strings.
     */
    public class Columns {
        public static final String DOCVER_ID = "DocVersion_Id";
        public static final String USER_ID = "User_Id";
        public static final String GROUP_ID = "Group_Id";
        public static final String PROJECT_ID = "Project_Id";
        public static final String PMISMASTER = "PMIsMaster";
    }
    public class ViewColumns {
        public static final String DOCVER_ID = "DocVersion_Id";
        public static final String USER_ID = "User_Id";
        public static final String GROUP_ID = "Group_Id";
        public static final String PROJECT_ID = "Project_Id";
        public static final String PMISMASTER = "PMIsMaster";
    }

    /**
     * View column names used as order-by targets; byApprovalSubmissionDate is also the column that
     * the submittedSince filter in loadByUserID compares against.
     */
    public class SortOrder {
        public static final String byDocName = "D_DocName";
        public static final String byDocVersionCount = "V_Version_counter";
        public static final String byApprovalSubmissionDate = "last_modified";
        public static final String byProjectName = "P_ProjectName";
        public static final String byCurrentApprovalStatus = "DVAI_ApprovalState";
        public static final String byMySubmittedApprovalStatusID = "Submitted_Approval_Status_ID";
        public static final String byMySubmittedApprovalComment = "Approval_Comment";
        public static final String byMySubmittedApprovalStage = "Stage_Name";
    }

    /**
     * Sort codes accepted by loadByUserID; they come in Desc/Asc pairs, and
     * addUTDSortingSubStatement maps each one to a SortOrder column and a direction argument.
     */
    public class SortCode {
        public static final short byDocNameDesc = 1;
        public static final short byDocNameAsc = 2;
        public static final short byDocVersionCountDesc = 3;
        public static final short byDocVersionCountAsc = 4;
        public static final short byApprovalSubmissionDateDateDesc = 5;
        public static final short byApprovalSubmissionDateAsc = 6;
        public static final short byProjectNameDesc = 7;
        public static final short byProjectNameAsc = 8;
        public static final short byCurrentApprovalStatusDesc = 9;
        public static final short byCurrentApprovalStatusAsc = 10;
        public static final short byMySubmittedApprovalStatusIDDesc = 11;
        public static final short byMySubmittedApprovalStatusIDAsc = 12;
        public static final short byMySubmittedApprovalCommentDesc = 13;
        public static final short byMySubmittedApprovalCommentAsc = 14;
    }



    /**
     * Prepare the select from a query. Must be implemented by the subclasses if a select clause
     * with a subquery/join over multiple tables must be executed
     *
     * @param formatter     formatter that composes the select statement
     */
    protected void setupResultFields(SqlSelectFormatter formatter)  {

    }

    /**
     * Fills one view object from the current row without advancing the cursor; each sub-loader
     * reads its own columns from that same row, so the view must expose all of them.
     */
    public void loadDataFromView(ResultSet rs, SubmittedApprovalView object) throws SQLException {
        PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
        PageListUserApproval pageListUserApproval = new PageListUserApproval();
        // Must run before setProjectInfo below, because the project ID passed there is read back
        // from this approval object.
        pageListUserApprovalDB.loadData(rs, pageListUserApproval);

        //for doc version. docVersion will be the actual version of the rejected doc or the current most recent version of docID
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.loadDataFromView(rs, docVersion);

        //for doc name, doc description
        DocumentDB documentDB = new DocumentDB();
        Document document = new Document();
        documentDB.loadDataFromView(rs,document);

        //for most recent approval/rejection info
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
        DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();
        docVersionApprovalInfoDB.loadViewData(rs,docVersionApprovalInfo);

        // Project and group names are read straight from view columns rather than from loaded
        // objects.
        String projectName = JdbcUtility.getString(rs, "P_ProjectName");
        String groupName = JdbcUtility.getString(rs, "G_GroupName");

        object.setSubmittedApproval(pageListUserApproval);
        object.setDocVersion(docVersion);
        object.setDocument(document);
        object.setProjectInfo(projectName, pageListUserApproval.getProjectID());
        object.setDocVersionApprovalInfo(docVersionApprovalInfo);
        object.setGroupName(groupName);

    }

    /**
     * Same as the six-argument form with excludeArchivedProjects false, so projects are not
     * filtered on their status column.
     */
    public Vector<SubmittedApprovalView> loadByUserID(AppContext ctx, String userID, Timestamp submittedSince, int max_records, short sortCode) throws SQLException {
        return loadByUserID(ctx, userID, submittedSince, max_records, sortCode, false);
    }

    /**
     * Returns at most max_records views, ordered by sortCode; with max_records 0 the loop body
     * never runs and an empty Vector is returned. Errors are logged and rethrown, so a normal
     * return always carries a non-null Vector.
     */
    public Vector<SubmittedApprovalView> loadByUserID(AppContext ctx, String userID, Timestamp submittedSince, int max_records, short sortCode, boolean excludeArchivedProjects) throws SQLException {
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";

        Vector<SubmittedApprovalView> docs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(VIEWNAME);
            formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);
            if (submittedSince != null)
                formatter.addTimestampWhereField(submittedSince, SubmittedApprovalDB.SortOrder.byApprovalSubmissionDate, (short) 4);
            if(excludeArchivedProjects)
                formatter.addIntWhereField(3, "P_Is_project_status_active", (short) 6, (short) -1);

            // The order-by is added after all where fields; an unknown sortCode still adds one
            // ordering.
            addUTDSortingSubStatement(formatter, sortCode);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            docs = new Vector<SubmittedApprovalView>();
            int counter = 0;

            // The counter check stops reading once max_records views are collected, even if more
            // rows remain; for example, with max_records 20 and 50 matching rows, 20 are returned.
            while (rs.next() && counter < max_records) {
                SubmittedApprovalView element = new SubmittedApprovalView();
                loadDataFromView(rs, element);
                docs.add(element);
                counter++;
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadByUserID", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadByUserID", ex);
            throw ex;
        } finally {

            // Closes the result set before its statement; an SQLException during close is ignored
            // so that it cannot replace the result or the exception already being thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null){
                    s.close();
                }
            } catch (SQLException ex1) {
            }
        }
        return docs;
    }

    /**
     * Supplies the Approval_Master columns for the base class's insert and update; Deleted is
     * always written, so an update can also mark or clear deletion.
     */
    protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalMaster object) {
        formatter.addIdField(SubmittedApprovalDB.Columns.USER_ID, object.getUserID());
        formatter.addIdField(SubmittedApprovalDB.Columns.DOCVER_ID, object.getDocVersionID());
        formatter.addIdField(SubmittedApprovalDB.Columns.GROUP_ID, object.getGroupID());
        formatter.addIdField(SubmittedApprovalDB.Columns.PROJECT_ID, object.getProjectID());
        formatter.addBooleanField(SubmittedApprovalDB.Columns.PMISMASTER, object.getPMIsMaster());
        formatter.addBooleanField("Deleted", object.isDeleted());

    }

    public void update(AppContext ctx, ComplexApprovalMaster base) throws java.sql.SQLException, Exception {
        super.update(ctx, "Approval_Master", base);
    }

    public void insert(AppContext ctx, String Id, ComplexApprovalMaster base) throws java.sql.SQLException, Exception {
        super.insert(ctx, "Approval_Master", Id, base);
    }

    /**
     * Marks an approval master record in the database as deleted.
     *
     * @param ctx application context from where the conection can be created.
     * @param Id  id of the record to be marked as deleted.
     * @throws java.sql.SQLException
     */
    public void markAsDeleted(AppContext ctx, final String Id) throws java.sql.SQLException, Exception {
        // Delegates to the base class's soft delete on Approval_Master; destroy below removes the
        // row instead.
        super.markAsDeleted(ctx, Id, "Approval_Master", null, false);

    }

    /**
     * Physically deletes an approval master record from the database.
     *
     * @param ctx        Application context
     * @param Id         id of the record to be deleted
     * @throws java.sql.SQLException
     */
    public void destroy(AppContext ctx, final String Id) throws java.sql.SQLException, Exception {
        super.destroy(ctx, Id, "Approval_Master");
    }

    protected void saveSubitems(AppContext ctx, ComplexApprovalMaster object) throws SQLException, Exception {
            // there are no subitems to save for submitted approvals
    }
    
    /**
     * Runs two separate updates, first on docVersion_approval_info and then on
     * Submitted_Approval_Status, each setting the project ID and last_modified for the given
     * document version. The ID column is spelled DocVer_ID in the first table and DocVersion_Id in
     * the second. If the first update throws, the exception is logged and rethrown and the second
     * update is not attempted.
     */
    public static void updateProjectIDByDocVersionID (AppContext ctx, String projectID, String docVersionID) throws SQLException{
    	
    	SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView("docVersion_approval_info");
        formatter.addIdWhereField(docVersionID, "DocVer_ID", (short) 1);
        formatter.addIdField("Project_ID", projectID);
        formatter.addTimestampField("last_modified");

        String statementString = formatter.getUpdateStatement();
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(statementString);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "updateProjectIDByDocVersionID", e);
            throw e;
        }
        
        // The formatter still holds the first statement, so it is cleared before the second
        // table's statement is built.
        formatter.clear();
        formatter.setView("Submitted_Approval_Status");
        formatter.addIdWhereField(docVersionID, "DocVersion_Id", (short) 1);
        formatter.addIdField("Project_Id", projectID);
        formatter.addTimestampField("last_modified");

        statementString = formatter.getUpdateStatement();
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(statementString);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "updateProjectIDByDocVersionID", e);
            throw e;
        }
    }

    /**
     * Adds exactly one order-by field for every code. Each Desc code passes 1 as the last argument
     * and each Asc code passes 0, while the second argument is 4 for name, status and comment
     * columns and -1 for the version counter, date and status ID. For example, code 8 orders by
     * P_ProjectName with (4, 0). Any unlisted code, such as 0 or 17, falls back to the same
     * ordering as code 5.
     */
    private static void addUTDSortingSubStatement(SqlSelectFormatter formatter, short sortingCode) {
        switch (sortingCode) {
            case SubmittedApprovalDB.SortCode.byDocNameDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byDocName, (short) 4, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byDocNameAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byDocName, (short) 4, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byDocVersionCountDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byDocVersionCount, (short) -1, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byDocVersionCountAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byDocVersionCount, (short) -1, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byApprovalSubmissionDateDateDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byApprovalSubmissionDate, (short) -1, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byApprovalSubmissionDateAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byApprovalSubmissionDate, (short) -1, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byProjectNameDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byProjectName, (short) 4, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byProjectNameAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byProjectName, (short) 4, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byCurrentApprovalStatusDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byCurrentApprovalStatus, (short) 4, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byCurrentApprovalStatusAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byCurrentApprovalStatus, (short) 4, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byMySubmittedApprovalStatusIDDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalStatusID, (short) -1, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byMySubmittedApprovalStatusIDAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalStatusID, (short) -1, (short) 0);
                break;
            case SubmittedApprovalDB.SortCode.byMySubmittedApprovalCommentDesc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalComment, (short) 4, (short) 1);
                break;
            case SubmittedApprovalDB.SortCode.byMySubmittedApprovalCommentAsc:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalComment, (short) 4, (short) 0);
                break;
	    // Codes 15 and 16 have no SortCode constant; they order by Stage_Name following the same
	    // 1/0 direction pattern.
	    case 15:
		formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalStage, (short) 4, (short) 1);
		break;
	    case 16:
		formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byMySubmittedApprovalStage, (short) 4, (short) 0);
		break;
            default:
                formatter.addOrderByField(SubmittedApprovalDB.SortOrder.byApprovalSubmissionDate, (short) -1, (short) 1);
                break;
        }
    }

    /**
     * Load those submitted_approval_status records that have a non-null Reasons for Rejection.
     * @param ctx - the webcenter context, used to load the objects from the database 
     * @return list of submitted approval statuses
     * @throws SQLException
     */
    public Vector<PageListUserApproval> loadAllSubmittedApprovalStatusesWithReasonsForRejection(AppContext ctx, String docVersionID, String docID, List<String> docVersionIDs, List<String> docIDs) throws SQLException {
        // Passes stage -1, so rows from every stage are returned.
        return loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, docVersionID, docID, docVersionIDs, docIDs, (short)-1);
    }

    /**
     * Load those submitted_approval_status records that have a non-null Reasons for Rejection.
     * At least one of the filters must be filled in; a stage of -1 means all stages.
     * @param ctx - the webcenter context, used to load the objects from the database
     * @return list of submitted approval statuses, for each docs requested
     * @throws SQLException
     */
    public Vector<PageListUserApproval> loadAllSubmittedApprovalStatusesWithReasonsForRejection(AppContext ctx, String docVersionID, String docID, List<String> docVersionIDs, List<String> docIDs, short stage) throws SQLException {
        // Only the DocVersion_Id, Doc_Id and ReasonsForRejection fields are selected, so the
        // returned items carry only those three values.
        Vector<PageListUserApproval> submittedApprovalList = new Vector<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // A stage filter on Stage_Counter is added only for a stage other than -1.
        if(stage != -1)
            formatter.addShortWhereField(stage, "Stage_Counter", (short) 1, (short) -1);
        formatter.setView("Submitted_Approval_Status");
        formatter.addResultField("DocVersion_Id");
        formatter.addResultField("Doc_Id");
        formatter.addResultField("ReasonsForRejection");
        formatter.addIsNotNullWhereField("ReasonsForRejection");

        // Only the first usable filter is applied, in this order: docVersionID, docID,
        // docVersionIDs, docIDs. For example, if both docVersionID and docIDs are given, only
        // docVersionID is used. A non-null list is chosen even when it is empty.
        if(StringUtils.checkForValue(docVersionID)){
           formatter.addIdWhereField(docVersionID, "DocVersion_Id", (short) 1);
        }else if(StringUtils.checkForValue(docID)){
            formatter.addIdWhereField(docID, "Doc_Id", (short) 1);
        }else if(docVersionIDs != null){
            formatter.addIdSetWhereField(docVersionIDs, "DocVersion_Id");
        }else if (docIDs != null){
            formatter.addIdSetWhereField(docIDs, "Doc_Id");
        }else
            throw new IllegalArgumentException("At least one of the parameters needs to be filled in!");

        // Rows flagged as deleted are excluded.
        formatter.addBooleanWhereField(false, "Deleted");

        // Both the statement and the result set are closed by try-with-resources, including when a
        // row read fails.
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while(rs.next()){
                PageListUserApproval submittedApprovalItem = new PageListUserApproval();
                submittedApprovalItem.setDocVersionID(JdbcUtility.getString(rs, "DocVersion_Id"));
                submittedApprovalItem.setDocID(JdbcUtility.getString(rs, "Doc_Id"));
                submittedApprovalItem.setReasonsForRejection(JdbcUtility.getString(rs, "ReasonsForRejection"));
                submittedApprovalItem.successfulUpdate();
                submittedApprovalList.add(submittedApprovalItem);
            }
        }catch (SQLException e) {
            _logger.log(Level.SEVERE, "", e);
            throw e;
        }
        return submittedApprovalList;
    }
}
