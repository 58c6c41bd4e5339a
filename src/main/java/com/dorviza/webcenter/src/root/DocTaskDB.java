package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists DocTask rows in Doc_Tasks and manages their claim by regeneration requests through
 * Regen_Request_Id and the retry column.
 */
public class DocTaskDB extends BaseObjectDB<DocTask> implements IDestroy {

    private final static Logger logger = LogMgr.getLogger(DocTaskDB.class);

    public final static String TABLENAME = "Doc_Tasks";

    public final static short MAX_CLOUD_DATA_LENGTH = 800;

    public final static short MAX_INDESIGN_DATA_LENGTH = 800;

    /**
     * Number of rows stamped per {@code UPDATE ... IN (...)} statement, keeping
     * the generated SQL statement bounded regardless of how many doc versions
     * a single regeneration request covers.
     */
    private final static int STAMP_BATCH_SIZE = 500;

    /** Sub-query target view for the "eligible to stamp" predicate. */
    private final static String REGEN_REQUESTS_TABLENAME = "DocTask_Regeneration_Requests";

    /** Column on {@code DocTask_Regeneration_Requests} holding the request lifecycle status. */
    private final static String REGEN_REQUESTS_STATUS_COLUMN = "Status";

    public class Columns {
        public final static String DOC_VERSION_ID = "Doc_Version_Id";
        public final static String STATUS_ID = "Statis_id";
        public final static String VIEW_TYPE = "View_type";
        public final static String STARTED_DATE = "Started_Date";
        public final static String FINISHED_DATE = "Finished_Date";
        public final static String MESSAGE = "Message";
        public final static String LOG_FILE = "Log_File";
        public final static String ANNOTATION = "annotation";
        public final static String CLOUD_DATA = "cloud_data";
        public final static String RETRY_STATE = "retry";
        public final static String INDESIGN_DATA = "indesign_data";
        public final static String REGEN_REQUEST_ID = "Regen_Request_Id";
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter rec) {
    }


