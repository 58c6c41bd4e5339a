/*
 * Reads document data through SQL built on the context's SqlSelectFormatter and run on the
 * context's connection, turning rows into ID lists, Document objects, checkout views, file names
 * or maps of version IDs. Every method here that builds its own SQL clears that shared formatter
 * first, so a statement must be taken from it as text before the formatter is reused on the same
 * context. Methods that fill a caller-supplied Vector empty it only after their query has
 * executed. The three checkout listings differ only in their conditions and ordering and share one
 * builder that folds consecutive rows of a document version into a single view carrying all its
 * projects. The cleanup helpers pick out deleted documents older than an age cutoff.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state beyond the logger and a JdbcUtility instance; the generic cleanup and
 * initializedAgeTimeStamp used by the cleanup methods come from BaseMgr.
 */
public class DocumentMgrDB extends BaseMgr {
    private static final Logger log = LogMgr.getLogger(DocumentMgrDB.class);
    JdbcUtility jdbcUtil = new JdbcUtility();

    /////////////////////////////////////////////////////////////////////////////////////
    // Retrieve list of Document IDs (for been used to retrieve Full Document with their versions ) by Document Name
    ////////////////////////////////////////////////////////////////////////////////////
    public void getDocumentIdsListByName(AppContext ctx, String docName, Vector<String> list) throws SQLException, Exception {
        // Fills list with the distinct IDs of undeleted Documents rows whose DocName meets the
        // string condition built from docName. statementString starts empty so the log call below
        // has text even if building the statement fails.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");
            formatter.setDistinct(true);
            formatter.addStringWhereField(docName, "DocName", (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The caller's list is emptied here, after executeQuery succeeded, so a failed query
            // leaves its previous entries in place.
            list.removeAllElements();
            while (rs.next()) {
                list.addElement(JdbcUtility.getID(rs, "ID"));
            }
        } catch (SQLException ex) {
            // The statement text is logged with the exception and the same exception is rethrown,
            // so callers see the original failure.
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "getDocumentIdsListByName", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "getDocumentIdsListByName", statementString, ex);
            throw ex;
        } finally {
            // Close errors are swallowed so they cannot replace an exception already propagating
            // or discard a list already filled.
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
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Retrieve list of Document IDs ( for been used to retrieve Full Document with their versions )
    // that the current user has checkout
    ////////////////////////////////////////////////////////////////////////////////////
    public void getMyCheckoutsIdList(AppContext ctx, String userId, Vector<String> list) throws SQLException, Exception {
        // Same flow as the name lookup, but the condition is on Checked_Owner_Id, giving the IDs
        // of undeleted documents checked out to userId.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");
            formatter.setDistinct(true);
            formatter.addStringWhereField(userId, "Checked_Owner_Id", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            list.removeAllElements();
            while (rs.next()) {
                list.addElement(JdbcUtility.getID(rs, "ID"));
            }
        } catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "getMyCheckoutsIdList", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "getMyCheckoutsIdList", statementString, ex);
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
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Retrieve list of checked out Document Versions
    // that the current user has checkout
    ////////////////////////////////////////////////////////////////////////////////////
    public void getMyCheckoutsDocList(AppContext ctx, String userId, Vector<DocVersionCheckoutView> list) throws SQLException, Exception {

        // Builds the owner's checkout query on the CheckedOutDocumentsQ view and hands the text to
        // buildCheckoutsDocList, which replaces the contents of list.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("CheckedOutDocumentsQ");
        formatter.addStringWhereField(userId, "D_Checked_Owner_Id", (short) 1, (short) -1);
        // The builder merges only adjacent rows that share a version ID, so this ordering decides
        // which rows end up in the same view.
        formatter.addOrderByField("D_DocName");
        formatter.addOrderByField("P_ProjectName");

        String statementString = formatter.getStatement();

        buildCheckoutsDocList(ctx, list, statementString);
    }

    /**
     * @param ctx        DB Context
     * @param userId     current UserID
     * @param projectId  ProjectID required
     * @param list        Returned list of DocVersionCheckoutView
     * @throws SQLException
     * @throws Exception
     */
    public void getUserCheckoutsDocListInProject(AppContext ctx, String userId, String projectId,
                                                 Vector<DocVersionCheckoutView> list) throws SQLException, Exception {

        // Runs the same owner query as getMyCheckoutsDocList; projectId plays no part in the SQL.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("CheckedOutDocumentsQ");
        formatter.addStringWhereField(userId, "D_Checked_Owner_Id", (short) 1, (short) -1);
        formatter.addOrderByField("D_DocName");
        formatter.addOrderByField("P_ProjectName");

        String statementString = formatter.getStatement();

        buildCheckoutsDocList(ctx, list, statementString);
        // Filtering happens in memory after grouping, so a view that is kept still carries every
        // project of its version, not only projectId.
        filterCheckedOutDocVersionsByProjectID(list, projectId);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Retrieve list of checked out Document Versions
    // that have been checked out by any user
    ////////////////////////////////////////////////////////////////////////////////////
    public void getCheckoutsDocList(AppContext ctx, Vector<DocVersionCheckoutView> list, Vector<Criteria> filterList) throws SQLException, Exception {

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("CheckedOutDocumentsQ");
        // With no owner condition this covers every user's checkouts, ordered first by the
        // checking-out user's last name.
        formatter.addOrderByField("U_LastName");
        formatter.addOrderByField("D_DocName");
        formatter.addOrderByField("P_ProjectName");

        // Criteria become WHERE conditions only when present; a null or empty filterList lists all
        // checkouts.
        if (filterList != null && filterList.size() > 0) {
            Filter filter = new Filter();
            filter.buildWhereClause(formatter, filterList);
        }
        String statementString = formatter.getStatement();

        buildCheckoutsDocList(ctx, list, statementString);
    }

    /**
     * @param ctx              DB Context
     * @param list            Returned list of DocVersionCheckoutView
     * @param statementString  Passed in Query String for running to retrieve list info
     * @throws SQLException
     * @throws Exception
     */
    private void buildCheckoutsDocList(AppContext ctx, Vector<DocVersionCheckoutView> list, String statementString) throws SQLException, Exception {

        // Both resources are closed automatically on exit, including when an exception is rethrown
        // below.
        try (Statement s = ctx.getConnection().createStatement();ResultSet rs = s.executeQuery(statementString)) {

            list.removeAllElements();

            // doc, docVersion, checkoutDocView, checkoutUser and project are reused holders for
            // the group being built, and projectList gathers that group's projects.
            DocumentDB docDB = new DocumentDB();
            UserDB    userDB = new UserDB();
            Document  doc  = null;
            DocVersion docVersion = null;
            DocVersionCheckoutView checkoutDocView = null;
            User checkoutUser = null;
            User delegateUser = null;
            Project   project = null;

            // savedDocVersionID holds the version ID of the open group; a row with a different
            // V_Id closes that group.
            String savedDocVersionID = "";
            String docVersionID = "";
            int rowCount = 0;

            Vector<Project> projectList = new Vector<>();

            // Rows of the same document version differ only by project; collect those projects together
            while (rs.next()) {
                rowCount++;
                docVersionID = JdbcUtility.getID(rs, "V_Id");
                // The first row creates the holders and opens the first group.
                if (rowCount == 1) {
                    doc = new Document();
                    docVersion = new DocVersion();
                    checkoutDocView = new DocVersionCheckoutView();
                    checkoutUser = new User();
                    project = new Project();
                    savedDocVersionID = docVersionID;
                    // The user, delegate, version and first project are read only when the
                    // document part of the row loads.
                    if (docDB.loadDataFromView(rs, doc)) {
                        doc.successfulUpdate();

                        userDB.loadDataFromView(rs, checkoutUser);

                        // A delegate is read from the DEL_-prefixed columns only when DEL_Id has
                        // ID format.
                        if(IdGenerator.isIDFormat(JdbcUtility.getID(rs, "DEL_Id"))) {
                            delegateUser = userDB.loadSimpleUserInfo(rs, "DEL_");
                        } else {
                            delegateUser = null;
                        }
                        checkoutUser.successfulUpdate();

                        // The version takes its document ID from the loaded document and its own
                        // ID from V_Id.
                        docVersion.setDocumentID(doc.getObjectID());
                        docVersion.setObjectID(docVersionID);
                        docVersion.setDocTypeID(JdbcUtility.getID(rs, "V_Doc_Type_Id"));
                        docVersion.successfulUpdate();

                        project.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
                        project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                        // A clone goes into projectList because project is overwritten for every
                        // later row.
                        projectList.addElement(project.clone(project));
                    }
                    continue;
                }
                // Same version as the open group, compared ignoring case, so the row only adds its
                // project. Example: rows V1/P1, V1/P2, V2/P3 give V1 with [P1, P2] through this
                // branch, and V2 opens on the third row.
                if (savedDocVersionID.equalsIgnoreCase(docVersionID)) {
                    project.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
                    project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    projectList.addElement(project.clone(project));
                    continue;
                }
                // A new version ID ends the open group: clones of the holders go into the view and
                // a clone of the view goes into list, because every holder is cleared and refilled
                // just below.
                checkoutDocView.setCheckedOwner(checkoutUser.clone());
                if(delegateUser != null) {
                    checkoutDocView.setDelegateUser(delegateUser.clone());
                }
                checkoutDocView.setDoc(doc.clone());
                checkoutDocView.setDocVersion(docVersion.clone(docVersion));

                // projectList is copied because it is emptied right after; its elements are
                // already clones, so they are independent of the project holder.
                Vector<Project> cloneList =  (Vector<Project>) projectList.clone();
                checkoutDocView.setProjectList(cloneList);
                list.addElement(checkoutDocView.clone(checkoutDocView));

                // The new version ID becomes the open group before the holders are emptied and
                // refilled from this row.
                savedDocVersionID = docVersionID;
                projectList.removeAllElements();

                doc.clear();
                checkoutUser.clear();
                docVersion.clear();
                checkoutDocView.clear();

                if (docDB.loadDataFromView(rs, doc)) {
                    doc.successfulUpdate();

                    userDB.loadDataFromView(rs, checkoutUser);

                    // Resetting delegateUser when DEL_Id lacks ID format keeps the previous
                    // group's delegate from being attached to this one.
                    if(IdGenerator.isIDFormat(JdbcUtility.getID(rs, "DEL_Id"))) {
                        delegateUser = userDB.loadSimpleUserInfo(rs, "DEL_");
                    } else {
                        delegateUser = null;
                    }
                    checkoutUser.successfulUpdate();

                    docVersion.setDocumentID(doc.getObjectID());
                    docVersion.setObjectID(docVersionID);
                    docVersion.setDocTypeID(JdbcUtility.getID(rs, "V_Doc_Type_Id"));
                    docVersion.successfulUpdate();

                    project.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
                    project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    projectList.addElement(project.clone(project));
                }
            }

            // Get the last DocVersionCheckoutView product
            if(rowCount > 0) {
                // The final group has no following row to close it, so it is emitted here; the
                // rowCount check keeps an empty result from touching the holders, which stay null
                // until a first row is read.
                checkoutDocView.setCheckedOwner(checkoutUser.clone());
                if(delegateUser != null) {
                    checkoutDocView.setDelegateUser(delegateUser.clone());
                }
                checkoutDocView.setDoc(doc.clone());
                checkoutDocView.setDocVersion(docVersion.clone(docVersion));

                Vector<Project> cloneList =  (Vector<Project>) projectList.clone();
                checkoutDocView.setProjectList(cloneList);
                // No clone is needed here because the holders are not reused after this point.
                list.addElement(checkoutDocView);
            }
        } catch (SQLException ex) {
            // The log tag names getCheckoutsDocList for every caller of this builder; the
            // exception is rethrown unchanged.
            log.log(Level.SEVERE, "DocumentMgrDB:getCheckoutsDocList", ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "DocumentMgrDB:getCheckoutsDocList", ex);
            throw ex;
        }
    }

    /**
     *  Filter out DocVersionCheckoutView objects whose projects do not include the passed in projectID
     **/
    private void filterCheckedOutDocVersionsByProjectID(Vector<DocVersionCheckoutView> docVerCheckouts, String projectID) {
        // A null or empty vector is left as it is.
        if (!VectorUtils.isEmptyOrNull(docVerCheckouts)) {
            // Iteration runs over a shallow copy so that removing from docVerCheckouts does not
            // disturb the iterator; the views themselves are shared by both vectors.
            Vector<DocVersionCheckoutView> dummyList = (Vector<DocVersionCheckoutView>)docVerCheckouts.clone();
            Iterator<DocVersionCheckoutView> docCheckoutsIterator = dummyList.iterator();
            DocVersionCheckoutView curDocCheckOut = null;
            while (docCheckoutsIterator.hasNext()) {
                curDocCheckOut = docCheckoutsIterator.next();
                Vector<Project> curDocCheckoutProjects = curDocCheckOut.getProjectList();
                // A view whose project list, or list of project IDs, is null or empty is kept
                // rather than removed.
                if (!VectorUtils.isEmptyOrNull(curDocCheckoutProjects)) {
                    Vector<String> projectIDs =  Project.getProjectIDs(curDocCheckoutProjects);
                    // Vector.contains compares with String.equals, so project matching is
                    // case-sensitive, unlike the case-insensitive version grouping in
                    // buildCheckoutsDocList.
                    if (!VectorUtils.isEmptyOrNull(projectIDs)) {
                        // Filter out current object if the passed in projectID is not found in its project ids' array
                        if (!projectIDs.contains(projectID)) {
                            docVerCheckouts.remove(curDocCheckOut);
                        }
                    }
                }
            }
        }
    }

    /**
     * loadListByIds
     *
     * @param   ctx          DB Context
     * @param   documentIds  Vector of IDs
     * @param   docList      Vector to receive Document objects
     */
    public void loadListByIds(AppContext ctx, Vector<String> documentIds, Vector<Document> docList) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        // Null or empty documentIds returns without touching docList, so the caller's earlier
        // contents remain.
        if (VectorUtils.isEmptyOrNull(documentIds)) {
            return;
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");
            // All IDs go into one set condition; IDs with no undeleted row are simply absent, and
            // no ordering is added, so docList follows the database's row order rather than that
            // of documentIds.
            formatter.addIdSetWhereField(documentIds, "ID");
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            docList.removeAllElements();
            DocumentDB docDB = new DocumentDB();

            Document doc = null;
            while (rs.next()) {
                doc = new Document();
                // loadData fills a fresh Document per row, so each entry in docList is a separate
                // object.
                docDB.loadData(rs, doc);
                doc.successfulUpdate();
                docList.addElement(doc);
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(DocumentMgrDB.class).logp(Level.SEVERE, null, "loadListByIds", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger(DocumentMgrDB.class).logp(Level.SEVERE, null, "loadListByIds", statementString, ex);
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
    }

    /**
     * countDocumentByDocType
     *
     * @param   ctx     DB Context
     * @param   docTypeID  id pointer to a document type
     * @return count of documents using the document type
     * @throws SQLException
     * @throws Exception
     */
    public long countDocumentByDocType(AppContext ctx, String docTypeID) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        // totalDocs stays 0 when the query returns no row.
        long totalDocs = 0;

        try {
            // Query for document version associated with the document type
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            // The inner query lists each document ID that has an undeleted version uploaded with
            // docTypeID.
            formatterSelect.clear();

            formatterSelect.setView("Doc_Version");
            formatterSelect.setDistinct(true);
            formatterSelect.addResultField("Doc_Id");
            // do we need the get documents that are checked out=true and locked to doc type?
            formatterSelect.addIdWhereField(docTypeID, "upload_doc_type_id", (short) 1);
            formatterSelect.addBooleanWhereField(false, "Deleted");
            // The inner statement is captured as text before the next formatter is cleared, so it
            // survives even if the context hands back the same formatter instance.
            String subStatementString = formatterSelect.getStatement();

            // Once versions have been accessed from Doc_Version with the specified docTypeID, query for associated document count
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");
            formatter.addResultField("ID", (short) 9);
            // The subquery text is embedded as the condition on ID, restricted to undeleted
            // documents.
            formatter.addStringWhereField(subStatementString, "ID", (short) 9, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // just the first row
            if (rs.next()) {
                // The first column of the first row is read as an int and widened to the long
                // result.
                totalDocs = JdbcUtility.getInt(rs, 1);
            }

        } catch (SQLException ex) {
            LogMgr.getLogger(DocumentMgrDB.class).log(Level.SEVERE, "countDocumentByDocType", ex);
            throw ex;
        } catch (RuntimeException ex) {
            // Unchecked exceptions are logged and rethrown as well.
            LogMgr.getLogger(DocumentMgrDB.class).log(Level.SEVERE, "countDocumentByDocType", ex);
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
        return totalDocs;
    }


    /**
     * loadListByDocType
     *
     * @param   ctx     DB Context
     * @param   docList Vector to receive Document objects
     * @param   docTypeID  id pointer to a document type
     * @throws SQLException
     * @throws Exception
     */
    public void loadListByDocType(AppContext ctx, String docTypeID, Vector<Document> docList) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {

            // Query for Doc IDs associated with the doc version associated with the document type
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            // Same two-step query as countDocumentByDocType, but the outer statement returns whole
            // Documents rows, each loaded into its own Document.
            formatterSelect.clear();

            formatterSelect.setView("Doc_Version");
            formatterSelect.setDistinct(true);
            formatterSelect.addResultField("Doc_Id");
            // do we need the get documents that are checked out=true and locked to doc type?
            formatterSelect.addIdWhereField(docTypeID, "upload_doc_type_id", (short) 1);
            formatterSelect.addBooleanWhereField(false, "Deleted");
            String subStatementString = formatterSelect.getStatement();

            // Once versions have been accessed from Doc_Version with the specified docTypeID, query for associated documents
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");
            formatter.addStringWhereField(subStatementString, "ID", (short) 9, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // docList is emptied only after the query has run.
            docList.removeAllElements();


            DocumentDB docDB = new DocumentDB();

            Document doc = null;
            while (rs.next()) {
                doc = new Document();
                docDB.loadData(rs, doc);
                doc.successfulUpdate();
                docList.addElement(doc);
            }
        } catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "loadListByDocType", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "loadListByDocType", statementString, ex);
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
    }

    /**
     * Read the document table looking for all rows that have a matching id value
     *
     * @param ctx      context to user
     * @param idFilter SQL safe ids
     * @return distinct but not null or 0 length strings for all matching rows
     * @throws SQLException with message from a database error
     **/
    public static Set<String> filesInUse(AppContext ctx, String idFilter) throws SQLException {
        // A TreeSet keeps the names sorted and drops duplicates, so several rows sharing one
        // Thumbnail_Url yield one entry.
        TreeSet<String> out = new TreeSet<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Thumbnail_Url");
        formatter.setView("Documents");
        // idFilter is placed into the ID condition as given; there is no Deleted condition, so
        // rows flagged Deleted also contribute.
        formatter.addStringWhereField(idFilter, "ID", (short) 10, (short) -1);
        String statementString = formatter.getStatement();

        Statement s = null;
        ResultSet rs = null;
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // execute the statement
            while (rs.next()) {
                String line = rs.getString(1);
                // Null and empty values are skipped; an empty result gives an empty set, never
                // null.
                if(line == null || line.length() == 0) continue;
                out.add(line);
            }
        }catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "filesInUse", statementString, ex);
            throw ex;
        }catch (RuntimeException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocumentMgrDB", "filesInUse", statementString, ex);
            throw ex;
        } finally {
            // close
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) { }
            // rs and s are closed in separate try blocks, so a failure closing the result set does
            // not stop the statement from closing.
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {}
        }
        return out;
    }

    /**
     * Remove infrequently accessed database elements
     *
     * @param ctx        context to use
     * @param age        number of days before an item becomes unused
     * @param running    controls the continued processing
     * @throws SQLException its not working
     * @throws Exception    its not working
     **/
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // Discussion threads are cleaned first, then the inherited cleanup runs on the Documents
        // view with a DocumentDB; both passes get the same age and running flag.
        DiscussionThreadMgrDB.cleanup(ctx, age, running);
        cleanup(ctx, age, running, "Documents", new DocumentDB());
    }


