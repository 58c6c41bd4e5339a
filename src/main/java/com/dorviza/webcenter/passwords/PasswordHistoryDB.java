/*
 * Stores and loads password history rows in the Password_History table through the BaseObjectDB
 * persistence hooks, mapping each PasswordHistory's user id, hash version, salt and hash value to
 * columns. savePasswordHistory inserts a new row and then calls deleteExcess, which ranks each
 * user's non-deleted rows newest first by last_modified and destroys those past the kept count.
 * loadByUserId reads back one user's non-deleted rows. Both select methods clear the context's
 * shared select formatter before building their query on it.
 */
package com.dorviza.webcenter.passwords;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal API to work with Password history objects
 */
public class PasswordHistoryDB extends BaseObjectDB<BaseObject> {

    private static final Logger _logger = LogMgr.getLogger(PasswordHistoryDB.class);

    public class Columns {
        public static final String USERID = "USER_ID";
        public static final String HASHVERSION = "Hash_Version";
        public static final String HASHSALT = "Hash_Salt";
        public static final String HASHVALUE = "Hash_Value";
    }

    public static final String TABLENAME = "Password_History";

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter ssf) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter ssf, BaseObject base) {
        // base must be a PasswordHistory or the cast throws ClassCastException; the Deleted flag
        // is written alongside the four history columns.
        PasswordHistory passwordHistory = (PasswordHistory) base;
        ssf.addBooleanField("Deleted", passwordHistory.isDeleted());
        ssf.addIdField(Columns.USERID, passwordHistory.getUserID());
        ssf.addIntField(Columns.HASHVERSION, passwordHistory.getHashVersion());
        ssf.addStringField(Columns.HASHSALT, passwordHistory.getHashSalt(), false);
        ssf.addStringField(Columns.HASHVALUE, passwordHistory.getHashValue(), false);
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception {
    }

    @Override
    protected boolean loadData(ResultSet result, BaseObject base) throws SQLException {
        // The base class reads the common fields first; the history columns are read only when
        // that succeeds.
        boolean success = super.loadData(result, base);
        PasswordHistory rule = (PasswordHistory) base;

        if (success) {
            try {
                rule.setUserID(JdbcUtility.getID(result, Columns.USERID));
                rule.setHashVersion(JdbcUtility.getInt(result, Columns.HASHVERSION));
                rule.setHashSalt(JdbcUtility.getString(result, Columns.HASHSALT));
                rule.setHashValue(JdbcUtility.getString(result, Columns.HASHVALUE));

                rule.successfulUpdate();
                success = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "PasswordHistoryDB:loadData", ex);
            }
        }
        return success;
    }

    public List<PasswordHistory> loadByUserId(AppContext ctx, String userid) throws SQLException {
        SqlSelectFormatter ssf = ctx.getSqlSelectFormatter();
        ssf.clear();
        ssf.setView(TABLENAME);
        ssf.addIdWhereField(userid, Columns.USERID, (short) 1);
        // Rows flagged Deleted are left out, the same filter deleteExcess applies.
        ssf.addBooleanWhereField(false, "Deleted");

        String statement = ssf.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement);) {

            List<PasswordHistory> result = new ArrayList<PasswordHistory>();
            while (rs.next()) {

                PasswordHistory item = new PasswordHistory();
                // A row for which loadData reports failure is dropped and the read goes on with
                // the next row.
                if (this.loadData(rs, item)) {
                    result.add(item);
                }
            }
            return result;
        } catch (SQLException ex) {
            // Logged here and rethrown, so the caller still sees the failure.
            _logger.log(Level.SEVERE, "PasswordHistoryDB:loadByUserId", ex);
            throw ex;
        }
    }

    /**
     * The insert comes before the trim so the new row, being the most recently modified, is ranked
     * first when deleteExcess runs; the trim filters on userId, not on the payload's own user id.
     */
    public void savePasswordHistory(AppContext ctx, PasswordHistory payload, String userId, int history) throws SQLException, Exception {
        // create the id 
        String id = ctx.getIdGenerator().getNextPasswordHistoryID(ctx.getSiteID());

        // first insert the now history item
        insert(ctx, id, payload);

        // remove the excess history items
        deleteExcess(ctx, userId, history);
    }

    /**
     * Keeps the newest history - 1 rows of each user and destroys the rest; with history 5 and six
     * rows, rows ranked 5 and 6 are destroyed and four remain.
     */
    public void deleteExcess(AppContext ctx, String userId, int history) throws SQLException {
        final String rnAlias = "rn";
        SqlSelectFormatter ssf = ctx.getSqlSelectFormatter();
        ssf.clear();
        ssf.setView(PasswordHistoryDB.TABLENAME);
        ssf.addResultField("ID");
        ssf.addResultField(Columns.USERID);
        // Numbers each user's rows separately, 1 for the most recently modified, so the rank
        // restarts for every user id.
        ssf.addResultField("ROW_NUMBER() OVER(PARTITION BY " + Columns.USERID + " ORDER BY last_modified DESC)", rnAlias);
        ssf.addBooleanWhereField(false, "Deleted");
        // When userId is not in id format no user filter is added, and every user's rows are
        // ranked and trimmed in one pass.
        if (IdGenerator.isIDFormat(userId)) {
            ssf.addIdWhereField(userId, Columns.USERID, (short) 1);
        }
        // Sorting by user then rank makes each user's rows arrive newest first, which the lists
        // built below rely on.
        ssf.addOrderByField(Columns.USERID);
        ssf.addOrderByField(rnAlias);

        String statementString = ssf.getStatement();

        Map<String, List<String>> pwMap = new HashMap<>();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString);) {
            while (rs.next()) {
                String user_id = JdbcUtility.getID(rs, Columns.USERID);
                String id = JdbcUtility.getID(rs, "ID");
                if (!pwMap.containsKey(user_id)) {
                    pwMap.put(user_id, new ArrayList<>());
                }
                // Ids are appended in result order, so index 0 of each list is that user's newest
                // row.
                pwMap.get(user_id).add(id);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PasswordHistoryDB:markExcessAsDeleted", ex);
            throw ex;
        }

        // delete any excess 
        final int max = history - 1;
        // Each list is trimmed from index max onward; a list no longer than max is left untouched.
        for (String user_id : pwMap.keySet()) {
            List<String> user_ids = pwMap.get(user_id);
            if (user_ids.size() > max) {
                for (int i = max; i < user_ids.size(); i++) {
                    try {
                        // A failed destroy is logged and rethrown, ending the pass with later rows
                        // not yet removed.
                        BaseObjectDB.destroy(ctx, user_ids.get(i), PasswordHistoryDB.TABLENAME);
                    } catch (SQLException ex) {
                        _logger.log(Level.SEVERE, "PasswordHistoryDB:markExcessAsDeleted", ex);
                        throw ex;
                    }
                }
            }
        }
    }

}