    /**
     * Loads DocTask data from a result set row.
     * @param rs JDBC resultset
     * @param docTask Document task object
     * @return boolean representing a success of data loading
     * @throws SQLException
     */
    @Override
    public boolean loadData(ResultSet rs, DocTask docTask) throws SQLException {
        boolean retval = false;

        // Own columns are read only when the base class accepted the row; otherwise false is
        // returned without touching them.
        retval = super.loadData(rs, docTask);
        if(retval) {

            try {
            	docTask.setDocVersionID(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
                docTask.setFinishedDate(rs.getTimestamp(Columns.FINISHED_DATE));
                docTask.setStartedDate(rs.getTimestamp(Columns.STARTED_DATE));
                docTask.setStatusID(JdbcUtility.getID(rs, Columns.STATUS_ID));
                docTask.setViewType(JdbcUtility.getInt(rs, Columns.VIEW_TYPE));
                docTask.setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
                docTask.setLogFile(JdbcUtility.getString(rs, Columns.LOG_FILE));
                docTask.setAnnotation(JdbcUtility.getInt(rs, Columns.ANNOTATION));
            	docTask.setCloudData(JdbcUtility.getString(rs, Columns.CLOUD_DATA));
            	docTask.setRetryState(DocTask.RetryState.fromInt(JdbcUtility.getInt(rs, Columns.RETRY_STATE)));
                docTask.setInDesignData(JdbcUtility.getString(rs, Columns.INDESIGN_DATA));
                docTask.setRegenRequestId(JdbcUtility.getString(rs, Columns.REGEN_REQUEST_ID));
                retval = true;
            } catch (SQLException ex) {
                // Errors are logged and rethrown, so callers still see the failure.
                logger.logp(Level.SEVERE, "DocTaskDB", "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                logger.logp(Level.SEVERE, "DocTaskDB", "loadData", ex.getMessage());
                throw ex;
            }
        }

        return retval;
    }

    public boolean load(AppContext ctx, String Id, DocTask user) throws SQLException, Exception {
    	return super.load(ctx, TABLENAME, Id, user);
    }

    /**
     * Sets data in sql format ready to be inserted/updated into database.
     * @param statementData SqlFormater objekt
     * @param docTask Document task object
     */
    @Override
    protected void setupData(SqlUpdateFormatter statementData, DocTask docTask) {
        try {
        	statementData.addTimestampField(Columns.STARTED_DATE, docTask.getStartedDate());
        	statementData.addTimestampField(Columns.FINISHED_DATE, docTask.getFinishedDate());
            statementData.addIdField(Columns.DOC_VERSION_ID, docTask.getDocVersionID());
            statementData.addIdField(Columns.STATUS_ID, docTask.getStatusID());
            statementData.addStringField(Columns.MESSAGE, docTask.getMessage(), false);
            statementData.addStringField(Columns.LOG_FILE, docTask.getLogFile(), false);
            statementData.addIntField(Columns.VIEW_TYPE, docTask.getViewType());
            statementData.addIntField(Columns.ANNOTATION, docTask.getAnnotation());
            statementData.addStringField(Columns.CLOUD_DATA, docTask.getCloudData(), false);
            // Retry state is persisted as the enum ordinal and read back through fromInt, so
            // reordering or inserting RetryState constants changes the meaning of every stored
            // row.
            statementData.addIntField(Columns.RETRY_STATE, docTask.getRetryState().ordinal());
            statementData.addStringField(Columns.INDESIGN_DATA, docTask.getInDesignData(), false);
            statementData.addIdField(Columns.REGEN_REQUEST_ID, docTask.getRegenRequestId());

            // The Deleted flag is written on every insert and update, and the not-deleted filters
            // in the queries below depend on it.
            statementData.addBooleanField("Deleted", docTask.isDeleted());
            
        }
        catch(Exception ex) {
        	logger.logp(Level.SEVERE, "DocThreadDB", "setupData", ex.getMessage());
        	throw new IllegalStateException(ex);
        }
    }

    @Override
    public void update(AppContext ctx, DocTask user) throws SQLException, Exception {
        super.update(ctx, TABLENAME, user);
    }

    @Override
    public void insert(AppContext ctx, String Id, DocTask user) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, user);
    }
  
    public void markAsDeleted(AppContext appctx,String objectID) throws SQLForeignKeyException, SQLException, Exception{
    	super.markAsDeleted(appctx,objectID, TABLENAME);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        try {
            try {
                destroy(ctx, Id, TABLENAME);
            }
            catch (SQLException x) {
                logger.logp(Level.SEVERE, "DocThreadDB", "destroy", x.getMessage());
                throw x;
            }
        }
        finally {
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, DocTask obj) throws SQLException, Exception {

    }

    /**
     * Returns up to {@link #STAMP_BATCH_SIZE} distinct {@code Doc_Version_Id} values
     * from non-deleted {@code Doc_Tasks} rows after {@code afterDocVersionId},
     * ordered ascending — the producer-side cursor for batched stamping.
     * Pass {@code null} as the cursor to start at the beginning.
     */
    public List<String> loadDocVersionIdBatch(AppContext ctx, String afterDocVersionId) throws SQLException {
        SqlSelectFormatter statement = ctx.getSqlSelectFormatter();
        statement.clear();
        // DISTINCT makes a doc version with several task rows appear once per batch, so it cannot
        // be split across two batches.
        statement.setDistinct(true);
        statement.addResultField(Columns.DOC_VERSION_ID);
        statement.setView(TABLENAME);
        statement.addNotDeletedWhereField();
        if (afterDocVersionId != null) {
            statement.addIdWhereField(afterDocVersionId, Columns.DOC_VERSION_ID, (short) 6);
        }
        // Paging relies on ordering by the same column the cursor compares against. The caller
        // passes the last id of the previous batch, and a batch shorter than STAMP_BATCH_SIZE or
        // an empty one marks the end.
        statement.addOrderByField(Columns.DOC_VERSION_ID);
        statement.specifyResultCountLimit(STAMP_BATCH_SIZE);

        List<String> ids = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement.getStatement())) {
            while (rs.next()) {
                ids.add(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
            }
        }
        return ids;
    }

