/*
 * Loads restricted sets from Restricted_Sets together with their values. Each public loader builds
 * its statement with the private formatter method, which clears the context's shared formatter and
 * adds the filter and deleted conditions. It then hands that statement to select, which orders by
 * name, binds any extra values, reads the sets and only afterwards loads each set's values.
 * cleanup delegates to BaseMgr for this table.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists of restricted sets (Restricted_Sets), each loaded with its values, by name.
 */
public class RestrictedSetListDB extends RestrictedSetDB {

    /**
     * Passes age and running through unchanged, with a plain RestrictedSetDB for BaseMgr to use on
     * TABLENAME.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new RestrictedSetDB());
    }

    /**
     * The sets selected by formatter (with values bound in order), each with its values.
     */
    private Vector<RestrictedSet> select(AppContext ctx, SqlSelectFormatter formatter, Object... values) throws SQLException, Exception {
        // Added here, after all where conditions, so every loader gets name order.
        formatter.addOrderByField(Columns.NAME);
        Vector<RestrictedSet> result = new Vector<RestrictedSet>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so values[0] binds to the first placeholder, for
                // example the timestamp from loadListWithValuesModifiedSince.
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    RestrictedSet set = new RestrictedSet();
                    // Rows for which loadData returns false are dropped rather than added half
                    // filled.
                    if (loadData(rs, set)) {
                        result.addElement(set);
                    }
                }
            }
        }
        // Values are loaded after the result set and statement are closed, so loadValues runs its
        // queries with no cursor of this select still open.
        for (RestrictedSet set : result) {
            Vector<RestrictedSetValue> setValues = new Vector<RestrictedSetValue>();
            loadValues(ctx, set.getObjectID(), setValues);
            set.setValuesList(setValues);
            set.successfulUpdate();
        }
        return result;
    }

    private SqlSelectFormatter formatter(AppContext ctx, List<Criteria> filterList, boolean applyDeleted) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may hold an earlier statement, so it is cleared
        // before reuse.
        formatter.clear();
        formatter.setView(TABLENAME);
        if (null != filterList && !filterList.isEmpty()) {
            new Filter().buildWhereClause(formatter, filterList);
        }
        if (applyDeleted) {
            formatter.addBooleanWhereField(false, DELETED);
        }
        return formatter;
    }

    /**
     * Replaces the content of list with the sets matching filterList (only the undeleted ones with
     * applyDeleted).
     */
    public boolean loadList(AppContext ctx, Vector<RestrictedSet> list, Vector<Criteria> filterList, boolean applyDeleted)
            throws SQLException, Exception {
        // The new sets are read before list is emptied, so if select throws, the list keeps its
        // old content.
        Vector<RestrictedSet> result = select(ctx, formatter(ctx, filterList, applyDeleted));
        list.removeAllElements();
        list.addAll(result);
        return !list.isEmpty();
    }

    /**
     * Same as loadList, into table by set id.
     */
    public boolean loadTableWithValues(AppContext ctx, Hashtable<String, RestrictedSet> table, Vector<Criteria> filterList,
            boolean applyDeleted) throws SQLException, Exception {
        // Unlike loadList, the table is cleared before the query, so a failing select leaves it
        // empty; a repeated id keeps the later set.
        table.clear();
        for (RestrictedSet set : select(ctx, formatter(ctx, filterList, applyDeleted))) {
            table.put(set.getObjectID(), set);
        }
        return !table.isEmpty();
    }

    /**
     * The sets with the given ids.
     */
    public Vector<RestrictedSet> loadListWithValues(AppContext ctx, Vector<String> objectIdList) throws SQLException, Exception {
        // A null or empty id list returns an empty Vector without running any query.
        if (null == objectIdList || objectIdList.isEmpty()) {
            return new Vector<RestrictedSet>();
        }
        // No deleted condition is added, so deleted sets with listed ids are returned too.
        SqlSelectFormatter formatter = formatter(ctx, null, false);
        formatter.addIdSetWhereField(new ArrayList<String>(objectIdList), ID);
        return select(ctx, formatter);
    }

    /**
     * The sets, deleted ones included, modified since modifiedSince (all of them for 0 or less).
     */
    public Vector<RestrictedSet> loadListWithValuesModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception {
        SqlSelectFormatter formatter = formatter(ctx, null, false);
        if (modifiedSince <= 0) {
            return select(ctx, formatter);
        }
        // The >= test also includes rows modified exactly at modifiedSince, which the Timestamp
        // constructor reads as milliseconds since the epoch.
        formatter.addStatementWhereField(LAST_MODIFIED + " >= ?");
        return select(ctx, formatter, new Timestamp(modifiedSince));
    }
}
