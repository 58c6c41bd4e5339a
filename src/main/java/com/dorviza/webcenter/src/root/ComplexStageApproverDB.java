/*
 * Reads and writes stage approver rows, each tied to a user or a group and carrying
 * original-approver fields and an active flag, and joins them with Forwarded_Actions so that
 * forwarded approvals appear as extra approver entries holding their ForwardAction. Several
 * lookups exist both as direct methods and as Fetcher classes; a FetchHandler passes each Fetcher
 * a list of keys and gets back a map keyed by those keys. Every query starts by clearing the
 * context's SqlSelectFormatter and then runs on the context connection. Rows are mapped by
 * loadDataWithPrefix, which expects the prefix-plus-column aliases that setupInfoQuery produces.
 * Writes go through saveComplexStageApprover and updateActiveFlag, with setupData supplying column
 * values, while destroy and markAsDeleted handle Forwarded_Actions rows before the approver row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Routes the generic load, insert, update, destroy and delete calls inherited from BaseObjectDB to
 * TABLENAME, and adds approver-specific lookups that join forward actions.
 */
public class ComplexStageApproverDB extends BaseObjectDB<ComplexStageApprover> implements IDestroy {
    private static final Logger _logger = LogMgr.getLogger(ComplexStageApproverDB.class);

    public static final String TABLENAME = "Stage_Approvers";

    /**
     * Raw Stage_Approvers column names. The joined queries read them back as prefix plus name, so
     * "SA" + "Stage_ID" becomes the alias "SAStage_ID", not the ViewColumns form "SA_Stage_ID".
     */
    public class Columns {
        public static final String STAGE_ID = "Stage_ID";
        public static final String USERID = "User_ID";
        public static final String GROUPID = "Group_ID";
        public static final String TYPE = "Approver_Type";
        public static final String ORIGINAL_APPROVER_ID = "Original_Approver_ID";
        public static final String ORIGINAL_APPROVER_GROUP_ID = "Original_Approver_Group_ID";
        public static final String ORIGINAL_APPROVER_Type = "Original_Approver_Type";
        public static final String ACTIVE = "ACTIVE";
    }

    /**
     * Column names as exposed with an "SA_" prefix by a view. loadViewData and the document-based
     * ID lookups read these names instead of the Columns names.
     */
    public class ViewColumns {
        public static final String ID = "SA_ID";
        public static final String STAGE_ID = "SA_Stage_ID";
        public static final String USERID = "SA_User_ID";
        public static final String GROUPID = "SA_Group_ID";
        public static final String TYPE = "SA_Approver_Type";
        public static final String ORIGINAL_APPROVER_ID = "SA_Original_Approver_ID";
        public static final String ORIGINAL_APPROVER_GROUP_ID = "SA_Original_Approver_GROUP_ID";
        public static final String ORIGINAL_APPROVER_Type = "SA_Original_Approver_Type";
        public static final String ACTIVE = "SA_ACTIVE";
    }

    protected String tableName() {
        return TABLENAME;
    }

    protected ComplexStageApprover makeItem() {
        return new ComplexStageApprover();
    }

    /**
     * Adds nothing. LoadApproverInTheSetupByStageIdAndUserId calls it but selects no result fields
     * of its own.
     */
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    public boolean load(AppContext ctx, String Id, ComplexStageApprover base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Queues a single-ID request on the fetch handler. The fetcher reads the row by ID from
     * TABLENAME through the base fetcher.
     */
    public FetchResult<ComplexStageApprover> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.requestItem(ctx, Id, new ComplexStageApproverFetcher());
    }

    private class ComplexStageApproverFetcher extends BaseObjectDBFetcher<ComplexStageApprover> {
        public ComplexStageApproverFetcher() {
            super(TABLENAME);
        }

        @Override
        protected ComplexStageApprover makeItem() {
            return new ComplexStageApprover();
        }
    }

    /**
     * Queues a lookup keyed by the (stage ID, user ID) pair, so the handler can combine many pairs
     * into one query.
     */
    public FetchResult<ComplexStageApprover> loadApproverInTheSetupByStageIdAndUserId(FetchHandler fh, AppContext ctx, String stageID, String userId) {
        return fh.requestItem(ctx, new Pair<>(stageID, userId), new LoadApproverInTheSetupByStageIdAndUserId());
    }

    public class LoadApproverInTheSetupByStageIdAndUserId implements Fetcher<AppContext, Pair<String, String>, ComplexStageApprover> {
        /**
         * Returns the fetcher's class name, so every instance of this fetcher reports the same
         * identifier to the handler.
         */
        public String getBulkIdentifier() {
            return this.getClass().getName();
        }