    /**
     * Stamps {@code Regen_Request_Id} on all non-deleted {@code Doc_Tasks} rows
     * whose {@code Doc_Version_Id} is in {@code docVersionIds}, subject to the
     * <b>request-ID-eligible</b> predicate, and sets {@code retry} to
     * {@link DocTask.RetryState#PENDING_REGENERATE} on those same rows in the same
     * statement. Updates are issued in chunks of {@link #STAMP_BATCH_SIZE} so
     * very large doc-version sets don't produce an over-large SQL statement.
     * Returns the total number of rows updated across all batches.
     *
     * <p><b>Request-ID-eligible</b> = row is currently free to take a new
     * request ID. Specifically, in SQL:
     * <pre>
     * Regen_Request_Id IS NULL
     *   OR Regen_Request_Id = ''
     *   OR Regen_Request_Id IN (
     *        SELECT ID FROM DocTask_Regeneration_Requests
     *        WHERE  Status IN ('CANCELED', 'FAILED', 'COMPLETED')
     *      )
     * </pre>
     *
     * <p>One clause at a time:
     * <ul>
     *   <li>{@code IS NULL} / empty — the row has never been picked up by a
     *       regeneration request; always safe to stamp.</li>
     *   <li>prior request in CANCELED / FAILED / COMPLETED — that request is
     *       terminal and will not do any more work on the row, so ownership
     *       is effectively dead and can be reassigned.</li>
     *   <li>everything else — the row is owned by a request that is not yet
     *       terminal and is left untouched.</li>
     * </ul>
     */
    public int updateRegenRequestIdForDocVersionIds(AppContext ctx,
                                                    List<String> docVersionIds,
                                                    String regenRequestId) throws SQLException {
        // A null or empty list returns 0 without issuing SQL, which also avoids an empty IN list.
        if (docVersionIds == null || docVersionIds.isEmpty()) {
            return 0;
        }
        int updatedRows = 0;
        for (int i = 0; i < docVersionIds.size(); i += STAMP_BATCH_SIZE) {
            // subList is a view, so docVersionIds must not be structurally modified while stamping
            // runs. With 1234 ids the batches are [0,500), [500,1000) and [1000,1234), giving
            // three UPDATEs.
            List<String> batch = docVersionIds.subList(
                    i, Math.min(i + STAMP_BATCH_SIZE, docVersionIds.size()));
            // The total counts task rows, not doc versions, so one doc version with several tasks
            // adds several.
            updatedRows += stampBatch(ctx, regenRequestId, Columns.DOC_VERSION_ID, batch);
        }
        return updatedRows;
    }

    /**
     * Single batched {@code UPDATE Doc_Tasks} call used by
     * {@link #updateRegenRequestIdForDocVersionIds}. Stamps {@code requestId}
     * and sets {@code retry = PENDING_REGENERATE} on rows whose {@code idColumn}
     * value is in {@code ids} AND which satisfy the request-ID-eligible
     * predicate (see the Javadoc on
     * {@link #updateRegenRequestIdForDocVersionIds}).
     */
    private int stampBatch(AppContext ctx,
                           String requestId,
                           String idColumn,
                           List<String> ids) throws SQLException {
        SqlUpdateFormatter statement = ctx.getSqlUpdateFormatter();
        statement.clear();
        statement.setView(TABLENAME);
        // Request id and PENDING_REGENERATE are set in one UPDATE, so a stamped row never carries
        // the request id without the pending state.
        statement.addIdField(Columns.REGEN_REQUEST_ID, requestId);
        statement.addIntField(Columns.RETRY_STATE, DocTask.RetryState.PENDING_REGENERATE.ordinal());
        // Rows still owned by a non-terminal request are skipped and add nothing to the returned
        // count, even when their doc version is in the batch.
        addRequestIdEligibleWhereField(statement);
        statement.addIdSetWhereField(ids, idColumn);

        try (Statement s = ctx.getConnection().createStatement()) {
            return s.executeUpdate(statement.getUpdateStatement());
        }
    }

