/*
 * Keeps a tree of design characteristics in one table, where each row's FullPath is its parent's
 * path plus one four-character segment made of digits and uppercase letters. Every read goes
 * through getCharacteristics, which asks buildSelect for the SQL of one LOAD_ operation, runs it
 * on the context's connection and turns each row into a DesignCharacteristic with loadData. Adding
 * a row first validates the code and parent. Then buildNextKey reads the highest child path,
 * increments its last segment with nextKey and appends it to the parent path before insert writes
 * the row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class DesignCharacteristicMgrDB {
    /**
     * Column reader used by loadData; one instance is created per manager and reused for every
     * row.
     */
    protected JdbcUtility _jdbcUtil;
    public static final String TABLENAME = "design_Characteristics";

    public DesignCharacteristicMgrDB() {
        _jdbcUtil = new JdbcUtility();
    }

    /**
     * Column names of TABLENAME used by the selects, inserts and deletes below; FullPath holds the
     * concatenated four-character segments from the root down.
     */
    public class Columns {
        public static final String CODE = "Code";
        public static final String DESCRIPTION = "Description";
        public static final String PATH = "FullPath";
        public Columns() {}
    }

    /**
     * Operation codes switched on in buildSelect, where each one picks the where and order-by
     * fields; any other value falls to the default case and yields an empty statement.
     */
    public static final short LOAD_SINGLE = 0;
    public static final short LOAD_LEVEL = 1;
    public static final short LOAD_BRANCH = 2;
    public static final short LOAD_TREE = 3;
    public static final short LOAD_ROOT_LEVEL = 4;
    public static final short LOAD_PARENTS = 5;
    public static final short LOAD_KEY = 6;
    public static final short LOAD_MAX_KEY = 7;

    /**
     * Segment given to the first child of a node that has no children yet.
     */
    protected static final String MINHIERKEY = "0000";
    protected static final String MAXHIERKEY = "ZZZZ";
    /**
     * Bounds for nextKey: a character at or above MaxAsciiChar wraps to MinAsciiChar and carries
     * into the character to its left.
     */
    protected static final int MinAsciiChar = '0';
    protected static final int MaxAsciiChar = 'Z';
    /**
     * The two character ranges a segment may use; after an increment nextKey skips anything
     * between them, so '9' is followed by 'A'.
     */
    protected static final int RNG1BEGIN    = '0';
    protected static final int RNG1END      = '9';
    protected static final int RNG2BEGIN    = 'A';
    protected static final int RNG2END      = 'Z';

    /**
     * Copies one result row into the characteristic and derives its level from the path length;
     * returns true on success, while any failure is logged and rethrown rather than returned as
     * false.
     */
    protected boolean loadData(ResultSet rs, JdbcUtility jdbcUtil, DesignCharacteristic characteristic)
    throws Exception {
        boolean retval = false;
        try {
            characteristic.setCode(jdbcUtil.getString(rs, Columns.CODE));
            characteristic.setDescription(jdbcUtil.getString(rs, Columns.DESCRIPTION));
            String path = jdbcUtil.getString(rs, Columns.PATH);
            characteristic.setFullPath(path);
            // Each level adds four characters and the root level is 0: an eight-character path
            // such as "00010002" gives 8 / 4 - 1 = 1.
            int pathLength = (path.length() / 4) - 1;
            short level = (new Integer(pathLength)).shortValue();
            characteristic.setLevel(level);
            retval = true;
        }
        catch(Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "loadData", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Finds a characteristic by its full path (LOAD_KEY) rather than by code. The target is
     * cleared first, so on a miss it is left empty and false is returned; on a match only the
     * first row is copied.
     */
    public boolean load(AppContext ctx, String key, DesignCharacteristic designChar) throws SQLException, Exception{
        Vector list = new Vector();
        boolean retval = this.getCharacteristics(ctx, key, list, (Vector)null, LOAD_KEY);
        designChar.clear();
        if(retval) {
            DesignCharacteristic value = (DesignCharacteristic)list.elementAt(0);
            designChar.setCode(value.getCode());
            designChar.setDescription(value.getDescription());
            designChar.setFullPath(value.getFullPath());
            designChar.setLevel(value.getLevel());
            designChar.setLoaded(true);
        }
        return retval;
    }

    /**
     * Returns the FullPath value of the first row of the LOAD_MAX_KEY query for the given parent
     * path, or an empty string when no row comes back. Close failures in finally are ignored so
     * they don't replace the result or the original exception.
     */
    private String loadMaxKey(AppContext ctx, String key)
        throws SQLException, Exception{
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        String maxKey = "";
        try {
            statementString = buildSelect(ctx, key, (Vector)null, LOAD_MAX_KEY);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                maxKey = JdbcUtility.getString(rs, 1);
            }
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "loadMaxKey", ex.getMessage());
            throw ex;
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "loadMaxKey", ex.getMessage());
            throw ex;
        }
        finally {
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
        return maxKey;
    }

    /**
     * Loads every row, narrowed only by the optional filter list, ordered by path and then by
     * description.
     */
    public boolean loadTree(AppContext ctx, Vector<DesignCharacteristic> objectList, Vector filterList) throws SQLException, Exception{
        return(getCharacteristics(ctx, "", objectList, filterList, LOAD_TREE));
    }

    /**
     * Id is a code: the node is looked up first so its full path can be split into the path of
     * each ancestor; returns false without a second query when no node has that code.
     */
    public boolean loadParents(AppContext ctx, String Id, Vector objectList, Vector filterList) throws SQLException, Exception{
        DesignCharacteristic object = new DesignCharacteristic();
        if (loadNode(ctx, Id, object)) {
            return(getCharacteristics(ctx, object.getFullPath(), objectList, filterList, LOAD_PARENTS));
        }
        else {
            return false;
        }
    }

    /**
     * Same as load but matches on Code (LOAD_SINGLE) and takes the whole first row through copy.
     */
    public boolean loadNode(AppContext ctx, String code, DesignCharacteristic designChar) throws SQLException, Exception {
        Vector list = new Vector();
        boolean retval = getCharacteristics(ctx, code, list, (Vector)null, LOAD_SINGLE);
        designChar.clear();
        if(retval) {
            designChar.copy((DesignCharacteristic)list.elementAt(0));
        }
        return retval;
    }

    /**
     * Shared query routine behind all loads. The caller's list is emptied before rows are added,
     * so it holds only this query's results, and the return value is true exactly when at least
     * one row was added, whatever the last loadData call returned.
     */
    private boolean getCharacteristics(AppContext ctx, String key, Vector objectList, Vector filterList, short operation) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try{
            statementString = buildSelect(ctx, key, filterList, operation);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            DesignCharacteristic object = null;
            objectList.removeAllElements();
            while (rs.next()){
                object = new DesignCharacteristic();
                retval = loadData(rs, _jdbcUtil, object);
                if (retval){
                    // Rows come straight from the database, so they are marked loaded and
                    // unmodified; an insert call on such an object therefore sends no statement.
                    object.setLoaded(true);
                    object.setModified(false);
                    objectList.addElement(object);
                }
            }
            if (objectList.size() > 0) {
                retval = true;
            }
            else {
                retval = false;
            }
        }
        catch (SQLException ex) {
            // The built SQL text is logged with the exception so the failing statement can be
            // seen.
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "load", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "load", statementString, ex);
            throw ex;
        }
        finally {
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
        return retval;
    }

    /**
     * Turns an operation code and its key into a SELECT on TABLENAME. The formatter is the
     * context's shared instance, so it is cleared before fields are added; value is a code for
     * LOAD_SINGLE and a path for the path-based cases.
     */
    private String buildSelect(AppContext ctx, String value, Vector filterList, short operation) throws SQLException, Exception {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        switch (operation) {
            case LOAD_SINGLE: {
                formatter.addStringWhereField(value, Columns.CODE, (short) 1, (short) 4);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_KEY: {
                formatter.addStringWhereField(value, Columns.PATH, (short) 1, (short) -1);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_MAX_KEY: {
                // Only the path column is selected here; getMaxKey then keeps its last four
                // characters as the highest child segment.
                formatter.addResultField(Columns.PATH, (short) 11);
                formatter.addStringWhereField(value, Columns.PATH, (short) 7, (short) -1);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_TREE: {
                // With no filters the tree query has no where clause and covers the whole table.
                if((filterList != null) && (filterList.size() > 0)) {
                    Filter filter = new Filter();
                    filter.buildWhereClause(formatter, filterList);
                }
                formatter.addOrderByField(Columns.PATH, (short) 2);
                formatter.addOrderByField(Columns.DESCRIPTION);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_BRANCH: {
                formatter.addStringWhereField(value, Columns.PATH, (short) 2, (short) -1);
                formatter.addOrderByField(Columns.PATH, (short) 2);
                formatter.addOrderByField(Columns.PATH);
                formatter.addOrderByField(Columns.CODE);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_LEVEL: {
                // Segment count of the key plus one: a four-character path "0001" gives (4 + 4) /
                // 4 = 2, passed to the formatter as an integer condition on the path column.
                int levelLength = (value.length() + 4) / 4;
                formatter.addIntWhereField(levelLength, Columns.PATH, (short) 1, (short) -1);
                //Children
                formatter.addOrderByField(Columns.PATH);
                formatter.addOrderByField(Columns.CODE);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_ROOT_LEVEL: {
                formatter.addIntWhereField(4, Columns.PATH, (short) 1, (short) 2);
                formatter.addOrderByField(Columns.CODE);
                statementString = formatter.getStatement();
                break;
            }
            case LOAD_PARENTS: {
                // Each prefix of the path, the path itself included, becomes an entry in a set
                // condition on the path column, so the node and all its ancestors are selected.
                Vector parentIDList = new Vector();
                buildParentPathList(value, parentIDList);
                formatter.addIdSetWhereField(parentIDList, Columns.PATH);
                // Ordering is added only when there is more than one path, that is when the node
                // is below the root level.
                if(parentIDList.size() > 1) {
                    formatter.addOrderByField(Columns.PATH, (short) 2);
                    formatter.addOrderByField(Columns.PATH);
                    formatter.addOrderByField(Columns.CODE);
                }
                statementString = formatter.getStatement();
                break;
            }
            default: {
                break;
            }
        }
        return statementString;
    }

    /**
     * Fills list with the path and each shorter prefix, dropping four characters at a time:
     * "00010002" gives "00010002" then "0001". An empty path still adds one empty string before
     * the loop ends.
     */
    private void buildParentPathList(String path, Vector list) {
        list.removeAllElements();
        boolean getOut = false;
        int beginIndex = 0;
        int endIndex = path.length();
        while(!getOut) {
            String parentKey = path.substring(beginIndex, endIndex);
            list.addElement(parentKey);
            endIndex -= 4;
            if (endIndex <= beginIndex) {
                getOut = true;
            }
        }
    }

    /**
     * Adds a row under the parent whose full path is parentKey. The code must be non-empty and not
     * yet in the table, and a non-empty parent path must match an existing row, all before a path
     * is computed, so a rejected call writes nothing.
     */
    public void addCharacteristic(AppContext ctx, String parentKey, DesignCharacteristic designChar) throws SQLException, Exception {
        String code = designChar.getCode();
        if(code == null || code.length() == 0) {
            throw new Exception("Code is empty.");
        }
        DesignCharacteristic existChar = new DesignCharacteristic();
        boolean retval = loadNode(ctx, code, existChar);
        if(retval) {
            throw new Exception("Code is not unique.");
        }
        DesignCharacteristic parentChar = new DesignCharacteristic();
        if((parentKey != null) && (parentKey.length() > 0) && !load(ctx, parentKey, parentChar)) {
            throw new Exception("Parent Key does not exist.");
        }
        designChar.setFullPath(buildNextKey(ctx, parentKey));
        insert(ctx, designChar);
    }

    /**
     * Same checks as addCharacteristic, but the parent is found by its code and its stored full
     * path becomes the prefix of the new path.
     */
    public void addCharacteristicByCode(AppContext ctx, String parentCode, DesignCharacteristic designChar)
    throws SQLException, Exception {
        String code = designChar.getCode();
        if(code == null || code.length() == 0) {
            throw new Exception("Code is empty.");
        }
        DesignCharacteristic existChar = new DesignCharacteristic();
        boolean retval = loadNode(ctx, code, existChar);
        if(retval) {
            throw new Exception("Code is not unique.");
        }
        DesignCharacteristic parentChar = new DesignCharacteristic();
        if((parentCode != null) && (parentCode.length() > 0) && !loadNode(ctx, parentCode, parentChar)) {
            throw new Exception("Parent Code does not exist.");
        }
        designChar.setFullPath(buildNextKey(ctx, parentChar.getFullPath()));
        insert(ctx, designChar);
    }

    /**
     * Appends the next free segment to the parent path: parent "0001" whose highest child is
     * "00010003" gives "00010004", and a parent with no children gets "0001" + "0000".
     */
    private String buildNextKey(AppContext ctx, String parentKey)
    throws SQLException, Exception {
        String maxLevelKey = getMaxKey(ctx, parentKey);
        String nextAvailableKey = nextKey(parentKey, maxLevelKey);
        return (parentKey + nextAvailableKey);
    }

    /**
     * Reduces the highest child path to its last four characters, the child's own segment; an
     * empty result means the parent has no children.
     */
    private String getMaxKey(AppContext ctx, String parentKey)
    throws SQLException, Exception {
        String path = loadMaxKey(ctx, parentKey);
        int pathLength = path.length();
        if(pathLength == 0){
            return path;
        }
        else{
            return path.substring(pathLength - 4, pathLength);
        }
    }

    /**
     * Increments a four-character segment like a number whose digits run 0-9 then A-Z, starting
     * from the rightmost character. A character at 'Z' becomes '0' and the loop moves left to
     * carry; the first character below 'Z' is incremented and the loop stops. parentKey is not
     * read.
     */
    private String nextKey(String parentKey, String lastUsedKey)
    throws SQLException, Exception {
        if(lastUsedKey == null || lastUsedKey.length() == 0) {
            return MINHIERKEY; /* First child for this node */
        }
        char[] s = lastUsedKey.toCharArray();
        StringBuffer key;
        for(int n = 4; n > 0; n--) {
            // Carry example: for "000Z" the last character wraps to '0', then the third becomes
            // '1', giving "0010".
            if(s[n-1] >= MaxAsciiChar) {
                s[n-1] = (char)MinAsciiChar;
                continue; /* Goes back to the top of the loop */
            }

            s[n-1]++;
            // The following statement will bring s[n-1] pointer
            // to the new location of the character where a next
            // child will be added.
            while(true) {
                // && binds tighter than ||, so this skips characters below '0' or between '9' and
                // 'A': after '9' the increment gives ':' and the loop climbs to 'A', turning
                // "0009" into "000A".
                if ((s[n-1] < RNG1BEGIN) || (s[n-1] > RNG1END) &&
                (s[n-1] < RNG2BEGIN)) {
                    s[n-1]++;
                }
                else {
                    break;
                }
            }
            break; /* Lets get out of this loop */
        }

        key = new StringBuffer();
        key.append(s);
        return key.toString();
    }

    /**
     * Sends the INSERT only when the object is marked modified; either way it ends marked loaded
     * and unmodified, so a second call for the same object sends nothing.
     */
    private void insert(AppContext ctx, DesignCharacteristic designChar)
    throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        try {
            if(designChar.isModified()) {
                SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                formatter.clear();
                formatter.setView(TABLENAME);
                setupData(formatter, designChar);
                statementString = formatter.getInsertStatement();
                s = ctx.getConnection().createStatement();
                s.executeUpdate(statementString);
            }
            designChar.setLoaded(true);
            designChar.setModified(false);
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "insert", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "insert", statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Only code, description and the trimmed path are written; Level is not a column here and is
     * rebuilt from the path by loadData.
     */
    private void setupData(SqlUpdateFormatter formatter, DesignCharacteristic characteristic) {
        String path = characteristic.getFullPath();
        formatter.addStringField(Columns.CODE, characteristic.getCode(), false);
        formatter.addStringField(Columns.DESCRIPTION, characteristic.getDescription(), false);
        formatter.addStringField(Columns.PATH, path.trim(), false);
    }

    /**
     * Deletes with the same string condition on the path column that LOAD_BRANCH builds in
     * buildSelect. Only SQLException is caught and logged; other exceptions and a failure while
     * closing the statement propagate unlogged.
     */
    public void deleteCharacteristic(AppContext ctx, String key) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(key, Columns.PATH, (short) 2, (short) -1);
            statementString = formatter.getDeleteStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        }
        catch (SQLException x) {
            LogMgr.getLogger().logp(Level.SEVERE, "DesignCharacteristicMgrDB", "deleteCharacteristic", x.getMessage());
            throw x;
        }
        finally {
            if(s != null) {
                s.close();
            }
        }
    }
}
