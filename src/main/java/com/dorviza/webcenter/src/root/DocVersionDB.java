/*
 * Maps document version rows between the Doc_Version table (and views over it) and DocVersion
 * objects, and builds the SQL that finds, writes and deletes them. loadData and loadDataFromView
 * copy result-set columns onto a DocVersion by column name. setupData copies the fields back for
 * the inherited insert and update paths. Before writing, update copies approval cycle and state
 * from the ongoing approval stage, and insert takes the version counter from a static per-document
 * cache that markAsDeleted and failed inserts invalidate. updateWithFilter narrows the written
 * columns through an instance field that setupData reads during the call. markAsDeleted flags
 * related rows and adjusts the parent Document, while destroy removes linked rows, file views and
 * then the row itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * The inherited load, update, insert, markAsDeleted and destroy helpers take the table name as an
 * argument. The overrides here pass TABLENAME and add version-specific steps around those calls.
 */
public class DocVersionDB extends BaseObjectDB<DocVersion> implements
        IDestroy {

    private static final Logger _logger = LogMgr.getLogger(DocVersionDB.class);

    /**
     * Physical table used by every load, write and delete in this class, and as the FROM target of
     * each query built below.
     */
    public static final String TABLENAME = "Doc_Version";
    public static final String VIEWNAME = "Document_VersionQ";
    public static final String VIEWNAME_WITH_PROJECT_ONLYREVISION = "DocVerProjectsInRevisionsQ";
    public static final String DOCVER_DOCTYPEVIEWNAME = "DocVersion_ByTypeQ";
    public static final String DOCVER_APPROVALTODOVIEWNAME = "Approval_ToDoListQ";
    public static final String DOCVER_ALL_VERSIONS_IN_PROJECT_VIEWNAME = "Document_Version_And_ProjectQ";

    /**
     * Column names of Doc_Version read by loadData and written by setupData. The ID, Deleted and
     * last_modified columns are addressed with literal strings elsewhere in this class rather than
     * through these constants.
     */
    public class Columns {
        public static final String DOCUMENT_ID = "Doc_Id";
        public static final String ENCODED_NAME = "Encoded_Name";
        public static final String DOCUMENT_DATA_REMOTE_ID = "Doc_Data_FP_ID";
        public static final String COMMENTS = "Comments";
        public static final String CATEGORY_ID = "Category_Id";
        public static final String AUTHOR_ID = "Author_Id";
        public static final String CREATED_DATE = "Created_Date";
        public static final String ROMD = "Romd";
        public static final String ROMD_REMOTE_ID = "ROMD_Data_FP_ID";
        public static final String VERSION = "Version_counter";
        public static final String DOCTYPE_ID = "upload_doc_type_id";
        public static final String ORIG_FILE_NAME = "orig_file_name";
        public static final String SOURCEID = "sourceid";
        public static final String PDFPROOFING = "PDF_proofing";
        public static final String FILESIZE = "File_Size";
        public static final String App_Status_ID = "App_Status_ID";
        public static final String App_Cycle = "App_Cycle";
        public static final String REVISION = "Revision";
        public static final String VIEW3D = "View3D";
        public static final String DELEGATE_ID = "Delegate_Id";
    }

    /**
     * Column names of the by-type view, pairing each version with its document and the deleted
     * flag of both.
     */
    class DocTypeViewColumns {
        public static final String DOCVERCOL_DOCID = "doc_Id";
        public static final String DOCVERCOL_DOCTYPEID = "docVer_typeId";
        public static final String DOCVERCOL_DOCDELETED = "doc_deleted";
        public static final String DOCVERCOL_DOCVERSID = "docVer_Id";
        public static final String DOCVERCOL_DOCVERDELETED = "docVer_deleted";
    }

    /**
     * Column names of a permission view with one row per project, folder, document, version and
     * user, carrying one PR_ flag column per right.
     */
    class DocProjUserPermViewColumns {
        public static final String DOCVERCOL_PROJID = "PFDV_Project_Id";
        public static final String DOCVERCOL_FOLDERID = "PFDV_Folder_Id";
        public static final String DOCVERCOL_DOCID = "PFDV_Doc_Id";
        public static final String DOCVERCOL_VERSID = "PFDV_Version_Id";
        public static final String USERID = "PR_User_Id";
        public static final String V = "PR_V"; // View
        public static final String A = "PR_A"; // Administrate
        public static final String U = "PR_U"; // Upload
        public static final String D = "PR_D"; // Download
        public static final String CH = "PR_CH"; // Change
        public static final String DL = "PR_DL"; // Delete
        public static final String T = "PR_T"; // Transition
        public static final String CA = "PR_CA"; // Change Approval
    }

    /**
     * Same layout as the user permission columns, keyed by group instead of user.
     */
    class DocProjGroupPermViewColumns {
        public static final String DOCVERCOL_PROJID = "PFDV_Project_Id";
        public static final String DOCVERCOL_FOLDERID = "PFDV_Folder_Id";
        public static final String DOCVERCOL_DOCID = "PFDV_Doc_Id";
        public static final String DOCVERCOL_VERSID = "PFDV_Version_Id";
        public static final String GROUPID = "PR_Group_Id";
        public static final String V = "PR_V"; // View
        public static final String A = "PR_A"; // Administrate
        public static final String U = "PR_U"; // Upload
        public static final String D = "PR_D"; // Download
        public static final String CH = "PR_CH"; // Change
        public static final String DL = "PR_DL"; // Delete
        public static final String T = "PR_T"; // Transition
        public static final String CA = "PR_CA"; // Change Approval
    }

    /**
     * V_-prefixed column aliases read by loadDataFromView. Values are looked up by name, so the
     * order of the SELECT list does not matter. The DEL_ and P_/IsLatest columns are not read by
     * the loader shown here.
     */
    public class ViewColumns {
        public static final String VERSION_ID = "V_Id";
        public static final String VERSION_DELETED = "V_Deleted";
        public static final String VERSION_LAST_MODIFIED = "V_Last_Modified";
        public static final String VERSION_DOC_ID = "V_Doc_Id";
        public static final String VERSION_ENCODED_NAME = "V_Encoded_Name";
        public static final String DOCUMENT_DATA_REMOTE_ID = "V_Doc_Data_FP_ID";
        public static final String VERSION_COMMENTS = "V_Comments";
        public static final String VERSION_CATEGORY_ID = "V_Category_Id";
        public static final String VERSION_AUTHOR_ID = "V_Author_Id";
        public static final String VERSION_CREATED_DATE = "V_Created_Date";
        public static final String VERSION_ROMD = "V_Romd";
        public static final String ROMD_REMOTE_ID = "V_ROMD_Data_FP_ID";
        public static final String VERSION_COUNTER = "V_Version_counter";
        public static final String VERSION_DOCTYPE_ID = "V_Doc_Type_Id";
        public static final String VERSION_ORIG_FILE_NAME = "V_Orig_File_Name";
        public static final String VERSION_PDFPROOFING = "V_PDF_proofing";
        public static final String VERSION_FILE_SIZE = "V_File_Size";
        public static final String VERSION_APP_CYCLE = "V_App_Cycle";
        public static final String VERSION_APP_STATUS = "V_App_Status_ID";
        public static final String VERSION_REVISION = "V_Revision";
        public static final String VERSION_VIEW3D = "V_View3D";
        public static final String VERSION_DELEGATE_ID = "V_Delegate_Id";
        public static final String DELEGATE_ID = "DEL_Id";
        public static final String DELEGATE_NAME = "DEL_Username";
        public static final String DELEGATE_FIRSTNAME = "DEL_Firstname";
        public static final String DELEGATE_LASTNAME = "DEL_Lastname";
        public static final String DELEGATE_EMAIL = "DEL_Email";
        public static final String DELEGATE_ACTIVE_UNTIL = "DEL_Active_Until";
        public static final String VERSION_ISLATESTVERSIONOFREVISION = "V_IsLatestVersionOfRevision";
        public static final String PROJECT_ISDIRECTLYLINKEDINTOVERSION = "P_IsDirectlyLinkedIntoVersion";
    }

    /**
     * Names of the partial update modes accepted by updateWithFilter.
     */
    public class UpdateFilters {
        /**
         * The only mode handled by the switch in setupData; with it, only the four document-type
         * related columns are written.
         */
        public static final String DOCTYPE = "Doctype";
    }

    public DocVersionDB() {
    }

    @Override
    public boolean loadData(
            final ResultSet rs,
            final DocVersion docVersion) throws java.sql.SQLException {
        boolean retval = false;
        // The base loader fills the common fields such as ID. When it reports false, no version
        // column is read and false is returned.
        retval = super.loadData(rs, docVersion);
        if (retval) {
            try {
                // Each value is read by column name, so the SELECT must contain every Columns
                // entry listed here; a missing column raises SQLException.
                docVersion.setDocumentID(JdbcUtility.getID(rs, Columns.DOCUMENT_ID));
                docVersion.setEncodedName(JdbcUtility.getString(rs, Columns.ENCODED_NAME));
                docVersion.setDocumentDataRemoteID(JdbcUtility.getID(rs, Columns.DOCUMENT_DATA_REMOTE_ID));
                docVersion.setComments(JdbcUtility.getString(rs, Columns.COMMENTS));
                docVersion.setAttributeCategoryID(JdbcUtility.getID(rs, Columns.CATEGORY_ID));
                docVersion.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
                docVersion.setDelegateId(JdbcUtility.getString(rs, Columns.DELEGATE_ID));
                docVersion.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
                docVersion.setROMD(JdbcUtility.getString(rs, Columns.ROMD));
                docVersion.setROMDRemoteID(JdbcUtility.getID(rs, Columns.ROMD_REMOTE_ID));
                // Integer.shortValue keeps only the low 16 bits, so a stored value of 70000 would
                // load as 4464; counters are expected to stay within short range.
                docVersion.setVersionCounter(new Integer(JdbcUtility.getInt(rs, Columns.VERSION)).shortValue());
                docVersion.setDocTypeID(JdbcUtility.getID(rs, Columns.DOCTYPE_ID));
                docVersion.setOrigFileName(JdbcUtility.getString(rs, Columns.ORIG_FILE_NAME));
                docVersion.setSourceID(JdbcUtility.getString(rs, Columns.SOURCEID));
                docVersion.setPDFForProofing(new Integer(JdbcUtility.getInt(rs, Columns.PDFPROOFING)).shortValue());
                docVersion.setFileSize(JdbcUtility.getDouble(rs, Columns.FILESIZE));
                docVersion.setApprovalCycle(new Integer(JdbcUtility.getInt(rs, Columns.App_Cycle)).shortValue());
                docVersion.setApprovalStatus(JdbcUtility.getString(rs, Columns.App_Status_ID));
                docVersion.setRevision(JdbcUtility.getInt(rs, Columns.REVISION));
                // Any non-zero stored value counts as having a 3D view, so 2 loads as true and 0
                // as false.
                docVersion.setHas3DView(JdbcUtility.getInt(rs, Columns.VIEW3D) != 0);
                // Called only after every setter has run, so a row that fails halfway never
                // reaches this step.
                docVersion.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "DocVersionDB:loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "DocVersionDB:loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Appends a comma-separated list of view columns for a SELECT. The caller must supply a
     * builder positioned where the field list belongs.
     */
    public void setupViewResultFields(StringBuilder fields) {
        fields.append(ViewColumns.VERSION_APP_CYCLE);
        fields.append(',');

        fields.append(ViewColumns.VERSION_APP_STATUS);
        fields.append(',');

        fields.append(ViewColumns.VERSION_AUTHOR_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_CATEGORY_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_COMMENTS);
        fields.append(',');

        fields.append(ViewColumns.VERSION_COUNTER);
        fields.append(',');

        fields.append(ViewColumns.VERSION_CREATED_DATE);
        fields.append(',');

        fields.append(ViewColumns.VERSION_DELETED);
        fields.append(',');

        fields.append(ViewColumns.VERSION_DOC_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_DOCTYPE_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_ENCODED_NAME);
        fields.append(',');

        fields.append(ViewColumns.DOCUMENT_DATA_REMOTE_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_FILE_SIZE);
        fields.append(',');

        fields.append(ViewColumns.VERSION_ID);
        fields.append(',');

        fields.append(ViewColumns.VERSION_LAST_MODIFIED);
        fields.append(',');

        fields.append(ViewColumns.VERSION_ORIG_FILE_NAME);
        fields.append(',');

        fields.append(ViewColumns.VERSION_PDFPROOFING);
        fields.append(',');

        fields.append(ViewColumns.VERSION_REVISION);
        fields.append(',');

        fields.append(ViewColumns.VERSION_ROMD);
        fields.append(',');

        // The last field is appended without a trailing comma. The delegate and View3D columns are
        // not listed; loadDataFromView checks for their presence before reading them.
        fields.append(ViewColumns.ROMD_REMOTE_ID);
    }

    /**
     * Unlike loadData, this does not call the base loader, so the object ID, deleted flag and
     * modification timestamp are set here from the V_ columns.
     */
    public boolean loadDataFromView(
            final ResultSet rs,
            final DocVersion docVersion) throws SQLException {
        boolean retval = false;
        try {
            docVersion.setObjectID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
            docVersion.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.VERSION_DELETED));
            Timestamp lastModified = rs.getTimestamp(ViewColumns.VERSION_LAST_MODIFIED);
            docVersion.setModTimeStamp(lastModified);
            docVersion.setAttributeCategoryID(JdbcUtility.getID(rs, ViewColumns.VERSION_CATEGORY_ID));
            docVersion.setAuthorID(JdbcUtility.getID(rs, ViewColumns.VERSION_AUTHOR_ID));
            // Not every view exposes the delegate column, so it is read only when the metadata
            // reports it; otherwise the object keeps its previous delegate value.
            if (hasColumn(rs, ViewColumns.VERSION_DELEGATE_ID)) {
                docVersion.setDelegateId(JdbcUtility.getID(rs, ViewColumns.VERSION_DELEGATE_ID));
            }
            docVersion.setComments(JdbcUtility.getString(rs, ViewColumns.VERSION_COMMENTS));
            Timestamp createdDate = rs.getTimestamp(ViewColumns.VERSION_CREATED_DATE);
            docVersion.setCreatedDate(createdDate);

            docVersion.setDocumentID(JdbcUtility.getID(rs, ViewColumns.VERSION_DOC_ID));
            docVersion.setEncodedName(JdbcUtility.getString(rs, ViewColumns.VERSION_ENCODED_NAME));
            docVersion.setDocumentDataRemoteID(JdbcUtility.getID(rs, ViewColumns.DOCUMENT_DATA_REMOTE_ID));
            docVersion.setROMD(JdbcUtility.getString(rs, ViewColumns.VERSION_ROMD));
            docVersion.setROMDRemoteID(JdbcUtility.getID(rs, ViewColumns.ROMD_REMOTE_ID));
            docVersion.setVersionCounter(new Integer(JdbcUtility.getInt(rs, ViewColumns.VERSION_COUNTER)).shortValue());
            docVersion.setDocTypeID(JdbcUtility.getID(rs, ViewColumns.VERSION_DOCTYPE_ID));
            docVersion.setOrigFileName(JdbcUtility.getString(rs, ViewColumns.VERSION_ORIG_FILE_NAME));
            docVersion.setPDFForProofing(new Integer(JdbcUtility.getInt(rs, ViewColumns.VERSION_PDFPROOFING)).shortValue());
            docVersion.setFileSize(JdbcUtility.getDouble(rs, ViewColumns.VERSION_FILE_SIZE));
            docVersion.setApprovalCycle(new Integer(JdbcUtility.getInt(rs, ViewColumns.VERSION_APP_CYCLE)).shortValue());
            docVersion.setApprovalStatus(JdbcUtility.getID(rs, ViewColumns.VERSION_APP_STATUS));
            docVersion.setRevision(JdbcUtility.getInt(rs, ViewColumns.VERSION_REVISION));
            // Optional like the delegate column. When absent, has3DView is left untouched rather
            // than reset to false.
            if (hasColumn(rs, ViewColumns.VERSION_VIEW3D)) {
                docVersion.setHas3DView(JdbcUtility.getInt(rs, ViewColumns.VERSION_VIEW3D) != 0);
            }
            // Called after all fields are set, mirroring loadData.
            docVersion.successfulUpdate();
            retval = true;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "DocVersionDB:loadDataFromView", ex);
            throw ex;
        }
        return retval;
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected DocVersion makeItem() {
        return new DocVersion();
    }

    /**
     * Checks the result set's metadata for a column with the given name. Each call walks every
     * column, so calling it per row costs one metadata scan per check.
     */
    public static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columns = rsmd.getColumnCount();
        // JDBC column indexes are 1-based, so the loop runs from 1 to the column count inclusive.
        for (int x = 1; x <= columns; x++) {
            String column = rsmd.getColumnName(x);
            // Comparison ignores case, so "v_view3d" matches a column reported as "V_View3D". Null
            // column names are skipped.
            if (column != null && columnName.toUpperCase().equals(rsmd.getColumnName(x).toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the version ID from a view row, for callers that need IDs without building a
     * DocVersion.
     */
    public String loadDocVersionViewId(ResultSet rs) throws SQLException {
        String docVersionID = null;
        try {
            docVersionID = JdbcUtility.getID(rs, ViewColumns.VERSION_ID);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionDB:loadDataFromView", ex);
            throw ex;
        }
        return docVersionID;
    }

    /**
     * Queues the version with id Id with the fetch handler; deleted versions load too.
     */
    public FetchResult<DocVersion> load(FetchHandler fh, AppContext ctx, String Id)
    {
        // The anonymous fetcher supplies a fresh DocVersion per loaded row; the fetcher and
        // handler decide how requests are batched.
        return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<DocVersion>(TABLENAME) {
            @Override
            protected DocVersion makeItem()
            {
                return new DocVersion();
            }
        });
    }

    /**
     * Thin wrapper that fixes the table to TABLENAME for the inherited loader.
     */
    public boolean load(
            final AppContext ctx,
            final String Id,
            final DocVersion base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Writes the version, first copying approval cycle and state from the version's ongoing
     * approval stage when that stage is not workflow managed.
     */
    @Override public void update(final AppContext ctx, final DocVersion base) throws SQLException, Exception {
        // The approval lookup and the row write share one sub-transaction on the context
        // connection, so they commit or roll back together.
        SubTransaction tr = SubTransaction.getSubTransaction(ctx.getConnection());
        try {
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            // Returns null when no stage is ongoing; then the version's own cycle and status are
            // written unchanged.
            DocVersionApprovalInfo approvalInfo = docVersionApprovalInfoDB.loadByDocVersionOngoingStage(ctx, base.getObjectID());
            // Workflow-managed stages are skipped entirely, so their approval fields on the
            // version are not overwritten here.
            if (approvalInfo != null && !approvalInfo.isWorkflowManaged()) {
                // The stage's state is the default; it changes only in the conditional-stage case
                // below.
                String approvalState = approvalInfo.getApprovalState();
                //is there a stage with condition for this docVersion Approval of this document Version 
                if (approvalInfo.getApprovalState()
                                .equalsIgnoreCase("00001_0000000003") || 
                        approvalInfo.getApprovalState()
                                    .equalsIgnoreCase("00001_0000000005")) {
                    // Only for the two state IDs above is the database asked whether a
                    // conditionally approved stage exists. Each of those two IDs then maps to its
                    // own replacement ID; any other state is copied as it is.
                    boolean existStageWithCondition =ApprovalUtility.existConditinalApprovedStage(ctx, base.getObjectID());
                    if (existStageWithCondition) {
                        if (approvalInfo.getApprovalState()
                                        .equalsIgnoreCase("00001_0000000003")) {
                            approvalState = "00001_0000000006";
                        }
                        if (approvalInfo.getApprovalState()
                                        .equalsIgnoreCase("00001_0000000005")) {
                            approvalState = "00001_0000000007";
                        }
                    }
                }
                // These overwrite whatever the caller set on base, so the approval stage is the
                // source of truth for these two fields on this path.
                base.setApprovalCycle(approvalInfo.getApprovalCycleState());
                base.setApprovalStatus(approvalState);
            }
            // The inherited update builds the statement through setupData. On this path
            // _updateFilter is normally null, so all columns are written.
            super.update(ctx, TABLENAME, base);
            tr.commit();
        } catch (Exception e) {
            _logger.logp(Level.SEVERE, "DocVersionDB", "update", e.getMessage());
            tr.rollback();
            throw e;
        } finally {
            // Closing in finally releases the sub-transaction whether commit or rollback ran.
            tr.close();
        }
    }

    /**
     * Partial-update mode read by setupData. It is set only for the duration of updateWithFilter
     * and is null otherwise.
     */
    private String _updateFilter = null;

    /**
     * Writes only the columns selected by filter, for example UpdateFilters.DOCTYPE.
     */
    public void updateWithFilter(AppContext ctx, DocVersion base, final String filter) throws SQLException, Exception {
        _updateFilter = filter;
        try {
            // Calls the inherited three-argument update directly, so the approval-state sync done
            // by update(ctx, base) does not run on this path.
            update(ctx, TABLENAME, base);
        } finally {
            // Reset in finally so later updates through this instance write every column again,
            // even after a failed write.
            _updateFilter = null;
        }
    }

    // Next version counter per document ID, shared by all new versions inserted for the same document
    private static final Cache<String, AtomicInteger> docVersionCounterCache =
            CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.MINUTES).build();

    /**
     * Assigns the version counter from the per-document cache before inserting. The cache, not the
     * caller's value, decides the counter once an entry exists.
     */
    @Override
    public void insert(final AppContext ctx, final String Id, final DocVersion base) throws SQLException, Exception {
        // Cache.get seeds an entry from base's counter only when none exists, and getAndIncrement
        // returns the current value before raising it. Example: with no entry and base counter 3,
        // this insert gets 3 and the entry becomes 4; the next insert for the same document gets 4
        // whatever its own counter says. Entries expire five minutes after last access.
        base.setVersionCounter(
                (short) docVersionCounterCache
                        .get(base.getDocumentID(), () -> new AtomicInteger(base.getVersionCounter()))
                        .getAndIncrement());
        try {
            // Insert goes through the inherited helper, which builds the column list through
            // setupData.
            super.insert(ctx, TABLENAME, Id, base);
        } catch (Exception e) {
            // The taken counter was not stored, so the next insert seeds the entry again.
            invalidateVersionCacheForDocumentID(base.getDocumentID());
            // The cache entry was dropped just above, so the next insert for this document reseeds
            // from its own counter instead of skipping a number.
            throw e;
        }
    }

    /**
     * Adds no result fields.
     */
    @Override
    protected void setupResultFields(final SqlSelectFormatter formatter) {
        // nothing
    }

    @Override
    protected void setupData(final SqlUpdateFormatter formatter, final DocVersion object) {
        try {
            DocVersion docVersion = object;

            // checkForValue gates the filtered path, so a null or empty filter falls through to
            // the full column list.
            if (StringUtils.checkForValue(_updateFilter)) {
                switch (_updateFilter) {
                    // For any other non-empty filter value, the switch adds no field at all.
                    case UpdateFilters.DOCTYPE:
                        // Only the document type related fields are updated
                        formatter.addIdField(Columns.DOCTYPE_ID, docVersion.getDocTypeID());
                        formatter.addStringField(Columns.ROMD, docVersion.getROMD(), false);
                        formatter.addIdField(Columns.ROMD_REMOTE_ID, docVersion.getROMDRemoteID());
                        formatter.addIntField(Columns.PDFPROOFING, docVersion.getPDFForProofing());
                }
            } else {
                // Full write: every Columns entry except App_Status_ID's view counterpart is
                // written, mirroring what loadData reads.
                formatter.addIdField(Columns.DOCUMENT_ID, docVersion.getDocumentID());
                formatter.addStringField(Columns.ENCODED_NAME, docVersion.getEncodedName(), false);
                formatter.addIdField(Columns.DOCUMENT_DATA_REMOTE_ID, docVersion.getDocumentDataRemoteID());
                formatter.addStringField(Columns.COMMENTS, docVersion.getComments(), false);
                formatter.addIdField(Columns.CATEGORY_ID, docVersion.getAttributeCategoryID());
                formatter.addIdField(Columns.AUTHOR_ID, docVersion.getAuthorID());
                formatter.addIdField(Columns.DELEGATE_ID, docVersion.getDelegateID());
                formatter.addStringField(Columns.ROMD, docVersion.getROMD(), false);
                formatter.addIdField(Columns.ROMD_REMOTE_ID, docVersion.getROMDRemoteID());
                // On insert this is the counter just assigned from docVersionCounterCache.
                formatter.addIntField(Columns.VERSION, docVersion.getVersionCounter());
                formatter.addIdField(Columns.DOCTYPE_ID, docVersion.getDocTypeID());
                formatter.addStringField(Columns.ORIG_FILE_NAME, docVersion.getOrigFileName(), false);
                formatter.addStringField(Columns.SOURCEID, docVersion.getSourceID(), false);
                formatter.addIntField(Columns.PDFPROOFING, docVersion.getPDFForProofing());
                formatter.addDoubleField(Columns.FILESIZE, docVersion.getFileSize());
                formatter.addIntField(Columns.App_Cycle, docVersion.getApprovalCycle());
                formatter.addIdField(Columns.App_Status_ID, docVersion.getApprovalStatus());
                formatter.addIntField(Columns.REVISION, docVersion.getRevision());
                // The boolean is stored as 1 or 0, matching loadData's non-zero test.
                formatter.addIntField(Columns.VIEW3D, docVersion.getHas3DView() ? 1 : 0);
                // The Deleted column is written by literal name; Columns has no constant for it.
                formatter.addBooleanField("Deleted", object.isDeleted());
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionDB:setupData", ex);
        }
    }

    @Override
    protected void saveSubitems(final AppContext ctx, final DocVersion object) throws SQLException, Exception {
        saveDocVersionSubitems(ctx, object);
    }

    /**
     * Saves the attribute data associated with a document.
     *
     * @param docVersionID base.getObjectID(), where base is a DocVersion
     * @param attributeList the attribute data to save
     * @return a boolean indicating whether the record has been changed
     * @throws SQLException If the update fails
     * @throws Exception If the update fails
     */
    public boolean saveDocVersionAttributes(
            final AppContext ctx,
            final String docVersionID,
            final String documentID,
            final List<DocVerAttrValue> attributeList) throws SQLException, Exception {
        // One attribute DB object serves every value in the list.
        DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
        boolean updateDocVersionTimestamp = false;
        // Loaded lazily, and at most once per call, on the first value that needs an insert.
        Map<String, DocVerAttrValue> existingObjects = null;
        // An empty list saves nothing and returns false.
        for (int i = 0; i < attributeList.size(); i++) {
            DocVerAttrValue attrValue = attributeList.get(i);
            // Null entries and values without changes are skipped and do not count as a change.
            if (null != attrValue && attrValue.isModified()) {
                // Values without a valid document or version ID are bound to the IDs passed in, so
                // new values can be built before the version has its ID.
                if (!IdGenerator.isIDFormat(attrValue.getDocumentID())) {
                    attrValue.setDocumentID(documentID);
                }
                if (!IdGenerator.isIDFormat(attrValue.getDocumentVersionID())) {
                    attrValue.setDocumentVersionID(docVersionID);
                }
                // Values loaded from the database are updated in place; only new ones take the
                // insert path below.
                if (attrValue.isLoaded()) {
                    docVerAttrValueDB.update(ctx, attrValue);
                } else {
                    if (existingObjects == null) {
                        //load the existing entries for this docVersion once, they are passed along with the insert
                        existingObjects = docVerAttrValueDB.findDocAttributeValues(ctx,
                                                                                   attrValue.getDocumentID(),
                                                                                   attrValue.getDocumentVersionID(),
                                                                                   false);
                    }
                    // Looks up the stored row for this attribute ID, if any. The lookup uses the
                    // IDs of the first value that took this path, so all values are expected to
                    // belong to the same version.
                    DocVerAttrValue existingObject = existingObjects.get(attrValue.getAttributeID());
                    //existing object in the DB with this attribute ID, if any
                    docVerAttrValueDB.insert(ctx, existingObject, attrValue);
                }
                // Set for each modified value, whether updated or inserted.
                updateDocVersionTimestamp = true;
            }
        }
        // True when at least one value was written, which tells saveDocVersionSubitems to touch
        // the version's timestamp.
        return updateDocVersionTimestamp;
    }

    /**
     * Saves subitems associated with certain DocVersion (Document Version) objects.
     *
     * @param ctx The encapsulation of server information.
     * @param object The base object being saved.
     * @throws SQLException If the update fails.
     * @throws Exception If the update fails.
     */
    public void saveDocVersionSubitems(
            final AppContext ctx,
            final BaseObject object) throws SQLException, Exception {
        // The cast assumes the caller passes a DocVersion; any other BaseObject throws
        // ClassCastException.
        DocVersion docVersion = (DocVersion) object;
        boolean updateDocVersionTimestamp = false;

        //attributes
        if (IdGenerator.isIDFormat(docVersion.getAttributeCategoryID())) {
            // Attributes are saved only when the version has a category in ID format. Without one,
            // nothing is written and the timestamp stays as it is.
            updateDocVersionTimestamp = saveDocVersionAttributes(ctx,
                                                                 docVersion.getObjectID(),
                                                                 docVersion.getDocumentID(),
                                                                 docVersion.getAttributeList());
        }

        // update the document version last modified timestamp
        if (updateDocVersionTimestamp) {
            // The current time becomes last_modified, so attribute edits count as modifications of
            // the version.
            Date today = new java.util.Date();
            Timestamp lastUpdateTimestamp = new java.sql.Timestamp(today.getTime());
            updateRecordTimestamp(ctx, TABLENAME, object.getObjectID(), lastUpdateTimestamp);
        }
    }

    /**
     * Marks a document version and its related records as deleted in the database.
     *
     * @throws SQLException the SQL exception
     */
    @Override
    public void markAsDeleted(
            final AppContext ctx,
            final String deletedDocVersionId,
            final String newHighestDocVersionId) throws SQLException, Exception {

        // Loads the version first, because its document ID and counter drive the Document updates
        // below.
        DocVersion version = new DocVersion();
        load(ctx, deletedDocVersionId, version);
        Document doc = new Document();
        DocumentDB docDB = new DocumentDB();
        // The parent Document holds the version and revision indices that may need lowering.
        docDB.load(ctx, version.getDocumentID(), doc);

        boolean shouldUpdateDoc = false;

        //check and update versionIndex
        int versionIndex = doc.getVersionIndex();
        // The index moves only when the deleted version is the one it points to. Example: index 5
        // and deleted counter 5 gives 4. Index 1 and counter 1 stays 1 but still marks the
        // document for update.
        if (versionIndex == version.getVersionCounter()) {
            if (versionIndex > 1) {
                doc.setVersionIndex(versionIndex - 1);
            }
            shouldUpdateDoc = true;
        }

        // update revisionIndex (lastRev) in case we deleted the versions in highest revision
        int revisionIndex = doc.getLastRevision();
        // The caller names the version that will be highest after deletion. Its revision becomes
        // the document's last revision when it differs.
        if (newHighestDocVersionId != null) {
            DocVersion newHighestDocVersion = new DocVersion();
            load(ctx, newHighestDocVersionId, newHighestDocVersion);

            if (revisionIndex != newHighestDocVersion.getRevision()) {
                doc.setLastRevision(newHighestDocVersion.getRevision());
                shouldUpdateDoc = true;
            }
        } else {
            // With no remaining highest version, the last revision resets to 0.
            if (revisionIndex != 0) {
                doc.setLastRevision(0);
                shouldUpdateDoc = true;
            }
        }

        // The Document is written only when one of the indices changed.
        if (shouldUpdateDoc) {
            docDB.update(ctx, doc);
        }

        // One map is reused for each related table and cleared before each use, so every call
        // below filters on exactly one key column.
        Hashtable<String, String> foriegnKeyTable = new Hashtable<>();
        foriegnKeyTable.clear();
        foriegnKeyTable.put("DocVer_ID", deletedDocVersionId);
        // Related rows in seven tables are flagged deleted through the column that points at this
        // version; the column name differs per table.
        markAsDeletedByForeignKey(ctx,
                                  foriegnKeyTable,
                                  "docVersion_approval_info",
                                  null,
                                  false);

        foriegnKeyTable.clear();
        foriegnKeyTable.put("DocVersion_ID", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx,
                                  foriegnKeyTable,
                                  "Approval_Rule",
                                  null,
                                  false); // DocumentApprovalRule of docVersions

        // remove the document version from the cart
        foriegnKeyTable.clear();
        foriegnKeyTable.put("Doc_Version_Id", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Cart_Item", null, false);

        foriegnKeyTable.clear();
        foriegnKeyTable.put("Doc_Ver_Id", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Document_DAM_Link", null, false);

        foriegnKeyTable.clear();
        foriegnKeyTable.put("VERSION_ID", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Forwarded_Actions", null, false);

        foriegnKeyTable.clear();
        foriegnKeyTable.put("Created_In_DocVer_ID", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "SC_Annotation", null, false);

        foriegnKeyTable.clear();
        foriegnKeyTable.put("DocVersion_ID", deletedDocVersionId);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "SC_Annotation_Version", null, false);

        // Last mark doc version for deletion, its related objects are updated beforehand
        markAsDeleted(ctx, deletedDocVersionId, TABLENAME, null, true);
        // The version's document may now have a lower highest counter, so the cached next counter
        // is dropped and the next insert reseeds from its own value.
        invalidateVersionCacheForDocumentID(version.getDocumentID());
    }

    /**
     * Destroy by id. When cascade delete is forced, the linked records (attributes,
     * project links, perspectives, DAM links, forwarded actions) are destroyed first;
     * then the views are cleaned up and the base method is called to destroy the main row.
     *
     * @param ctx The encapsulation of server information.
     * @param id The id of the object to be destroyed.
     * @throws java.sql.SQLException the sQL exception
     */
    @Override
    public void destroy(
            final AppContext ctx,
            final String id) throws SQLException {
        // The version is loaded first so its document ID is known for the cascade and its file
        // views can be cleaned up.
        try {
            DocVersion docVersion = new DocVersion();
            load(ctx, id, docVersion);

            // Linked rows are removed only when the context forces cascade delete; otherwise only
            // the files and the main row are removed.
            if (isForceCascadeDelete(ctx)) {
                String docID = docVersion.getDocumentID();

                Hashtable<String, String> foriegnKeyTable = new Hashtable<>();
                // Attributes and project links are matched on both document and version ID;
                // perspectives and forwarded actions on version ID alone.
                foriegnKeyTable.put("Doc_Id", docID);
                foriegnKeyTable.put("Version_Id", id);
                destroyByForeignKey(ctx, foriegnKeyTable, "Doc_Attributes");

                foriegnKeyTable.clear();
                foriegnKeyTable.put("Doc_Id", docID);
                foriegnKeyTable.put("Version_Id", id);
                destroyByForeignKey(ctx, foriegnKeyTable, "Project_Docs");

                foriegnKeyTable.clear();
                foriegnKeyTable.put("Version_id", id);
                destroyByForeignKey(ctx, foriegnKeyTable, "Perspectives");

                // DAM links are removed through their own DB class rather than the generic
                // foreign-key helper.
                new DocumentDAMLinkDB().destroyByFK(ctx, "Doc_Ver_Id", id);

                foriegnKeyTable.clear();
                foriegnKeyTable.put("VERSION_ID", id);
                destroyByForeignKey(ctx, foriegnKeyTable, "Forwarded_Actions");
            }
            // Now when things are no longer referenced, we can remove the file
            ctx.fileAPI().views(docVersion).cleanup();
            // The main row goes last, after its dependants and files.
            destroy(ctx, id, TABLENAME);
        } catch (SQLException x) {
            // Logged with the method name and rethrown unchanged.
            _logger.log(Level.SEVERE, "destroy", x);
            throw x;
        }
    }

    /**
     * Loads all data for a DocVersion.
     *
     * @param docVersionID String that represents the unique identifier for the
     * document version.
     * @param list Vector that will contain DocVerAttrValue objects.
     * @return boolean that indicates whether the load operation was successful.
     * @throws SQLException the sQL exception
     */
    public boolean loadAttributeValues(
            final AppContext ctx,
            final String docVersionID,
            Vector<DocVerAttrValue> list) throws SQLException {
        // The version is loaded only to find its document ID, which the attribute loader needs
        // along with the version ID.
        DocVersion docVersion = new DocVersion();
        this.load(ctx, docVersionID, docVersion);

        // An unknown version ID returns false without touching the list.
        if (docVersion.isLoaded()) {
            DocVerAttrMgrDB docAttrDB = new DocVerAttrMgrDB();
            return docAttrDB.loadAllDocAttrValues(ctx, docVersion.getDocumentID(), docVersionID, list);
        } else {
            return false;
        }
    }

    /**
     * Same load as above when the caller already knows the document ID, saving the version lookup.
     */
    public boolean loadAttributeValues(
            final AppContext ctx,
            final String docID,
            final String versionID,
            final List<DocVerAttrValue> list)
            throws SQLException {
        DocVerAttrMgrDB docAttrDB = new DocVerAttrMgrDB();
        return docAttrDB.loadAllDocAttrValues(ctx, docID, versionID, list);
    }

    /**
     * Loads all data by attribute category for a DocVersion.
     *
     * @param docId String that represents the unique identifier for the document.
     * @param versionId String that represents the unique identifier for the document version.
     * @return Vector with DocVerAttrValue objects filtered by the attribute
     * category.
     * @throws Exception the exception
     */
    public Vector<DocVerAttrValue> loadAttributeByCategory(
            final AppContext ctx,
            final String docId,
            final String versionId) throws Exception {
        // Passing null as the last argument asks the loader for all categories' values without
        // extra filtering.
        DocVerAttrMgrDB docAttrDB = new DocVerAttrMgrDB();
        return docAttrDB.loadAttributesByCategory(ctx, docId, versionId, null);
    }

    /**
     * Load DocVer attributes as attribute views by category.
     * @param ctx server context
     * @param docId the document's id
     * @param versionId the version's id
     * @param attributeViews the data container
     * @return true if successful
     * @throws SQLException if loading from the DB Module failed.
     * @see #loadAttributeByCategory(com.dorviza.webcenter.src.util.AppContext, java.lang.String, java.lang.String)
     */
    public boolean loadAttributeViewByCategory(final AppContext ctx, final String docId, final String versionId, final Vector<AttributeValueView> attributeViews) throws SQLException {
        // Fills the caller's vector and returns the loader's success flag.
        DocVerAttrMgrDB docAttrDB = new DocVerAttrMgrDB();
        return docAttrDB.loadAttributesViewByCategory(ctx, docId, versionId, attributeViews);
    }

    /** As loadAttributeViewByCategory, narrowed by the caller's criteria. */
    public boolean loadAttributeViewByCategory(final AppContext ctx, final String docId, final String versionId, final Vector<AttributeValueView> attributeViews, final List<Criteria> filterList) throws SQLException {
        // Same as above, with the caller's criteria passed on to narrow the values returned.
        return new DocVerAttrMgrDB().loadAttributesViewByCategory(ctx, docId, versionId, attributeViews, filterList);
    }

    public void setDocCategory(
            final AppContext ctx,
            final String docID,
            final String versionID,
            final String categoryID) throws SQLException {
        String statementString = "";
        Statement s = null;
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            // The formatter comes from the context and may hold an earlier statement, so it is
            // cleared before use.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addTimestampField("last_modified");
            formatter.addIdField(Columns.CATEGORY_ID, categoryID);
            // The row must match both version ID and document ID; if they disagree, no row is
            // updated and no error is raised.
            formatter.addIdWhereField(versionID, "ID", (short) 1);
            formatter.addIdWhereField(docID, Columns.DOCUMENT_ID, (short) 1);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionDB:setDocCategory", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "DocVersionDB:setDocCategory", ex);
            throw ex;
        } finally {
            // Closing errors are ignored so they cannot hide an exception from the update itself.
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                /* do nothing final */
            }
        }
    }

    /**
     * Queues a lookup by document ID and version counter with the fetch handler so many such
     * lookups can run as one query.
     */
    public FetchResult<DocVersion> loadVersionByDocIDAndCounter(
            final FetchHandler fh,
            final AppContext ctx,
            final String docID,
            final int versionCounter) {
        // The key is a (document ID, counter) pair; the fetcher's result map must use the same key
        // shape for the handler to match answers.
        return fh.requestItem(ctx,
                              new Pair<>(docID, Integer.valueOf(versionCounter)),
                              new LoadVersionByDocIDAndCounter());
    }

    /**
     * Bulk fetcher turning a list of (document ID, counter) pairs into one query on Doc_Version.
     */
    private class LoadVersionByDocIDAndCounter
            implements Fetcher<AppContext, Pair<String, Integer>, DocVersion> {

        public LoadVersionByDocIDAndCounter() {
        }

        @Override
        public String getBulkIdentifier() {
            // Keyed by class name, so every request from this fetcher type shares one bulk
            // identifier.
            return getClass().getName();
        }

        @Override
        public Map<Pair<String, Integer>, DocVersion> load(
                final AppContext ctx,
                final List<Pair<String, Integer>> ids) throws Exception {
            String statementString = "";
            Map<Pair<String, Integer>, DocVersion> results = new HashMap<>();
            DocVersion docVersion = null;
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // Adds a single tuple-set condition on (Doc_Id, Version_counter) covering every
            // requested pair.
            formatter.addIdAndIntTupleSetWhereField(ids, Columns.DOCUMENT_ID, Columns.VERSION);
            // Deleted versions are excluded, so a deleted version never answers a lookup.
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
                while (rs.next()) {
                    docVersion = new DocVersion();
                    if (loadData(rs, docVersion)) {
                        // The key is rebuilt from the loaded row, with the short counter widened
                        // to int, so it has the same shape as the requested pairs.
                        results.put(new Pair<>(docVersion.getDocumentID(), (int) docVersion.getVersionCounter()),
                                    docVersion);
                    }
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "DocVersionMgrDB:LoadVersionByDocIDAndCounter.load", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "DocVersionMgrDB:LoadVersionByDocIDAndCounter.load", ex);
                throw ex;
            }
            return results;
        }
    }

    /**
     * Synchronous form of the lookup above. Returns null when no non-deleted version has this
     * document ID and counter.
     */
    public DocVersion loadVersionByDocIDAndCounter(
            final AppContext ctx,
            final String docID,
            final int versionCounter) throws SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        DocVersion docVersion = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(docID, Columns.DOCUMENT_ID, (short) 1);
            // Matches the counter exactly against Version_counter for the given document.
            formatter.addIntWhereField(versionCounter,
                                       Columns.VERSION,
                                       (short) 1,
                                       (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Only the first row is read; if several rows matched, the rest are ignored.
            if (rs.next()) {
                docVersion = new DocVersion();
                loadData(rs, docVersion);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionMgrDB:loadVersionByDocIDAndCounter", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "DocVersionMgrDB:loadVersionByDocIDAndCounter", ex);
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
                /* do nothing final */
            }
        }
        return docVersion;
    }

    /**
     * Flattens the per-version lists into one list. If two given versions belong to the same
     * document, that document's version IDs appear once per given version.
     */
    public List<String> loadAllVersionsStartingFromVersions(AppContext ctx, List<String> docVersions) throws SQLException {
        // -1 asks for every version, as does any amount of 0 or less, because both skip the
        // windowed count and its filter.
        return loadXLatestVersionsStartingFromVersions(ctx, docVersions, -1).values()
                .stream()
                .flatMap(l -> l.stream())
                .collect(Collectors.toList());
    }

    public Map<String, List<String>> loadXLatestVersionsStartingFromVersions(final AppContext ctx,
                                                                             final List<String> docVersions,
                                                                             final int amountOfVersions)
            throws SQLException {
        // Starting from the given versions, find their documents and then all (or the latest amountOfVersions)
        // non-deleted versions of those documents. The result maps each given version ID to the version IDs found.

        final String cte1Name = "x";
        // The CTEs are x, the given versions with their documents, and y, all versions of those
        // documents.
        final String cte2Name = "y";
        final String srcIDColumn = "src_ID";
        final String cte2MinVersionColumn = "min_version_counter";
        // Start with the cte selecting the given versions and their documents
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // The first CTE returns each given version's ID and document ID; deleted or unknown IDs
        // drop out here and so never appear as result keys.
        formatter.addResultField("ID");
        formatter.addResultField(Columns.DOCUMENT_ID);
        formatter.setView(TABLENAME);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addIdSetWhereField(docVersions, "ID");
        // The CTE renames ID to src_ID, so later steps can tell the given version apart from the
        // versions found.
        String cteQuery = "WITH " + cte1Name + "(" +
                srcIDColumn + "," +
                Columns.DOCUMENT_ID +
                ") AS(" + formatter.getStatement() + ")";
        formatter.clear();
        // Now add the second: select all versions of the matching documents, using the first select's output as filter
        formatter.addResultField(srcIDColumn);
        formatter.addResultField("ID");
        // Each row of y carries the source version, a candidate version ID and that candidate's
        // counter.
        formatter.addResultField(Columns.VERSION);

        if (amountOfVersions > 0) {
            // Adds the document's highest counter minus amountOfVersions over all rows of that
            // document. Example: counters up to 7 with amountOfVersions 2 give 5 on every row.
            formatter.addResultField("MAX(" + Columns.VERSION + ") OVER(PARTITION BY " + cte1Name + "." + Columns.DOCUMENT_ID + ") - " + amountOfVersions);
        }

        // Joining Doc_Version to x on document ID yields one row per (given version, version of
        // its document) pair.
        formatter.setView(cte1Name);
        formatter.addJoin(TABLENAME, TABLENAME, TABLENAME + "." + Columns.DOCUMENT_ID, cte1Name + "." + Columns.DOCUMENT_ID, (short) 0);
        // Deleted candidates are excluded, so only live versions are returned.
        formatter.addBooleanWhereField(false, TABLENAME + "." + "Deleted");
        // The fourth column is declared only when the windowed value was added, keeping the CTE
        // column list equal to the SELECT list.
        cteQuery += ", " + cte2Name + "(" +
                srcIDColumn + "," +
                "ID" + "," +
                Columns.VERSION + (amountOfVersions > 0 ? ("," + cte2MinVersionColumn) : "") +
                ") AS(" + formatter.getStatement() + ")";
        formatter.clear();
        // Finally, let's query the whole thing to retrieve a nice result set:
        formatter.setView(cte2Name);
        formatter.addResultField(srcIDColumn);
        formatter.addResultField("ID");
        if (amountOfVersions > 0) {
            // With a positive amount, each row's counter is compared with min_version_counter to
            // limit the versions kept per document.
            formatter.addColumnWhereField(cte2MinVersionColumn, Columns.VERSION, (short) 4, 1, (short) 0);
        }

        // The WITH clause and final SELECT are joined into one statement, so the database resolves
        // both CTEs in a single query.
        final String statement = cteQuery + formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement)) {
            Map<String, List<String>> result = new HashMap<>();
            // Rows are grouped by source ID; each list includes the source version itself when it
            // is live.
            while (rs.next()) {
                String srcID = JdbcUtility.getID(rs, srcIDColumn);
                String docVersionID = JdbcUtility.getID(rs, "ID");
                if (!result.containsKey(srcID)) {
                    result.put(srcID, new ArrayList<>());
                }

                result.get(srcID).add(docVersionID);
            }
            // An empty map results when none of the given IDs matched a live version.
            return result;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocVersionDB::loadAllVersionsStartingFromVersions", e);
            throw e;
        }
    }

    /**
     * Returns the ID of the highest-counter version in each revision of one document, skipping
     * deleted rows when finding that maximum.
     */
    public List<String> findLatestVersionOfRevisions(AppContext ctx, final String documentID) throws SQLException {
        String cte = "cte";
        String maxVersionAlias = "max_version_counter";
        // First, select the largest non-deleted version counter per doc and revision (therefore grouping)
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(Columns.DOCUMENT_ID);
        formatter.addResultField(Columns.REVISION);
        // The extra argument applies an aggregate to the counter so the grouped rows yield one
        // counter per revision, named max_version_counter by the CTE.
        formatter.addResultField(Columns.VERSION, (short) 11);
        formatter.setView(TABLENAME);
        formatter.addBooleanWhereField(false, "Deleted");
        // Restricted to one document, so the grouping splits only by revision.
        formatter.addIdWhereField(documentID, Columns.DOCUMENT_ID);
        // Filters revisions by comparison against 0 before grouping.
        formatter.addIntWhereField(0, Columns.REVISION, (short) 3, (short) -1);
        // Grouping by document and revision gives one CTE row per revision.
        formatter.addGroupByField(Columns.DOCUMENT_ID);
        formatter.addGroupByField(Columns.REVISION);
        String cteQuery = formatter.getStatement();
        formatter.clear();
        // Second, select the ID of all rows that match the above
        formatter.addResultField(TABLENAME + "." + "ID");
        formatter.setView(TABLENAME);
        // A row is returned only when document, revision and counter all match a CTE row, which
        // picks the highest counter in each revision.
        formatter.addJoin(cte, cte, (short) 0, Arrays.asList(new Pair<>(TABLENAME + "." + Columns.DOCUMENT_ID, cte + "." + Columns.DOCUMENT_ID),
                                                             new Pair<>(TABLENAME + "." + Columns.REVISION, cte + "." + Columns.REVISION),
                                                             new Pair<>(TABLENAME + "." + Columns.VERSION, cte + "." + maxVersionAlias)));
        // The CTE column list renames the aggregated counter to max_version_counter, the name the
        // join compares against.
        String query = "WITH " + cte + "(" +
                Columns.DOCUMENT_ID + "," +
                Columns.REVISION + "," +
                maxVersionAlias +
                ") AS (" + cteQuery + ") " + formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
            List<String> latestVersionList = new ArrayList<>();
            while (rs.next()) {
                // IDs come back in whatever order the database returns them; no ORDER BY is added.
                latestVersionList.add(JdbcUtility.getID(rs, "ID"));
            }

            return latestVersionList;
        } catch (SQLException e) {
            // Logged without the exception itself, then rethrown.
            _logger.log(Level.SEVERE, "DocVersionDB::findLatestVersionOfRevisions");
            throw e;
        }
    }

    /**
     * Lists the IDs of all not deleted document versions, filtered by a given docType.
     * The modify date is not considered.
     *
     * @param ctx parameter holder for the request. contains the database connection
     * @throws SQLException if the search fails
     */
    public Collection<String> listNonDeletedIDsOfDocType(
            final AppContext ctx,
            final String docTypeID,
            final boolean descending) throws SQLException {
        ArrayList<String> out = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(tableName());
        formatter.addResultField("ID");
        formatter.addBooleanWhereField(false, "Deleted");
        // DISTINCT keeps each ID once even if the generated statement could repeat rows.
        formatter.setDistinct(true);
        // The doc type filter applies only to a non-empty value in ID format; anything else lists
        // every non-deleted version.
        if (StringUtils.checkForValue(docTypeID) && IdGenerator.isIDFormat(docTypeID)) {
            formatter.addStringWhereField(docTypeID, Columns.DOCTYPE_ID);
        }
        // The last argument selects the sort direction from the descending flag.
        formatter.addOrderByField("ID",
                                  (short) -1,
                                  descending ? (short) 1 : (short) 0);

        String statementString = formatter.getStatement();
        // The statement text is used as the log message on failure, so the query can be seen in
        // the log.
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
            while (rs.next()) {
                out.add(rs.getString("ID"));
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        // Logs the count only, not the IDs.
        _logger.log(Level.INFO, "Will return " + out.size() + " ids for " + TABLENAME + ".");
        return out;
    }

    /**
     * Lists the IDs of document versions for an index rebuild, filtered by the modify date range,
     * optionally excluding deleted versions, and filtered by a given docType.
     */
    public Collection<String> listIDsForIndexRebuild(
            final AppContext ctx,
            final boolean descending,
            final long modifiedStart,
            final long modifiedEnd,
            final boolean modifiedIncludeDeleted,
            final String docTypeID) throws SQLException {

        ArrayList<String> out = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(tableName());
        formatter.addResultField("ID");
        // Long.MIN_VALUE for modifiedStart and Long.MAX_VALUE for modifiedEnd mean no bound, so
        // that side of the window adds no condition.
        if (modifiedStart != Long.MIN_VALUE) {
            formatter.addTimestampWhereField(new java.sql.Timestamp(modifiedStart),
                                             "last_modified",
                                             (short) 4);
        }
        if (modifiedEnd != Long.MAX_VALUE) {
            formatter.addTimestampWhereField(new java.sql.Timestamp(modifiedEnd),
                                             "last_modified",
                                             (short) 5);
        }
        // Deleted rows are included only when the caller asks, so removed versions can be
        // processed as well.
        if (!modifiedIncludeDeleted) {
            formatter.addBooleanWhereField(false, "Deleted");
        }
        formatter.setDistinct(true);
        // Same doc type rule as listNonDeletedIDsOfDocType: only a non-empty value in ID format
        // filters.
        if (StringUtils.checkForValue(docTypeID) && IdGenerator.isIDFormat(docTypeID)) {
            formatter.addStringWhereField(docTypeID, Columns.DOCTYPE_ID);
        }
        formatter.addOrderByField("ID",
                                  (short) -1,
                                  descending ? (short) 1 : (short) 0);

        // Ordered by ID, with the direction from the descending flag.
        String statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
            while (rs.next()) {
                out.add(rs.getString("ID"));
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        _logger.log(Level.INFO, "Will return " + out.size() + " ids for " + TABLENAME + ".");
        return out;
    }

    /**
     * Loads the IDs of all non-deleted versions sharing the document data file pointer of the passed version.
     */
    public List<String> loadVersionsWithSameFilePointer(AppContext ctx, String docVersionID) throws SQLException {
        // A self-join finds every version whose document data pointer equals that of the given
        // version.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // The alias lets the table appear twice: unaliased for the given version, as dv for the
        // matches.
        String alias = "dv";

        formatter.addResultField(String.format("%s.%s", alias, "ID"));
        formatter.setView(TABLENAME);

        // The join compares Doc_Data_FP_ID on both sides, so versions sharing the same stored file
        // are paired.
        formatter.addJoin(TABLENAME,
                          alias,
                          String.format("%s.%s", TABLENAME, Columns.DOCUMENT_DATA_REMOTE_ID),
                          String.format("%s.%s", alias, Columns.DOCUMENT_DATA_REMOTE_ID),
                          (short) 0);

        // The unaliased side is fixed to the given version; each dv row is a candidate.
        formatter.addIdWhereField(docVersionID, String.format("%s.%s", TABLENAME, "ID"));

        // Both sides must be live, so a deleted input yields an empty list and deleted matches are
        // skipped. The given version matches itself, so it appears in the result when live.
        formatter.addBooleanWhereField(false, String.format("%s.%s", TABLENAME, "Deleted"));
        formatter.addBooleanWhereField(false, String.format("%s.%s", alias, "Deleted"));

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            List<String> result = new ArrayList<>();
            while (rs.next()) {
                // The first column is dv.ID; it is read by index because the qualified name is not
                // a plain column label.
                result.add(JdbcUtility.getString(rs, 1));
            }
            // Statement and result set close with the try; an SQLException propagates without
            // logging.
            return result;
        }
    }

    /**
     * Drops the cached next counter for a document, so the next insert reseeds it from the
     * inserted version's own counter.
     */
    protected void invalidateVersionCacheForDocumentID(String documentID) {
        docVersionCounterCache.invalidate(documentID);
    }
}