        /**
         * Selects rows whose (Stage_ID, User_ID) tuple is among the requested pairs and that are
         * not deleted, then maps each row back to its pair. A requested pair with no row is simply
         * absent from the map.
         */
        public Map<Pair<String, String>, ComplexStageApprover> load(AppContext ctx, List<Pair<String, String>> Ids) throws Exception {
            Map<Pair<String, String>, ComplexStageApprover> result = new HashMap<>();
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            formatter.addIdTupleSetWhereField(Ids, Columns.STAGE_ID, Columns.USERID);
            formatter.addBooleanWhereField(false, "Deleted");
            String statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    ComplexStageApprover approver = new ComplexStageApprover();
                    // The key is rebuilt from the loaded row. If two rows share the same stage and
                    // user, the later row overwrites the earlier one in the HashMap.
                    if (loadData(rs, approver))
                        result.put(new Pair<>(approver.approvalStageID(), approver.approverUserID()), approver);

                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, statementString, ex);
                throw ex;
            }
            return result;
        }
    }

    /**
     * Find-or-insert. It looks for an existing row with the same stage, approver and
     * original-approver fields, including soft-deleted rows, and revives it. Only when no match
     * exists does it insert a new row under a fresh ID. When a row is found it returns that
     * reloaded row; after an insert it returns the argument itself.
     */
    public ComplexStageApprover saveComplexStageApprover(AppContext ctx, ComplexStageApprover approver) throws SQLException, Exception {
        ComplexStageApprover savedApprover;
        String id;

        // At least one of the user ID and the group ID must be in ID format. Otherwise the method
        // logs and returns null without touching the database.
        if (!IdGenerator.isIDFormat(approver.approverUserID()) &&
                !IdGenerator.isIDFormat(approver.approverGroupID())) {
            String errMsg = "No UserID or GroupId found while trying to add an approver to the stage.";
            _logger.log(Level.SEVERE, errMsg);
            return null; //Throw an exception here?
        }
        // Approvers of type ComplexStageApprover.USER are matched by user ID, all others by group
        // ID and type. Passing true includes deleted rows, so a soft-deleted match is undeleted
        // instead of duplicated.
        if (approver.approverType() == ComplexStageApprover.USER) {
            savedApprover = findApproverByUserID(ctx, approver.approvalStageID(), approver.approverUserID(), approver.originalApproverID(), approver.originalApproverGroupID(), approver.originalApproverType(), true);
        } else {
            savedApprover = findApproverByGroupID(ctx, approver.approvalStageID(), approver.approverGroupID(), approver.approverType(), approver.originalApproverID(), approver.originalApproverGroupID(), approver.originalApproverType(), true);
        }

        if (savedApprover != null) {
            // Clears the Deleted flag on the matched row before any update, so the row is live
            // again.
            if (savedApprover.isDeleted()) {
                super.unmarkAsDeleted(ctx, savedApprover.getObjectID(), TABLENAME);
            }
            // Compares the active flags through Objects.equals. On a difference, the argument
            // takes the existing row's ID so that update overwrites that row with the argument's
            // data.
            if (!Objects.equals(savedApprover.isActive(), approver.isActive())) {
                approver.setObjectID(savedApprover.getObjectID());
                this.update(ctx, approver);
            }
            // Reloads the matched row into savedApprover so the returned object reflects the
            // undelete and any update.
            super.load(ctx, TABLENAME, savedApprover.getObjectID(), savedApprover);
            return savedApprover;
        } else {
            // if its a group being saved and none is its original approver
            if (IdGenerator.isIDFormat(approver.approverGroupID()) && !IdGenerator.isIDFormat(approver.originalApproverID()))
                approver.setOriginalApprover(approver.approverGroupID(), approver.originalApproverGroupID(), approver.approverType());
            // The new ID comes from the generator's stage-approver sequence for the current site.
            id = ctx.getIdGenerator().getNextCStageApproverIndex(ctx.getSiteID());
            // Persists the argument under the new ID, and the argument itself becomes the return
            // value.
            this.insert(ctx, id, approver);
            savedApprover = approver;
        }

        return savedApprover;
    }

    /**
     * Fills an approver from a row whose columns are named prefix plus column. A null prefix reads
     * the bare names, and "SA" reads names such as "SAUser_ID", matching setupInfoQuery's aliases.
     * Base fields are loaded first through the superclass.
     */
    public void loadDataWithPrefix(ResultSet rs, ComplexStageApprover object, String prefix) throws SQLException {
        final String prefixNormalized = (null != prefix) ? prefix : "";
        try {
            super.loadDataWithPrefix(rs, object, prefixNormalized);

            String approvalStageID = JdbcUtility.getString(rs, prefixNormalized + Columns.STAGE_ID);
            String userID = JdbcUtility.getString(rs, prefixNormalized + Columns.USERID);
            String groupID = JdbcUtility.getString(rs, prefixNormalized + Columns.GROUPID);
            String originalApproverID = JdbcUtility.getString(rs, prefixNormalized + Columns.ORIGINAL_APPROVER_ID);
            String originalApproverGroupID = JdbcUtility.getString(rs, prefixNormalized + Columns.ORIGINAL_APPROVER_GROUP_ID);
            int originalType = JdbcUtility.getInt(rs, prefixNormalized + Columns.ORIGINAL_APPROVER_Type);
            int type = JdbcUtility.getInt(rs, prefixNormalized + Columns.TYPE);
            boolean active = JdbcUtility.getBoolean(rs, prefixNormalized + Columns.ACTIVE);

            // initialize sets stage, user, group, type and active. The original-approver fields
            // follow as a separate call.
            object.initialize(approvalStageID, userID, groupID, type, active);
            object.setOriginalApprover(originalApproverID, originalApproverGroupID, originalType);

            object.successfulUpdate();

        } catch (SQLException ex) {
            // Both SQL and runtime failures are logged and rethrown unchanged, so callers still
            // see the original exception.
            _logger.log(Level.SEVERE, "SQLException", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "RuntimeException", ex);
            throw ex;
        }
    }

    /**
     * Reads unprefixed columns and always returns true. Any failure surfaces as a thrown
     * exception, never as false.
     */
    public boolean loadData(ResultSet rs, ComplexStageApprover object) throws SQLException {
        loadDataWithPrefix(rs, object, null);
        return true;
    }

    /**
     * Maps a row that uses the SA_-prefixed ViewColumns names. The base loader is not called here,
     * so the object ID is set explicitly from SA_ID.
     */
    protected boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, ComplexStageApprover object) throws SQLException {
        boolean retval = false;
        try {
            String objectID = JdbcUtility.getID(rs, ViewColumns.ID);
            String stageID = JdbcUtility.getID(rs, ViewColumns.STAGE_ID);
            String userID = JdbcUtility.getID(rs, ViewColumns.USERID);
            String groupID = JdbcUtility.getID(rs, ViewColumns.GROUPID);
            String originalApproverID = JdbcUtility.getString(rs, ViewColumns.ORIGINAL_APPROVER_ID);
            String originalApproverGroupID = JdbcUtility.getString(rs, ViewColumns.ORIGINAL_APPROVER_GROUP_ID);
            int originalType = JdbcUtility.getInt(rs, ViewColumns.ORIGINAL_APPROVER_Type);
            boolean active = JdbcUtility.getBoolean(rs, ViewColumns.ACTIVE);
            int type = JdbcUtility.getInt(rs, ViewColumns.TYPE);

            // The ID must be set here, since without it the object has no ID to key on or save
            // against.
            object.setObjectID(objectID);
            object.initialize(stageID, userID, groupID, type, active);
            object.setOriginalApprover(originalApproverID, originalApproverGroupID, originalType);

            retval = true;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Exception", ex);
            throw ex;
        }
        return retval;
    }

    public void insert(AppContext ctx, String Id, ComplexStageApprover base) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    public void update(AppContext ctx, ComplexStageApprover base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * Supplies the column values for insert and update. The same valid-ID rule as
     * saveComplexStageApprover applies: at least one of user ID or group ID must be in ID format.
     */
    protected void setupData(SqlUpdateFormatter formatter, ComplexStageApprover object) {
        try {
            ComplexStageApprover complexStageApprover = object;

            String appStageID = complexStageApprover.approvalStageID();
            String groupID = complexStageApprover.approverGroupID();
            String userID = complexStageApprover.approverUserID();
            int type = complexStageApprover.approverType();
            String originalApproverID = complexStageApprover.originalApproverID();
            String originalApproverGroupID = complexStageApprover.originalApproverGroupID();
            int originalApproverType = complexStageApprover.originalApproverType();
            boolean active = complexStageApprover.isActive();

            // an approver needs a valid user ID or group ID
            if (!IdGenerator.isIDFormat(groupID) && !IdGenerator.isIDFormat(userID)) {
                throw new Exception("The approval user ID or group ID need to be a valid ID");
            } else {

                // Stage, group and user IDs are written only when non-empty. Type, the
                // original-approver fields and the active flag are always written, even when null
                // or zero.
                if (appStageID != null && appStageID.length() > 0) {
                    formatter.addIdField(Columns.STAGE_ID, appStageID);
                }
                if (groupID != null && groupID.length() > 0) {
                    formatter.addIdField(Columns.GROUPID, groupID);
                }
                if (userID != null && userID.length() > 0) {
                    formatter.addIdField(Columns.USERID, userID);
                }

                formatter.addIntField(Columns.TYPE, type);
                formatter.addIdField(Columns.ORIGINAL_APPROVER_ID, originalApproverID);
                formatter.addIdField(Columns.ORIGINAL_APPROVER_GROUP_ID, originalApproverGroupID);
                formatter.addIntField(Columns.ORIGINAL_APPROVER_Type, originalApproverType);
                formatter.addBooleanField(Columns.ACTIVE, active);

                // Persists the object's own Deleted flag, so saving an object loaded as deleted
                // keeps it deleted.
                formatter.addBooleanField("Deleted", object.isDeleted());
            }

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Exception", ex);
        }
    }

    /**
     * Queues an approver ID. The fetcher answers with the approver plus one entry per active
     * forward action.
     */
    public FetchResult<List<ComplexStageApprover>> loadApproversByApproverId(FetchHandler fh, AppContext ctx, String approverID) {
        return fh.requestItem(ctx, approverID, new LoadApproversByApproverIdFetcher());
    }

    /**
     * Delegates the whole key batch to loadApproversByApproverIDs.
     */
    public class LoadApproversByApproverIdFetcher implements Fetcher<AppContext, String, List<ComplexStageApprover>> {
        public String getBulkIdentifier() {
            return this.getClass().getName();
        }

        public Map<String, List<ComplexStageApprover>> load(AppContext ctx, List<String> Ids) throws Exception {
            return loadApproversByApproverIDs(ctx, Ids);
        }
    }

    /**
     * Returns, per approver ID, a list holding the plain approver when it is active, followed by
     * one entry per active, non-deleted forward action. Each query is a CTE named SA over the
     * requested, non-deleted Stage_Approvers rows, joined to Forwarded_Actions as FA. Requested
     * IDs that match no row get no key.
     */
    public Map<String,List<ComplexStageApprover>> loadApproversByApproverIDs(AppContext ctx, List<String> IDs) throws SQLException, Exception
    {
        Map<String,List<ComplexStageApprover>> approvers = new HashMap<>();

        // An empty or null ID list yields an empty map and no query.
        if (!CollectionUtils.checkForValue(IDs))
        {
            return approvers;
        }

        ForwardActionDB forwardActionDB = new ForwardActionDB();

        // Table aliases that double as column-alias prefixes. For example, FA's columns come back
        // as "FA…" and the approver's as "SA…".
        String FORWARD_ACTIONS = "FA";
        String STAGE_APPROVERS = "SA";

        SqlSelectFormatter forwardedFormatter = ctx.getSqlSelectFormatter();
        forwardedFormatter.clear();
        // The view SA names the CTE defined per batch below, not a stored table.
        forwardedFormatter.setView(STAGE_APPROVERS);
        setupInfoQuery(forwardedFormatter, STAGE_APPROVERS, STAGE_APPROVERS);
        forwardActionDB.setupInfoQuery(forwardedFormatter, FORWARD_ACTIONS, FORWARD_ACTIONS);

        List<Pair<String,String>> joinFields = new ArrayList<>();
        // Join conditions: the forward action points at the approver, is not deleted and is
        // active.
        joinFields.add(new Pair( FORWARD_ACTIONS+".STAGE_APPROVER_ID", STAGE_APPROVERS+".ID"));
        joinFields.add(new Pair( FORWARD_ACTIONS+".Deleted", "0"));
        joinFields.add(new Pair( FORWARD_ACTIONS+".ACTIVE", "1"));
        forwardedFormatter.addJoin("Forwarded_Actions", FORWARD_ACTIONS, (short) 1, joinFields);
        // The joined select is built once and kept as text, then reused unchanged for every batch.
        String forwardedStatement = forwardedFormatter.getStatement();

        // Keeps each ID list at 999 or fewer. For example, 2500 IDs run three queries of 999, 999
        // and 502.
        List<List<String>> batchedIDList = CollectionUtils.batch(IDs, 999);

        for (List<String> batchID : batchedIDList)
        {
            SqlSelectFormatter approverFormatter = ctx.getSqlSelectFormatter();
            approverFormatter.clear();
            approverFormatter.setView(TABLENAME);
            approverFormatter.addIdSetWhereField(batchID, "ID");
            approverFormatter.addBooleanWhereField(false, "Deleted");

            String approverStatement = "("+approverFormatter.getStatement()+")";

            // Forms "WITH SA AS (select approvers in this batch) select … from SA join FA …".
            String statementString = "WITH " + STAGE_APPROVERS + " AS " + approverStatement + forwardedStatement;

            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    ForwardAction forwardAction = new ForwardAction();
                    ComplexStageApprover approver = new ComplexStageApprover();
                    this.loadDataWithPrefix(rs, approver, STAGE_APPROVERS);

                    boolean clone = false;
                    List<ComplexStageApprover> apprList;
                    // The first row for an approver creates its list. Later rows for the same
                    // approver, one per forward action, reuse that list.
                    if (!approvers.containsKey(approver.getObjectID())) {
                        apprList = new ArrayList<>();
                        approvers.put(approver.getObjectID(), apprList);
                        // An inactive approver is not added itself but still gets a key. With no
                        // forward action, its list stays empty.
                        if(approver.isActive()) {
                            approver.setForwardAction(null);
                            approver.setModified(false);
                            apprList.add(approver);
                            clone=true;
                        }
                    } else {
                        apprList = approvers.get(approver.getObjectID());
                    }
                    forwardActionDB.loadDataWithPrefix(rs, forwardAction, FORWARD_ACTIONS);
                    // A row with no matching forward action leaves the FA columns without a valid
                    // ID, so nothing further is added.
                    if (IdGenerator.isIDFormat(forwardAction.getObjectID())) {
                        ComplexStageApprover forwardedApprover = approver;
                        // When the plain approver was just added, the forwarded entry is a copy,
                        // so the two stay separate objects. On later rows the freshly loaded
                        // approver is used directly. Example: active A with F1 and F2 gives [A,
                        // copy of A with F1, A with F2].
                        if(clone){
                            forwardedApprover = new ComplexStageApprover();
                            forwardedApprover.copy(approver);
                        }
                        forwardedApprover.setForwardAction(forwardAction);
                        // The forwarded entry's active flag follows its forward action, not the
                        // stage approver row.
                        forwardedApprover.setActive(forwardAction.isActive());
                        forwardedApprover.setModified(false); //Reset modified flag
                        apprList.add(forwardedApprover);
                    }
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, statementString, ex);
                throw ex;
            }
        }
        return approvers;
    }

    /**
     * Queues a forward action ID. The fetcher answers with the approver that action belongs to.
     */
    public FetchResult<ComplexStageApprover> loadApproversByFwApproverId(FetchHandler fh, AppContext ctx, String fwApproverID) {
        return fh.requestItem(ctx, fwApproverID, new LoadApproversByFwApproverIdFetcher());
    }
    public class LoadApproversByFwApproverIdFetcher implements Fetcher<AppContext, String, ComplexStageApprover> {
        public String getBulkIdentifier() {
            return this.getClass().getName();
        }

        public Map<String, ComplexStageApprover> load(AppContext ctx, List<String> Ids) throws Exception {
            return loadApproversByFwApproverId(ctx, Ids);
        }
    }

    /**
     * Maps each forward action ID to its stage approver, with the forward action attached. Only
     * active, non-deleted forward actions whose approver row is not deleted produce an entry. IDs
     * are queried in batches of at most 999.
     */
    public Map<String, ComplexStageApprover> loadApproversByFwApproverId(AppContext ctx, List<String> IDs) throws SQLException {
        Map<String, ComplexStageApprover> approvers = new HashMap<>();

        if (!CollectionUtils.checkForValue(IDs)) {
            return approvers;
        }

        ForwardActionDB forwardActionDB = new ForwardActionDB();

        String FORWARD_ACTIONS = "FA";
        String STAGE_APPROVERS = "SA";

        SqlSelectFormatter approverFormatter = ctx.getSqlSelectFormatter();
        approverFormatter.clear();
        // FA is the per-batch CTE over the requested forward actions, and the stage approver table
        // is joined to it as SA.
        approverFormatter.setView(FORWARD_ACTIONS);
        setupInfoQuery(approverFormatter, STAGE_APPROVERS, STAGE_APPROVERS);
        forwardActionDB.setupInfoQuery(approverFormatter, FORWARD_ACTIONS, FORWARD_ACTIONS);
        approverFormatter.addJoin(TABLENAME, STAGE_APPROVERS, STAGE_APPROVERS + ".ID", FORWARD_ACTIONS + ".STAGE_APPROVER_ID", (short) 0);
        approverFormatter.addBooleanWhereField(false, STAGE_APPROVERS+".Deleted");
        // The joined select is captured as text once and appended after each batch's CTE.
        String approverStatement = approverFormatter.getStatement();

        List<List<String>> batchedIDList = CollectionUtils.batch(IDs, 999);

        for (List<String> batchID : batchedIDList) {
            SqlSelectFormatter forwardedFormatter = ctx.getSqlSelectFormatter();
            forwardedFormatter.clear();
            forwardedFormatter.setView("Forwarded_Actions");
            forwardedFormatter.addIdSetWhereField(batchID, "ID");
            forwardedFormatter.addBooleanWhereField(true, "ACTIVE");
            forwardedFormatter.addBooleanWhereField(false, "Deleted");

            String forwardedStatement = "(" + forwardedFormatter.getStatement() + ")";

            String statementString = "WITH " + FORWARD_ACTIONS + " AS " + forwardedStatement + approverStatement;

            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    ForwardAction forwardAction = new ForwardAction();
                    ComplexStageApprover approver = new ComplexStageApprover();
                    this.loadDataWithPrefix(rs, approver, STAGE_APPROVERS);

                    forwardActionDB.loadDataWithPrefix(rs, forwardAction, FORWARD_ACTIONS);
                    approver.setForwardAction(forwardAction);
                    approver.setModified(false); //Reset modified flag
                    // Keyed by forward action ID, so each action maps to exactly one approver.
                    // Unlike the other loaders, the approver keeps its own active flag.
                    approvers.put(forwardAction.getObjectID(), approver);
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, statementString, ex);
                throw ex;
            }
        }

        return approvers;
	}

    /**
     * Queues a stage ID. The fetcher answers with every non-deleted approver of that stage,
     * including forwarded copies.
     */
    public FetchResult<List<ComplexStageApprover>> loadApproversByStageId(FetchHandler fh, AppContext ctx, String stageID) {
        return fh.requestItem(ctx, stageID, new LoadApproversByStageId());
    }

    public class LoadApproversByStageId implements Fetcher<AppContext, String, List<ComplexStageApprover>> {
        public String getBulkIdentifier() {
            return this.getClass().getName();
        }

        public Map<String, List<ComplexStageApprover>> load(AppContext ctx, List<String> Ids) throws Exception {
            Map<String, List<ComplexStageApprover>> result = new HashMap<>();
            // Seeds an empty list for every requested stage. Stages without approvers then still
            // map to a list, and the lookup in the next step finds a list for each returned row.
            Ids.forEach(id -> result.put(id, new LinkedList<>()));

            Vector<ComplexStageApprover> stageApprovers = findApproversByStageIDs(ctx, Ids, false);
            // The flat result is regrouped by each approver's stage ID.
            stageApprovers.forEach(sa -> result.get(sa.approvalStageID()).add(sa));
            return result;
        }
    }

	/**
	 * Excludes deleted approver rows.
	 */
	public Vector<ComplexStageApprover> findApproversByStageID(AppContext ctx, String cAppStageID) throws SQLException, Exception
    {
        return findApproversByStageID(ctx, cAppStageID, false);
    }

    /**
     * Adds every approver column as a result field aliased prefix plus name, for example
     * "SA.Group_ID" as "SAGroup_ID". A null alias defaults to TABLENAME, and a null prefix to "".
     */
    protected void setupInfoQuery(SqlSelectFormatter formatter, String tableAs, String prefix)
    {
        if(tableAs == null) {
            tableAs = TABLENAME;
        }
        if(prefix == null) {
            prefix = "";
        }
        formatter.addResultField(tableAs + "." + "ID", prefix + "ID");
        formatter.addResultField(tableAs + "." + "Deleted", prefix + "Deleted");
        formatter.addResultField(tableAs + "." + "last_modified", prefix + "last_modified");
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.GROUPID, prefix + ComplexStageApproverDB.Columns.GROUPID);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID, prefix + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID, prefix + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_Type, prefix + ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_Type);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.STAGE_ID, prefix + ComplexStageApproverDB.Columns.STAGE_ID);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.TYPE, prefix + ComplexStageApproverDB.Columns.TYPE);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.USERID, prefix + ComplexStageApproverDB.Columns.USERID);
        formatter.addResultField(tableAs + "." + ComplexStageApproverDB.Columns.ACTIVE, prefix + ComplexStageApproverDB.Columns.ACTIVE);
    }

    /**
     * Any stage ID not in ID format returns an empty vector with no query.
     */
    public Vector<ComplexStageApprover> findApproversByStageID(AppContext ctx, String cAppStageID, boolean loadDeletedUsers) throws SQLException, Exception {
        if (!IdGenerator.isIDFormat(cAppStageID))
        {
            return new Vector<>();
        }

        List<String> cAppStageIDs = new ArrayList<>();
        cAppStageIDs.add(cAppStageID);
        return findApproversByStageIDs(ctx, cAppStageIDs, loadDeletedUsers);
    }

    /**
     * Loads the approvers of the given stages as a flat vector. Each approver row appears once,
     * followed by one copied entry per non-deleted forward action, whose active flag comes from
     * that action. For example, stage S with A (forwards F1, F2) and B (none) yields A, A+F1, A+F2
     * and B. Unlike loadApproversByApproverIDs, inactive approvers are kept and forward actions
     * are not filtered by active.
     */
    private Vector<ComplexStageApprover> findApproversByStageIDs(AppContext ctx, List<String> stageIDs, boolean loadDeletedUsers) throws SQLException, Exception {
        if (!CollectionUtils.checkForValue(stageIDs)) {
            return new Vector<>();
        }

        ForwardActionDB forwardActionDB = new ForwardActionDB();

        String FORWARD_ACTIONS = "FA";
        String STAGE_APPROVERS = "SA";

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        // A single stage uses a plain equality condition, and several use an ID set. There is no
        // batching here, so the whole list goes into one query.
        if(stageIDs.size() == 1)
            formatter.addIdWhereField(stageIDs.get(0), ComplexStageApproverDB.Columns.STAGE_ID, (short) 1);
        else
            formatter.addIdSetWhereField(stageIDs, ComplexStageApproverDB.Columns.STAGE_ID);

        List<Pair<String,String>> joinFields = new ArrayList<>();
        // The join condition checks only that the forward action is not deleted. Forward actions
        // are not filtered by active.
        joinFields.add(new Pair( FORWARD_ACTIONS+".STAGE_APPROVER_ID", TABLENAME+".ID"));
        joinFields.add(new Pair( FORWARD_ACTIONS+".Deleted", "0"));

        formatter.addJoin("Forwarded_Actions", FORWARD_ACTIONS, (short) 1, joinFields);

        if (!loadDeletedUsers)
            formatter.addBooleanWhereField(false, TABLENAME + "." + "Deleted");

        // Stage approver columns are aliased with the "SA" prefix and forward action columns with
        // "FA", matching the loadDataWithPrefix calls in the loop.
        setupInfoQuery(formatter, TABLENAME, STAGE_APPROVERS);
        forwardActionDB.setupInfoQuery(formatter, FORWARD_ACTIONS, FORWARD_ACTIONS);

        // Orders rows by original approver ID, then original approver group ID, then group ID.
        formatter.addOrderByField(ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID);
        formatter.addOrderByField(ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID);
        formatter.addOrderByField(ComplexStageApproverDB.Columns.GROUPID);

        Vector<ComplexStageApprover> approvers = new Vector<>();
        Set<String> approverIDs = new HashSet<>();

        String statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                ForwardAction forwardAction = new ForwardAction();
                ComplexStageApprover approver = new ComplexStageApprover();
                this.loadDataWithPrefix(rs, approver, STAGE_APPROVERS);
                approver.setLoaded(true);
                approver.setModified(false);

                // The join repeats an approver once per forward action. The ID set makes sure the
                // plain approver is added only on its first row.
                if(!approverIDs.contains(approver.getObjectID())) {
                    approver.setForwardAction(null);
                    approvers.add(approver);
                    approverIDs.add(approver.getObjectID());
                }

                forwardActionDB.loadDataWithPrefix(rs, forwardAction, FORWARD_ACTIONS);
                // The copy keeps the base approver untouched. The forward action and its active
                // flag are applied only to the new entry.
                if (IdGenerator.isIDFormat(forwardAction.getObjectID()))
                {
                    //Forward action exists and overwrites the approver data
                    ComplexStageApprover forwardedApprover = new ComplexStageApprover();
                    forwardedApprover.copy(approver);
                    forwardedApprover.setForwardAction(forwardAction);
                    forwardedApprover.setActive(forwardAction.isActive());
                    approvers.add(forwardedApprover);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }

        return approvers;
    }

	/**
	 * Returns the IDs of rows whose User_ID equals the given user, optionally including deleted
	 * rows. An invalid user ID returns an empty set without a query.
	 */
	public HashSet<String> findApproverIDsByUserID(AppContext ctx, String userID, boolean loadDeleted) throws SQLException, Exception
	{
		HashSet<String> approverIDs = new HashSet<>();

		if(!IdGenerator.isIDFormat(userID))
		{
			return approverIDs;
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField("ID", "ID");
		formatter.addIdWhereField(userID, ComplexStageApproverDB.Columns.USERID, (short) 1);
		if(!loadDeleted)
		{
			formatter.addBooleanWhereField(false, "Deleted");
		}


	    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                String approverID = JdbcUtility.getString(rs, "ID");
                approverIDs.add(approverID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findApproverIDsByUserID", ex);
            throw ex;
        }

        return approverIDs;
	}

	/**
	 * Returns the IDs of rows that reference the group through Group_ID,
	 * Original_Approver_Group_ID or Original_Approver_ID. An invalid group ID returns an empty set
	 * without a query.
	 */
	public HashSet<String> findApproverIDsByGroupID(AppContext ctx, String groupID, boolean loadDeleted) throws SQLException, Exception
	{
		HashSet<String> approverIDs = new HashSet<>();

		if(!IdGenerator.isIDFormat(groupID))
		{
			return approverIDs;
		}

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField("ID", "ID");

		// The same group ID is tested against three columns. How the three conditions combine is
		// set by the extra arguments given to the formatter.
		formatter.addIdWhereField(groupID, ComplexStageApproverDB.Columns.GROUPID, (short) 1, 2, (short) 1);
        formatter.addIdWhereField(groupID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID, (short) 1, 2, (short) 0);
        formatter.addIdWhereField(groupID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID, (short) 1, 1, (short) 2);

        if(!loadDeleted)
		{
			formatter.addBooleanWhereField(false, "Deleted");
		}

	    try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                String approverID = JdbcUtility.getString(rs, "ID");
                approverIDs.add(approverID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findApproverIDsByGroupID", ex);
            throw ex;
        }

        return approverIDs;
	}


    /**
     * Reads approver IDs for one document version from the App_Rule_Stage_ApproversQ view, using
     * the SA_ID view column. An invalid ID returns an empty set without a query.
     */
    public HashSet<String> findApproverIDsByDocVersionID(AppContext ctx, String docVersionID) throws SQLException, Exception
    {
        HashSet<String> approverIDs = new HashSet<>();

        if(!IdGenerator.isIDFormat(docVersionID))
        {
            return approverIDs;
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("App_Rule_Stage_ApproversQ");
        formatter.addResultField(ViewColumns.ID, ViewColumns.ID);
        formatter.addIdWhereField(docVersionID, "DocVersion_ID", (short) 1);

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                String approverID = JdbcUtility.getString(rs, ComplexStageApproverDB.ViewColumns.ID);
                approverIDs.add(approverID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findApproversByDocVersionID", ex);
            throw ex;
        }

        return approverIDs;
    }

    /**
     * Reads approver IDs for a document from the same view. An invalid ID returns an empty set
     * without a query.
     */
    public HashSet<String> findApproverIDsByDocumentID(AppContext ctx, String docID) throws SQLException, Exception
    {
        HashSet<String> approverIDs = new HashSet<>();

        if(!IdGenerator.isIDFormat(docID))
        {
            return approverIDs;
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("App_Rule_Stage_ApproversQ");
        formatter.addResultField(ViewColumns.ID, ViewColumns.ID);
        formatter.addIdWhereField(docID, "Document_ID", (short) 1);
        // Adds a further DocVersion_ID condition built from a null value and the formatter's flag
        // arguments.
        formatter.addStringWhereField(null, "DocVersion_ID",
                (short) 11,
                (short) -1);

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                String approverID = JdbcUtility.getString(rs, ComplexStageApproverDB.ViewColumns.ID);
                approverIDs.add(approverID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findApproverIDsByDocumentID", ex);
            throw ex;
        }

        return approverIDs;
    }

    /**
     * Returns the first row matching stage, group and type, or null. Invalid stage or group IDs
     * return null without a query. Statement and result set are closed by hand in the finally
     * blocks.
     */
    private ComplexStageApprover findApproverByGroupID(AppContext ctx, String cAppStageID, String groupID, int type, String originalApproverID, String originalApproverGroupID, int originalApporverType, boolean includeDeletedRecords) throws SQLException, Exception {
        boolean retval = false;
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        ComplexStageApprover approver = null;

        //Validate the input before loading data
        if (!IdGenerator.isIDFormat(cAppStageID)) {
            return null;
        }

        if (!IdGenerator.isIDFormat(groupID)) {
            return null;
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(cAppStageID, ComplexStageApproverDB.Columns.STAGE_ID, (short) 1);
            formatter.addIdWhereField(groupID, ComplexStageApproverDB.Columns.GROUPID, (short) 1);
            formatter.addIntWhereField(type, ComplexStageApproverDB.Columns.TYPE, (short) 1, (short) -1);

            // The original approver ID and its type are matched only when an ID is given. Unlike
            // the user lookup, a missing original approver ID adds no condition, so any value
            // matches.
            if (IdGenerator.isIDFormat(originalApproverID)) {
                formatter.addIdWhereField(originalApproverID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID, (short) 1);
                formatter.addIntWhereField(originalApporverType, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_Type, (short) 1, (short) -1);
            }

            // The original approver group must match exactly, or be NULL when none is given.
            if (IdGenerator.isIDFormat(originalApproverGroupID)) {
                formatter.addIdWhereField(originalApproverGroupID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID, (short) 1);
            } else {
                formatter.addIsNullWhereField(ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID);
            }

            if (!includeDeletedRecords) {
                formatter.addBooleanWhereField(false, "Deleted");
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read, so with several matches the database's row order decides
            // which one is returned.
            if (rs.next()) {
                approver = new ComplexStageApprover();
                retval = loadData(rs, approver);
                if (retval) {
                    approver.setLoaded(true);
                    approver.setModified(false);
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            // A failure closing the result set is ignored, so the statement is still closed in the
            // inner finally.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
            } finally {
                if (s != null) {
                    s.close();
                }
            }
        }
        return approver;
    }

    /**
     * Returns the first row matching stage, user and original-approver fields, with Approver_Type
     * fixed to 0, or null. Only null or empty IDs are rejected here, not the ID format.
     */
    private ComplexStageApprover findApproverByUserID(AppContext ctx, String cAppStageID, String userID, String originalApproverID, String originalApproverGroupID, int originalApproverType, boolean includeDeletedRecords) throws SQLException, Exception {
        boolean retval = false;
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        ComplexStageApprover approver = null;

        //Validate input before loading data
        if ((cAppStageID == null) || (cAppStageID.length() == 0)) {
            return null;
        }

        if ((userID == null) || (userID.length() == 0)) {
            return null;
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(cAppStageID, ComplexStageApproverDB.Columns.STAGE_ID, (short) 1);
            formatter.addIdWhereField(userID, ComplexStageApproverDB.Columns.USERID, (short) 1);
            // Approver_Type is fixed to 0 rather than taken from a parameter.
            formatter.addIntWhereField(0, ComplexStageApproverDB.Columns.TYPE, (short) 1, (short) -1);

            if(!includeDeletedRecords)
            {
                formatter.addBooleanWhereField(false, "Deleted");
            }

            // A missing original approver ID or original group ID must be NULL in the row.
            // Otherwise the value must match exactly, and the original type is checked alongside
            // the ID.
            if (IdGenerator.isIDFormat(originalApproverID)) {
                formatter.addIdWhereField(originalApproverID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID, (short) 1);
                formatter.addIntWhereField(originalApproverType, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_Type, (short) 1, (short) -1);
            } else {
                formatter.addIsNullWhereField(ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_ID);
            }

            if (IdGenerator.isIDFormat(originalApproverGroupID)) {
                formatter.addIdWhereField(originalApproverGroupID, ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID, (short) 1);
            } else {
                formatter.addIsNullWhereField(ComplexStageApproverDB.Columns.ORIGINAL_APPROVER_GROUP_ID);
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                approver = new ComplexStageApprover();
                retval = loadData(rs, approver);
                if (retval) {
                    approver.setLoaded(true);
                    approver.setModified(false);
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
            } finally {
                if (s != null) {
                    s.close();
                }
            }
        }

        return approver;
    }

    /**
     * Stage approvers have no sub-items to save, so this does nothing.
     */
    @Override
    protected void saveSubitems(AppContext ctx, ComplexStageApprover object) throws SQLException, Exception {

    }

    /**
     * Deletes the Forwarded_Actions and User_ToDo_List rows that reference this approver, then the
     * approver row itself, so no child row is left pointing at a removed approver.
     */
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

        foriegnKeyTable.clear();
        foriegnKeyTable.put("STAGE_APPROVER_ID", Id);
        destroyByForeignKey(ctx, foriegnKeyTable, "Forwarded_Actions");

        foriegnKeyTable.clear();
        foriegnKeyTable.put("Stage_Approver_ID", Id);
        destroyByForeignKey(ctx, foriegnKeyTable, "User_ToDo_List");

        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Collects every user and group ID mentioned by the approvers, including forward-to,
     * forward-by and delegate users. It loads them in one call each and returns the maps (users by
     * ID, groups by ID). Null list entries are skipped, and IDs that fail to load are simply
     * absent.
     */
    public Pair<Map<String, User>, Map<String, Group>> loadUsersAndGroupsFromComplexStageApproverList(AppContext ctx, List<ComplexStageApprover> pendingApprovers) throws Exception {
        Set<String> groupIds = new HashSet<>();
        Set<String> userIds = new HashSet<>();

        for (ComplexStageApprover pendingApprover : pendingApprovers) {
            if (pendingApprover != null) {
                if (IdGenerator.isIDFormat(pendingApprover.approverGroupID())) {
                    groupIds.add(pendingApprover.approverGroupID());
                }
                if (IdGenerator.isIDFormat(pendingApprover.originalApproverGroupID())) {
                    groupIds.add(pendingApprover.originalApproverGroupID());
                }
                // Original_Approver_ID values go into the group ID set, alongside group and
                // original group IDs.
                if (IdGenerator.isIDFormat(pendingApprover.originalApproverID())) {
                    groupIds.add(pendingApprover.originalApproverID());
                }

                if (IdGenerator.isIDFormat(pendingApprover.approverUserID())) {
                    userIds.add(pendingApprover.approverUserID());
                }
                // Forwarded entries add the forwarding users. The delegate is added only when it
                // is in ID format.
                if(pendingApprover.getForwardedApproval() != null) {
                    userIds.add(pendingApprover.getForwardedApproval().getForwardTo());
                    userIds.add(pendingApprover.getForwardedApproval().getForwardBy());
                    if(IdGenerator.isIDFormat(pendingApprover.getForwardedApproval().getForwardByDelegate())){
                        userIds.add(pendingApprover.getForwardedApproval().getForwardByDelegate());
                    }
                }
            }
        }

        Set<User> users = new HashSet<>();
        Vector<Group> groups = new Vector<>();

        UserDB userdb = new UserDB();
        userdb.loadUsersByIDs(ctx, userIds, users, false, false);

        if(groupIds != null) {
            GroupMgrDB groupMgrDB = new GroupMgrDB();
            groupMgrDB.loadSpecifiedGroupList(ctx, new Vector<>(groupIds), groups, false);
        }

        // Indexes the loaded objects by object ID. A duplicate ID keeps the last object loaded.
        Map<String, User> usersById = new HashMap<>(users.size());
        for (User user : users)
        {
            usersById.put(user.getObjectID(), user);
        }
        Map<String, Group> groupsById = new HashMap<>(groups.size());
        for (Group group : groups)
        {
            groupsById.put(group.getObjectID(), group);
        }

        return new Pair<>(usersById, groupsById);
    }

    /**
     * Reloads the stored row and copies only the active flag onto it, so no other field of the
     * argument is written. It throws when the row cannot be loaded and returns the reloaded
     * object.
     */
    public ComplexStageApprover updateActiveFlag(AppContext ctx, ComplexStageApprover stageApprover) throws SQLException, Exception{
        ComplexStageApprover savedApprover = new ComplexStageApprover();
        if(!load(ctx, stageApprover.getObjectID(), savedApprover)){
            throw new SQLException("Active flag not updated because the ComplexStageApprover object cannot be loaded");
        }

        // Skips the update when the flag already matches, so no write happens on a no-op call.
        if(savedApprover.isActive() != stageApprover.isActive()) {
            savedApprover.setActive(stageApprover.isActive());
            update(ctx, savedApprover);
        }
        return savedApprover;
    }

    /**
     * Finds the stage approver that matches the submitted approval among the non-deleted approvers
     * of its stage. It then returns every forwarded entry whose forward action points at that
     * approver's ID. With no match it returns an empty list.
     */
    public List<ComplexStageApprover> findForwardedApprovals(AppContext ctx, PageListUserApproval submittedApproval) throws SQLException, Exception
    {
        Vector<ComplexStageApprover> approvers = findApproversByStageID(ctx, submittedApproval.getStageID(), false);
        // Matching relies on ComplexStageApprover.equals against the submitted approval. The list
        // also contains forwarded copies, so findAny may pick any equal entry.
        Optional<ComplexStageApprover> approvalOptional = approvers.stream().filter(approver -> approver.equals(submittedApproval)).findAny();

        if (approvalOptional.isPresent())
        {
            String approverID = approvalOptional.get().getObjectID();
            return approvers.stream().
                    filter(app -> app.isForwardedApproval() &&
                            Objects.equals(approverID, app.getForwardedApproval().getStageApprover())).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    /**
     * Soft-deletes the approver's Forwarded_Actions rows first, then the approver row itself.
     */
    @Override
    protected void markAsDeleted(AppContext ctx, String Id, String viewName) throws SQLException, Exception
    {
        Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
        foriegnKeyTable.put("STAGE_APPROVER_ID", Id);
        markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Forwarded_Actions", null, false);

        // Always uses TABLENAME, whatever viewName the caller passed.
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

}