    /**
     * Return IDs in document table that file center cleanup method will remove.
     *
     * @param ctx        context to use
     * @param age        number of days to keep document
     * @return vector of object id strings that cleanup will remove
     * @throws SQLException on database error
     **/
    public Vector<String> getDocumentIDsThatCleanupRemoves(AppContext ctx, int age) throws SQLException {

        Vector<String> resultList = new Vector<>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        // The cutoff comes from the inherited initializedAgeTimeStamp and is computed once, before
        // the query is built.
        Timestamp oldTS = initializedAgeTimeStamp(age);

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Documents");

            formatter.addResultField("ID");
            // Rows must be flagged Deleted and pass the last_modified test against the cutoff.
            formatter.addBooleanWhereField(true, "Deleted");
            formatter.addTimestampWhereField(oldTS, "last_modified", (short) 5);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                String id = JdbcUtility.getID(rs, "ID");
                // IDs that fail StringUtils.checkForValue are left out.
                if (StringUtils.checkForValue(id)) {
                    resultList.add(id);
                }
            }

        } catch (SQLException ex) {
            // Only SQLException is caught; it is logged with the statement text as message and
            // rethrown.
            log.log(Level.SEVERE, statementString, ex);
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
        return resultList;
    }

    // Get all Doc_Version records (and documentID) for document that will be deleted
    public HashMap<String, Vector<String>> getDocVersionIDsOfDocumentsThatCleanupRemoves(AppContext ctx, int age, String docTypeID) throws SQLException {

        // Maps each document ID to the IDs of its versions, for deleted documents past the age
        // cutoff.
        HashMap<String, Vector<String>> resultList = new HashMap<String, Vector<String>>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            // Column names are table-qualified because both Doc_Version and Documents are in the
            // statement after the join.
            String docVersionTableAliasPrefix = "Doc_Version.";
            formatter.setView("Doc_Version");

            formatter.addResultField(docVersionTableAliasPrefix + "ID");
            formatter.addResultField(docVersionTableAliasPrefix + "Doc_Id");

            String docTableAlias = "Documents";
            String docTableAliasPrefix = docTableAlias + ".";

            // Each version row is joined to its document through Doc_Version.Doc_Id =
            // Documents.ID, so the Deleted and last_modified tests below apply to the document,
            // not the version.
            formatter.addJoin(docTableAlias, docTableAlias, docVersionTableAliasPrefix + "Doc_Id", docTableAliasPrefix + "ID", (short) 1);

            formatter.addBooleanWhereField(true, docTableAliasPrefix + "Deleted");
            Timestamp oldTS = initializedAgeTimeStamp(age);
            formatter.addTimestampWhereField(oldTS, docTableAliasPrefix + "last_modified", (short) 5);

            // docTypeID is optional: when it fails checkForValue, versions of every upload type
            // are included.
            if (StringUtils.checkForValue(docTypeID)) {
                formatter.addIdWhereField(docTypeID, docVersionTableAliasPrefix + "upload_doc_type_id", (short) 1);
            }

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            Vector<String> curDocumentListOfVersionIDs = null;
            while (rs.next()) {
                // Result columns are read by their unqualified names ID and Doc_Id.
                String docVersionID = JdbcUtility.getID(rs, "ID");
                String documentID = JdbcUtility.getID(rs, "Doc_Id");
                if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(documentID)) {
                    // Rows are grouped by document, and rows missing either ID are skipped.
                    // Example: rows (V1, D1), (V2, D1), (V3, D2) give {D1: [V1, V2], D2: [V3]};
                    // the map's key order is unspecified.
                    curDocumentListOfVersionIDs = resultList.get(documentID);
                    if (curDocumentListOfVersionIDs == null) {
                        curDocumentListOfVersionIDs = new Vector<>();
                        resultList.put(documentID, curDocumentListOfVersionIDs);
                    }
                    curDocumentListOfVersionIDs.add(docVersionID);
                }
            } // Query result loop

        } catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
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
        return resultList;
    }

    /** The document with the given ID, or null when none is stored under it. */
    public static Document getDocumentByID(AppContext ctx, String documentID) throws SQLException {
        // A fresh Document is filled by DocumentDB.load and returned only when load reports
        // success; otherwise null is returned.
        Document document = new Document();
        return new DocumentDB().load(ctx, documentID, document) ? document : null;
    }

    // Determine the latest versions for each revision of the document.
    public List<DocVersion> getLatestVersionForRevisionsOfDocument(AppContext ctx, String documentID) throws SQLException {
        // Loads every version of documentID, then keeps the highest version counter per revision;
        // an empty version list gives an empty result.
        DocumentDB docDB = new DocumentDB();

        // all document versions for the given document
        List<DocVersion> latestVersionOfRevisions = new ArrayList<DocVersion>();
        Vector<DocVersion> versionList = new Vector<DocVersion>();

        // Load all doc versions for the given document
        docDB.loadVersionsList(ctx, documentID, versionList);

        // 1. Get latest versions for each revision
        Map<Integer, Integer> revisionVersion = new HashMap<Integer, Integer>();
        // A single pass over the versions builds a map from revision number to the largest version
        // counter seen for it.
        for (DocVersion otherDocVersion : versionList) {
            int rev = otherDocVersion.getRevision();
            int ver = otherDocVersion.getVersionCounter();

            boolean isNewerVersionOfRevision = false;
            // A revision seen for the first time records its counter; later versions replace it
            // only when strictly greater, so ties keep the first value.
            if (revisionVersion.containsKey(rev)) {
                if (revisionVersion.get(rev) < ver) {
                    isNewerVersionOfRevision = true;
                }
            } else {
                isNewerVersionOfRevision = true;
            }

            if (isNewerVersionOfRevision) {
                revisionVersion.put(rev, ver);
            }
        }

        // The maxima are collected into a set of counters; the revision keys are not carried
        // further.
        Set<Integer> latestVersionsForRevision = new HashSet<Integer>();
        for (Map.Entry<Integer, Integer> entry : revisionVersion.entrySet()) {
            latestVersionsForRevision.add(entry.getValue());
        }

        // 2a. Only add the latest revision version to the return list
        for (DocVersion otherDocVersion : versionList) {
            // Each version whose counter is among those maxima is kept, in loadVersionsList order.
            // Example: revision 1 with counters 1, 2 and revision 2 with counters 3, 4 give maxima
            // {2, 4}, so the versions with counters 2 and 4 are returned.
            int ver = otherDocVersion.getVersionCounter();
            if (latestVersionsForRevision.contains(ver)) {
                latestVersionOfRevisions.add(otherDocVersion);
            }
        }
        // 2b. Return the preformed list
        return latestVersionOfRevisions;
    }

}