    /**
     * Adds the shared <b>request-ID-eligible</b> where clause to a formatter —
     * see the Javadoc on
     * {@link #updateRegenRequestIdForDocVersionIds} for the full rule. The
     * predicate is "not-deleted AND ({@code Regen_Request_Id IS NULL} OR
     * empty OR owned by a request in a terminal status)". Callers are
     * expected to add their own primary where clauses (id set, optional
     * status, etc.) before or after this method.
     */
    private static void addRequestIdEligibleWhereField(SqlFormatter statement) {
        // This is the only not-deleted filter on the stamping UPDATE, so deleted rows are never
        // stamped.
        statement.addNotDeletedWhereField();
        // The NULL, empty-string and terminal-status clauses below are the three alternatives of
        // the eligibility rule in the Javadoc; keep them together.
        statement.addIsNullWhereField(Columns.REGEN_REQUEST_ID, 2, (short)1);
        statement.addStringWhereField("", Columns.REGEN_REQUEST_ID, (short)1, (short)-1, 2, (short)0);
        statement.addStringInWhereField(sub -> {
            sub.addResultField("Id");
            sub.setView(REGEN_REQUESTS_TABLENAME);
            // Statuses are matched by enum name(), so renaming a RequestStatus constant stops it
            // matching the Status strings already stored.
            sub.addStringSetWhereField(List.of(
                    DocTaskRegenerationRequest.RequestStatus.CANCELED.name(),
                    DocTaskRegenerationRequest.RequestStatus.FAILED.name(),
                    DocTaskRegenerationRequest.RequestStatus.COMPLETED.name()), REGEN_REQUESTS_STATUS_COLUMN);
        }, Columns.REGEN_REQUEST_ID, (short)9, (short)-1, 1, (short)2);
    }

