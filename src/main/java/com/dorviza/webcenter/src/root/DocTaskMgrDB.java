package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds and saves the view-generation tasks of document versions (DocTask, table Doc_Tasks).
 * Status IDs: 00001_0000000002 waiting, 00001_0000000003 success, 00001_0000000004 success with
 * warnings, 00001_0000000005 failed.
 */
public class DocTaskMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(DocTaskMgrDB.class);

    /** The message of a task whose view files were copied rather than generated. */
    public static final String VIEW_FILES_COPIED_SUCCESSFULLY = "View files copied successfully";

    private static final String SUCCESS_STATUS_ID = "00001_0000000003";
    private static final String WARNING_STATUS_ID = "00001_0000000004";

    public DocTaskMgrDB() {
    }

    private static List<DocTask> load(AppContext ctx, String sql, int maxRows, Object... values) throws SQLException {
        List<DocTask> tasks = new ArrayList<>();
        DocTaskDB docTaskDB = new DocTaskDB();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            if (maxRows > 0)
                ps.setMaxRows(maxRows);
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DocTask task = new DocTask();
                    if (docTaskDB.loadData(rs, task)) {
                        task.successfulUpdate();
                        tasks.add(task);
                    }
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "DocTaskMgrDB", "load", sql, ex);
            throw ex;
        }
        return tasks;
    }

    private static String inList(int count) {
        return "(" + String.join(", ", Collections.nCopies(count, "?")) + ")";
    }

    /**
     * The version's non-deleted doc task, the most recently started one when there are several,
     * or null.
     */
    public DocTask findByDocVersionID(AppContext ctx, String docVersionID) throws SQLException {
        List<DocTask> tasks = load(ctx, "SELECT * FROM " + DocTaskDB.TABLENAME + " WHERE "
                + DocTaskDB.Columns.DOC_VERSION_ID + " = ? AND " + BaseObjectDB.DELETED + " = ? ORDER BY "
                + DocTaskDB.Columns.STARTED_DATE + " DESC, " + BaseObjectDB.ID + " DESC", 1, docVersionID, false);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Same as findByDocVersionID: the task whose status tells whether the version's view exists.
     */
    public DocTask loadStatusByDocVersionID(AppContext ctx, String docVersionID) throws SQLException {
        return findByDocVersionID(ctx, docVersionID);
    }

    /**
     * The doc tasks of the versions by version ID, as findByDocVersionID gives them; versions
     * without one are left out.
     */
    public Map<String, DocTask> loadStatusByDocVersionIDs(AppContext ctx, Set<String> docVersionIDs) throws SQLException {
        Map<String, DocTask> result = new HashMap<>();
        if (docVersionIDs.isEmpty())
            return result;
        List<DocTask> tasks = load(ctx, "SELECT * FROM " + DocTaskDB.TABLENAME + " WHERE "
                + DocTaskDB.Columns.DOC_VERSION_ID + " IN " + inList(docVersionIDs.size()) + " AND "
                + BaseObjectDB.DELETED + " = ? ORDER BY " + DocTaskDB.Columns.STARTED_DATE + ", " + BaseObjectDB.ID, 0,
                appendValue(docVersionIDs, false));
        // Ordered oldest first, so the most recently started task of each version stays.
        for (DocTask task : tasks)
            result.put(task.getDocVersionID(), task);
        return result;
    }

    private static Object[] appendValue(Collection<String> ids, Object last) {
        List<Object> values = new ArrayList<>(ids);
        values.add(last);
        return values.toArray();
    }

    /**
     * The non-deleted doc tasks of all versions of the document, into list. True when there is
     * any.
     */
    public boolean loadByDocID(AppContext ctx, String docID, ArrayList<DocTask> list) throws SQLException {
        list.addAll(load(ctx, "SELECT t.* FROM " + DocTaskDB.TABLENAME + " t JOIN Doc_Version v ON v.ID = t."
                + DocTaskDB.Columns.DOC_VERSION_ID + " WHERE v.Doc_Id = ? AND t." + BaseObjectDB.DELETED
                + " = ? ORDER BY t." + DocTaskDB.Columns.STARTED_DATE + ", t." + BaseObjectDB.ID, 0, docID, false));
        return !list.isEmpty();
    }

    /**
     * The successful non-deleted doc task that finished last, or null.
     */
    public DocTask findLastSuccessfull(AppContext ctx) throws SQLException {
        List<DocTask> tasks = load(ctx, "SELECT * FROM " + DocTaskDB.TABLENAME + " WHERE "
                + DocTaskDB.Columns.STATUS_ID + " IN (?, ?) AND " + DocTaskDB.Columns.FINISHED_DATE + " IS NOT NULL AND "
                + BaseObjectDB.DELETED + " = ? ORDER BY " + DocTaskDB.Columns.FINISHED_DATE + " DESC", 1,
                SUCCESS_STATUS_ID, WARNING_STATUS_ID, false);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The next page of the request's tasks still to be regenerated: those after lastSeenId (none
     * at the start), ordered by ID, at most pageSize.
     */
    public List<DocTask> getDocTasksForRegeneration(AppContext ctx, String requestId, String lastSeenId, int pageSize)
            throws SQLException {
        String sql = "SELECT * FROM " + DocTaskDB.TABLENAME + " WHERE " + DocTaskDB.Columns.REGEN_REQUEST_ID + " = ? AND "
                + DocTaskDB.Columns.RETRY_STATE + " = ? AND " + BaseObjectDB.DELETED + " = ?";
        if (IdGenerator.isIDFormat(lastSeenId))
            return load(ctx, sql + " AND " + BaseObjectDB.ID + " > ? ORDER BY " + BaseObjectDB.ID, pageSize, requestId,
                    DocTask.RetryState.PENDING_REGENERATE.ordinal(), false, lastSeenId);
        return load(ctx, sql + " ORDER BY " + BaseObjectDB.ID, pageSize, requestId,
                DocTask.RetryState.PENDING_REGENERATE.ordinal(), false);
    }

    /**
     * Updates the task's row, or inserts it under a new ID when it has none yet.
     */
    public void saveDocTask(AppContext ctx, DocTask docTask) throws SQLException, Exception {
        DocTaskDB docTaskDB = new DocTaskDB();
        if (IdGenerator.isIDFormat(docTask.getObjectID()))
            docTaskDB.update(ctx, docTask);
        else
            docTaskDB.insert(ctx, ctx.getIdGenerator().getDocTaskID(ctx.getSiteID()), docTask);
    }

    /**
     * Deferred check whether a version of the document has a successful doc task, i.e. a view.
     */
    public FetchResult<Boolean> isPotentialViewable(FetchHandler fh, AppContext ctx, String docID) {
        return fh.requestItem(ctx, docID, new ViewableFetcher());
    }

    private static class ViewableFetcher implements Fetcher<AppContext, String, Boolean> {
        @Override
        public String getBulkIdentifier() {
            return ViewableFetcher.class.getName();
        }

        @Override
        public Map<String, Boolean> load(AppContext ctx, List<String> docIDs) throws Exception {
            Map<String, Boolean> result = new HashMap<>();
            for (String docID : docIDs)
                result.put(docID, false);
            if (docIDs.isEmpty())
                return result;
            String sql = "SELECT DISTINCT v.Doc_Id FROM " + DocTaskDB.TABLENAME + " t JOIN Doc_Version v ON v.ID = t."
                    + DocTaskDB.Columns.DOC_VERSION_ID + " WHERE v.Doc_Id IN " + inList(docIDs.size()) + " AND t."
                    + DocTaskDB.Columns.STATUS_ID + " IN (?, ?) AND t." + BaseObjectDB.DELETED + " = ?";
            try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
                int i = 1;
                for (String docID : docIDs)
                    ps.setString(i++, docID);
                ps.setString(i++, SUCCESS_STATUS_ID);
                ps.setString(i++, WARNING_STATUS_ID);
                ps.setBoolean(i, false);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        result.put(rs.getString(1), true);
                }
            }
            catch (SQLException ex) {
                _logger.logp(Level.SEVERE, "DocTaskMgrDB", "isPotentialViewable", sql, ex);
                throw ex;
            }
            return result;
        }
    }
}
