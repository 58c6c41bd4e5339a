/*
 * Maps task-to-document-version links between ProjectWcTaskDoc objects and database rows. loadData
 * and setupData handle this table's own columns on top of BaseObjectDB's, while loadDataFromView
 * fills an object from the prefixed view columns instead, including the task name. The private
 * find runs a parameterized SELECT and passes each row through loadData; load and
 * findDocsFromProjectTask are built on it, and checkIfDocVersionUsed runs its own IN query. Soft
 * deletion, hard destroy and age-based cleanup hand this table's name to base-class and BaseMgr
 * helpers.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists the links of project tasks to document versions (ProjectWcTaskDoc) in
 * Project_WCTask_Documents; loadDataFromView reads the PTDV_ columns of the task document views.
 */
public class ProjectWcTaskDocDB extends BaseObjectDB<ProjectWcTaskDoc> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskDocDB.class);

    public static final String TABLENAME = "Project_WCTask_Documents";

    public static class Columns {
        public static final String PROJECT_ID = "Project_Id";
        public static final String TASK_ID = "task_Id";
        public static final String VERSION_ID = "doc_version_ID";
    }

    public static class ViewColumns {
        public static final String ID = "PTDV_ID";
        public static final String DELETED = "PTDV_deleted";
        public static final String LAST_MODIFIED = "PTDV_Last_Modified";
        public static final String PROJECT_ID = "PTDV_Project_ID";
        public static final String TASK_ID = "PTDV_Task_ID";
        public static final String VERSION_ID = "PTDV_doc_version_ID";
        public static final String TASK_NAME = "PTDV_Task_Name";
    }

    public ProjectWcTaskDocDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ProjectWcTaskDoc makeItem() {
        return new ProjectWcTaskDoc();
    }

    @Override
    protected boolean loadData(ResultSet rs, ProjectWcTaskDoc doc) throws SQLException {
        // The link columns are read only when the base columns loaded successfully; otherwise doc
        // is left as the base call left it and false is returned.
        boolean retval = super.loadData(rs, doc);
        if (retval) {
            doc.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
            doc.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
            doc.setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
            // Comes after the setters because each of them sets _Modified.
            doc.successfulUpdate();
        }
        return retval;
    }

    /**
     * Does not call super.loadData, since the view exposes the base fields under PTDV_ names, so
     * ID, deleted flag and timestamp are set here by hand.
     */
    public boolean loadDataFromView(ResultSet rs, ProjectWcTaskDoc doc) throws SQLException {
        String id = JdbcUtility.getID(rs, ViewColumns.ID);
        doc.setObjectID(id);
        doc.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        doc.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
        doc.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
        doc.setTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
        doc.setVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
        doc.setTaskName(JdbcUtility.getString(rs, ViewColumns.TASK_NAME));
        // The fields are filled even when the ID is missing, but a null or empty ID returns false,
        // so the row is not treated as a valid link.
        return null != id && 0 != id.length();
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ProjectWcTaskDoc doc) {
        // DELETED is the inherited column name, so the table's deleted flag is written together
        // with the three ID columns.
        formatter.addBooleanField(DELETED, doc.isDeleted());
        formatter.addIdField(Columns.PROJECT_ID, doc.getProjectID());
        formatter.addIdField(Columns.TASK_ID, doc.getTaskID());
        formatter.addIdField(Columns.VERSION_ID, doc.getVersionID());
    }

    private List<ProjectWcTaskDoc> find(AppContext ctx, String where, Object... values) throws SQLException {
        List<ProjectWcTaskDoc> docs = new ArrayList<>();
        // Only column text is concatenated into the SQL; callers supply every value as a ?
        // parameter bound below. The ORDER BY gives a stable row order that load relies on.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE " + where + " ORDER BY " + ID;
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            // JDBC parameters are 1-based, so values[0] binds to the first ?.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ProjectWcTaskDoc doc = new ProjectWcTaskDoc();
                    // Rows whose loadData returns false are skipped instead of being added
                    // half-filled.
                    if (loadData(rs, doc))
                        docs.add(doc);
                }
            }
        }
        catch (SQLException ex) {
            // Logs the failing SQL and rethrows, so callers still receive the exception.
            _logger.logp(Level.SEVERE, "ProjectWcTaskDocDB", "find", sql, ex);
            throw ex;
        }
        return docs;
    }

    /**
     * Loads the non-deleted link of the task to the version into doc. False when there is none.
     */
    public boolean load(AppContext ctx, String projectID, String taskID, String versionID, ProjectWcTaskDoc doc)
            throws SQLException {
        // Cleared first so that a false return leaves doc empty instead of holding a previous
        // link.
        doc.clear();
        List<ProjectWcTaskDoc> docs = find(ctx, Columns.PROJECT_ID + " = ? AND " + Columns.TASK_ID + " = ? AND "
                + Columns.VERSION_ID + " = ? AND " + DELETED + " = ?", projectID, taskID, versionID, false);
        if (docs.isEmpty())
            return false;
        // If several non-deleted rows match, the one with the lowest ID wins because find orders
        // by ID.
        ProjectWcTaskDoc found = docs.get(0);
        doc.setObjectID(found.getObjectID());
        // The deleted flag is not copied; clear reset it and the query matched only non-deleted
        // rows.
        doc.setModTimeStamp(found.getModTimeStamp());
        doc.setProjectID(found.getProjectID());
        doc.setTaskID(found.getTaskID());
        doc.setVersionID(found.getVersionID());
        doc.successfulUpdate();
        return true;
    }

    /**
     * The task's document links; without the deleted ones when excludeDeleted.
     */
    public Vector<ProjectWcTaskDoc> findDocsFromProjectTask(AppContext ctx, String taskID, boolean excludeDeleted)
            throws SQLException {
        // With excludeDeleted true a deleted = false condition is added; otherwise deleted links
        // are returned too.
        if (excludeDeleted)
            return new Vector<>(find(ctx, Columns.TASK_ID + " = ? AND " + DELETED + " = ?", taskID, false));
        return new Vector<>(find(ctx, Columns.TASK_ID + " = ?", taskID));
    }

    /**
     * Those of the versions that a non-deleted task link uses.
     */
    public List<String> checkIfDocVersionUsed(AppContext ctx, List<String> docVersions) throws SQLException {
        List<String> result = new ArrayList<>();
        // Returning early avoids building an empty IN () list, which would be invalid SQL.
        if (docVersions.isEmpty())
            return result;
        // One placeholder per version, for example three versions give IN (?, ?, ?) with the
        // deleted flag as parameter 4.
        String sql = "SELECT DISTINCT " + Columns.VERSION_ID + " FROM " + TABLENAME + " WHERE " + Columns.VERSION_ID
                + " IN (" + String.join(", ", Collections.nCopies(docVersions.size(), "?")) + ") AND " + DELETED + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            int i = 1;
            for (String id : docVersions)
                ps.setString(i++, id);
            // After the loop i equals the list size plus one, the position of the deleted
            // placeholder.
            ps.setBoolean(i, false);
            try (ResultSet rs = ps.executeQuery()) {
                // DISTINCT means each used version is returned once, no matter how many tasks link
                // to it.
                while (rs.next())
                    result.add(JdbcUtility.getID(rs, Columns.VERSION_ID));
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDocDB", "checkIfDocVersionUsed", sql, ex);
            throw ex;
        }
        return result;
    }

    /**
     * Flags the task's link to the version deleted.
     */
    public void markAsDeleted(AppContext ctx, String projectID, String taskID, String versionID)
            throws SQLException, Exception {
        Map<String, String> key = new HashMap<>();
        key.put(Columns.PROJECT_ID, projectID);
        key.put(Columns.TASK_ID, taskID);
        key.put(Columns.VERSION_ID, versionID);
        // The three columns together identify the link, so only that project, task and version
        // combination is flagged.
        markAsDeletedByForeignKey(ctx, key, TABLENAME, null, false);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        destroy(ctx, Id, TABLENAME);
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // A fresh instance is passed so BaseMgr can work on this table through its overrides.
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectWcTaskDocDB());
    }
}