    /**
     * Returns {@code true} if any non-deleted {@code Doc_Tasks} row
     * still carries {@code Regen_Request_Id = requestId} and does not belong
     * to the doc version {@code excludeDocVersionId}.
     *
     * <p>Counts rows in every retry state, not just the ones about to be
     * processed.
     *
     * <p>Uses "SELECT single column LIMIT 1" rather than COUNT(*), since
     * scanning for one row is cheaper than a full count.
     */
    public boolean hasRemainingRegenTasks(AppContext ctx, String requestId, String excludeDocVersionId) throws SQLException {
        SqlSelectFormatter statement = ctx.getSqlSelectFormatter();
        statement.clear();
        statement.setView(TABLENAME);
        statement.addResultField("ID");
        statement.addIdWhereField(requestId, Columns.REGEN_REQUEST_ID);
        statement.addIdWhereField(excludeDocVersionId, Columns.DOC_VERSION_ID, (short)11);
        statement.addNotDeletedWhereField();
        statement.specifyResultCountLimit(1);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement.getStatement())) {
            // With the limit of one, any returned row means the request still owns a task outside
            // the excluded doc version.
            return rs.next();
        }
    }

    /**
     * Counts non-deleted {@code Doc_Tasks} rows currently bearing
     * {@code Regen_Request_Id = requestId} that are still in
     * {@code PENDING_REGENERATE}.
     */
    public int countTasksForRequest(AppContext ctx, String requestId) throws SQLException {
        SqlSelectFormatter statement = ctx.getSqlSelectFormatter();
        statement.clear();
        statement.setView(TABLENAME);
        statement.addResultField("COUNT(*)");
        statement.addIdWhereField(requestId, Columns.REGEN_REQUEST_ID);
        // Unlike hasRemainingRegenTasks, only PENDING_REGENERATE rows are counted.
        statement.addIntWhereField(DocTask.RetryState.PENDING_REGENERATE.ordinal(), Columns.RETRY_STATE, (short)1, (short)-1);
        statement.addNotDeletedWhereField();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement.getStatement())) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        // COUNT(*) returns a row even when nothing matches, so this is only a fallback.
        return 0;
    }

    /**
     * Resets every {@code Doc_Tasks} row carrying
     * {@code Regen_Request_Id = requestId} and {@code retry = PENDING_REGENERATE}
     * to {@code Regen_Request_Id = NULL, retry = NONE}. Returns the
     * number of rows affected.
     */
    public int clearRemainingPendingRegenerateTasks(AppContext ctx, String requestId) throws SQLException {
        int movedToNone = 0;
        try (Statement s = ctx.getConnection().createStatement()) {
            SqlUpdateFormatter statement = ctx.getSqlUpdateFormatter();
            statement.clear();
            statement.setView(TABLENAME);
            // The id and retry state are reset together, so no row keeps a request id with retry
            // NONE.
            statement.addIdField(Columns.REGEN_REQUEST_ID, null);
            statement.addIntField(Columns.RETRY_STATE, DocTask.RetryState.NONE.ordinal());
            statement.addIdWhereField(requestId, Columns.REGEN_REQUEST_ID);
            // Only PENDING_REGENERATE rows are reset; rows of this request in other retry states
            // keep their request id. No not-deleted filter is applied here, unlike the other
            // queries.
            statement.addIntWhereField(DocTask.RetryState.PENDING_REGENERATE.ordinal(), Columns.RETRY_STATE, (short)1, (short)-1);
            movedToNone = s.executeUpdate(statement.getUpdateStatement());
        }
        return movedToNone;
    }

    /**
     * Releases a doc task from its currently-held {@code Regen_Request_Id}
     * if it has not yet been started.
     *
     * <p><b>Guard.</b> The clear is skipped when the task has no request id or
     * {@code Doc_Tasks.Statis_id == 00001_0000000002}.
     *
     * <p>The owning request id is guarded in the {@code WHERE} clause so a
     * concurrent re-claim by a different request cannot be accidentally
     * trampled. On success, the in-memory {@code docTask} is mutated to
     * reflect the new state; when zero rows are affected the object is left
     * untouched.
     *
     * @return {@code true} if a row was actually updated (and cleared).
     */
    public boolean clearRegenRequestIdIfNotStarted(AppContext ctx, DocTask docTask) throws SQLException {
        final String regenRequestId = docTask.getRegenRequestId();
        // A whitespace-only request id counts as none, and no SQL is issued.
        if (regenRequestId == null || regenRequestId.trim().isEmpty()) {
            return false;
        }
        // A task with this status id is never released, and no SQL is issued.
        if ("00001_0000000002".equals(docTask.getStatusID())) {
            return false;
        }

        SqlUpdateFormatter statement = ctx.getSqlUpdateFormatter();
        statement.clear();
        statement.setView(TABLENAME);
        statement.addIdField(Columns.REGEN_REQUEST_ID, null);
        statement.addIntField(Columns.RETRY_STATE, DocTask.RetryState.NONE.ordinal());
        // Both the row ID and the held request id are matched. If another request has re-stamped
        // the row since it was read, zero rows change and false is returned.
        statement.addIdWhereField(docTask.getObjectID(), "ID");
        statement.addIdWhereField(regenRequestId, Columns.REGEN_REQUEST_ID);

        try (Statement s = ctx.getConnection().createStatement()) {
            int updated = s.executeUpdate(statement.getUpdateStatement());
            if (updated == 0) {
                return false;
            }
        }

        // The in-memory task is only changed after the database row was actually updated, so the
        // two stay consistent.
        docTask.setRegenRequestId(null);
        docTask.setRetryState(DocTask.RetryState.NONE);
        return true;
    }

}
