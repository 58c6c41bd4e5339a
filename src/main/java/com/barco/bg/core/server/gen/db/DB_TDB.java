/*
 * Base for database access that leaves connection handling to a subclass: each method here that
 * needs a connection borrows one and returns it in a finally block, while methods taking a
 * Connection parameter use the caller's and leave it open. A DBMS info tree, replaced by
 * SetDBMSInfo and extended by OverruleDBMSInfo, decides through its PureCLOB entry whether CLOB
 * columns stay CLOBs or become NVARCHAR. Table documents become a DB_TTableSchema and, where the
 * table is missing, a CREATE statement. WaitUntilStarted reports a flag set by DoSetup and cleared
 * by CloseDown.
 */
package com.barco.bg.core.server.gen.db;

import com.barco.bg.core.server.bgtypes.BG_TTree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Database access of the engine: connections come from the subclass, tables are described by
 * XML documents ("table" with "column" children: name, type as a java.sql.Types name, length)
 * and checked against the database, which gets a missing table created. The DBMS info tree may
 * set "PureCLOB" to "1" for databases that need CLOBs created empty and filled afterwards.
 */
public abstract class DB_TDB {
    /**
     * Entries are copied in, so later puts to a caller's tree do not show here.
     */
    private final BG_TTree iInfo = new BG_TTree();
    /**
     * volatile so the flag written by DoSetup or CloseDown in one thread is seen by threads
     * calling WaitUntilStarted.
     */
    private volatile boolean iStarted = false;

    /**
     * The subclass hands out the connections, so connection expiry and the pool size set up no
     * pool here.
     */
    protected DB_TDB(long expTime, int maxConn) {
    }

    /**
     * Every borrow in this class is paired with ReturnConnection in a finally block;
     * WaitUntilReachable takes null as not reachable.
     */
    public abstract Connection BorrowConnection();

    public abstract void ReturnConnection(Connection con);

    /**
     * The base has no alerter, so Alert and DB_TCChecker drop messages unless a subclass overrides
     * this.
     */
    protected DB_IAlerter GetAlerter() {
        return null;
    }

    /**
     * Clears before copying, so keys of an earlier tree do not survive and a null tree leaves the
     * info empty; call it before OverruleDBMSInfo, whose entries it would otherwise wipe.
     */
    public void SetDBMSInfo(String dbms, BG_TTree info) {
        iInfo.clear();
        if (info != null) {
            iInfo.putAll(info);
        }
    }

    /** Entries of the tree replace those of the DBMS info. */
    public void OverruleDBMSInfo(BG_TTree info) {
        if (info != null) {
            iInfo.putAll(info);
        }
    }

    public void DoSetup() {
        iStarted = true;
    }

    /**
     * Does not block: returns at once whether DoSetup has run since the last CloseDown.
     */
    public boolean WaitUntilStarted(long timeout) {
        return iStarted;
    }

    /** Waits until a connection can be borrowed, trying once a second. */
    public boolean WaitUntilReachable(long timeout) {
        // The deadline is checked only after an attempt, so even a timeout of 0 gives one try;
        // with 2500 ms, tries come at about 0, 1, 2 and 3 seconds before false is returned.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            Connection con = null;
            try {
                con = BorrowConnection();
                if (con != null) {
                    return true;
                }
            }
            catch (RuntimeException e) {
                // A RuntimeException from the subclass counts as one failed try; it is reported
                // and the loop goes on.
                Alert("Database not reachable", e);
            }
            finally {
                // The finally block also runs after return true, so the connection borrowed just
                // to test reachability goes back at once.
                if (con != null) {
                    ReturnConnection(con);
                }
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees the interruption, then
                // gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private void Alert(String msg, Throwable t) {
        DB_IAlerter a = GetAlerter();
        if (a != null) {
            a.Alert(msg, t);
        }
    }

    public void CloseDown(long timeout) {
        iStarted = false;
    }

    public boolean IsPureCLOB() {
        // Only the String "1" counts; "true", "yes" or an Integer 1 in the tree all give false.
        return "1".equals(iInfo.get("PureCLOB"));
    }

    public Clob MakeEmptyCLOB() throws SQLException {
        Connection con = BorrowConnection();
        try {
            // The connection goes back in the finally block before the caller receives the CLOB.
            return con.createClob();
        }
        finally {
            ReturnConnection(con);
        }
    }

    /** Writes data into the CLOB that the select (for update) returns. */
    public void FillCLOB(Connection con, String select, String data) throws SQLException {
        // The select must be updatable and return the CLOB in its first column; only the first row
        // changes, and no row changes nothing. The caller's connection stays open.
        try (Statement st = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
             ResultSet rs = st.executeQuery(select)) {
            if (rs.next()) {
                Clob c = rs.getClob(1);
                // Truncating first keeps old text longer than the new data from remaining behind
                // it; CLOB positions start at 1.
                c.truncate(0);
                c.setString(1, data);
                rs.updateClob(1, c);
                rs.updateRow();
            }
        }
    }

    public DB_TDataType GetDBMSDataType(int jdbcType) {
        // Example: Types.CLOB gives NVARCHAR unless PureCLOB is "1"; every other type passes
        // through unchanged.
        return new DB_TDataType(jdbcType == Types.CLOB && !IsPureCLOB() ? Types.NVARCHAR : jdbcType);
    }

    /**
     * These readers and setNString use the plain String and byte accessors of JDBC; subclasses may
     * override them for their DBMS.
     */
    public String ReadCLOB(ResultSet rs, int idx) throws SQLException {
        return rs.getString(idx);
    }

    public String ReadCLOB(ResultSet rs, short idx) throws SQLException {
        return rs.getString(idx);
    }

    public byte[] ReadBLOB(ResultSet rs, short idx) throws SQLException {
        return rs.getBytes(idx);
    }

    public String getNString(ResultSet rs, int idx) throws SQLException {
        return rs.getString(idx);
    }

    public String getNString(ResultSet rs, short idx) throws SQLException {
        return rs.getString(idx);
    }

    public void setNString(PreparedStatement ps, int idx, String value) throws SQLException {
        ps.setString(idx, value);
    }

    public static Timestamp Date2Timestamp(Date d) {
        return d == null ? null : new Timestamp(d.getTime());
    }

    /**
     * Keeps getTime's milliseconds, so a Timestamp's sub-millisecond nanoseconds are lost; null
     * gives null.
     */
    public static Date Timestamp2Date(Timestamp ts) {
        return ts == null ? null : new Date(ts.getTime());
    }

    /** Binds the values of the filters that take parameters, in their order in the clause. */
    public static void ResolveWhereClause(PreparedStatement ps, DB_TFilterSet filters, DB_TTableSchema schema) throws SQLException {
        // Parameters start at position 1, for a statement whose only placeholders are those of the
        // where clause.
        ResolveWhereClause(ps, filters, 1);
    }

    /**
     * Array values bind every element in order, negated or not; a single value binds, as a String,
     * only when the filter is not negated. Example from position 1: {"a","b"}, then "c", then
     * negated "d" bind 1=a, 2=b, 3=c and return 4, the next free position.
     */
    private static int ResolveWhereClause(PreparedStatement ps, DB_TFilterSet filters, int pos) throws SQLException {
        for (DB_TFilter f : filters.Filters()) {
            if (f.iValue instanceof String[]) {
                for (String v : (String[]) f.iValue) {
                    ps.setString(pos++, v);
                }
            }
            else if (!f.iNegation) {
                ps.setString(pos++, (String) f.iValue);
            }
        }
        return pos;
    }

    /** Sets the columns of the rows the filters select; returns the number of rows changed. */
    public int UpdateRecords(Connection con, DB_TTableSchema schema, DB_TFilterSet filters, Hashtable values) throws SQLException {
        // Column names are taken from the key set once into an array, so the SET list that
        // MakeSQLUpdate builds and the values bound at 1..n share one order.
        String[] cols = new String[values.size()];
        int i = 0;
        for (Object k : values.keySet()) {
            cols[i++] = (String) k;
        }
        try (PreparedStatement ps = con.prepareStatement(schema.MakeSQLUpdate(cols, filters.AsWhereClauseString()))) {
            for (i = 0; i < cols.length; i++) {
                ps.setObject(i + 1, values.get(cols[i]));
            }
            // Where-clause parameters follow the SET values: with two columns, filter values start
            // at position 3.
            ResolveWhereClause(ps, filters, cols.length + 1);
            return ps.executeUpdate();
        }
    }

    public void DropTable(String table) throws SQLException {
        Execute("drop table " + table);
    }

    /** Refreshes the statistics of the database's tables; prefix names the caller in the log. */
    public void Reindex(String prefix) {
        try {
            // Any product whose name lacks H2 gets the stored-procedure call; IsH2 borrows its own
            // connection before Execute borrows another.
            Execute(IsH2() ? "analyze" : "exec sp_updatestats");
        }
        catch (SQLException e) {
            // SQL failures are reported rather than thrown, so callers see no SQLException from a
            // reindex.
            Alert(prefix + ": reindex failed", e);
        }
    }

    private boolean IsH2() throws SQLException {
        Connection con = BorrowConnection();
        try {
            // Matched case-insensitively, e.g. a product name H2 or h2 database both count.
            return con.getMetaData().getDatabaseProductName().toUpperCase().contains("H2");
        }
        finally {
            ReturnConnection(con);
        }
    }

    private void Execute(String sql) throws SQLException {
        Connection con = BorrowConnection();
        // The statement closes before the finally block hands the connection back.
        try (Statement st = con.createStatement()) {
            st.execute(sql);
        }
        finally {
            ReturnConnection(con);
        }
    }

    /** Subclasses find the table's document; the base knows none. */
    public DB_TTableSchema VerifyTable(String tableName) {
        // Returning null means no schema is known for the table.
        return null;
    }

    /**
     * The schema the document describes. A table the database lacks is created from it.
     */
    public DB_TTableSchema VerifyTable(String tableName, Document doc) throws SQLException {
        // Builds the schema and the CREATE statement in one pass over the column elements in
        // document order, before any connection is borrowed, so a bad document fails without
        // touching the database.
        DB_TTableSchema sch = new DB_TTableSchema(tableName);
        StringBuilder create = new StringBuilder("create table ").append(tableName).append(" (");
        List<?> cols = doc.getRootElement().getChildren("column");
        for (int i = 0; i < cols.size(); i++) {
            Element c = (Element) cols.get(i);
            String type = c.getAttributeValue("type");
            String len = c.getAttributeValue("length");
            // A missing length gives 0, so no size is written; a non-numeric one throws
            // NumberFormatException.
            int length = len == null ? 0 : Integer.parseInt(len);
            int jdbc;
            try {
                // The type must name a java.sql.Types field, e.g. VARCHAR; the same name is
                // written into the SQL as given.
                jdbc = Types.class.getField(type).getInt(null);
            }
            catch (ReflectiveOperationException e) {
                throw new SQLException("Unknown column type " + type + " in " + tableName);
            }
            sch.AddColumn(c.getAttributeValue("name"), jdbc, length);
            // Example: id INTEGER with key="1" and name VARCHAR with length 40 give "create table
            // T (id INTEGER not null, name VARCHAR(40))".
            create.append(i == 0 ? "" : ", ").append(c.getAttributeValue("name")).append(' ')
                  .append(length > 0 ? type + "(" + length + ")" : type)
                  .append("1".equals(c.getAttributeValue("key")) ? " not null" : "");
        }
        create.append(')');
        Connection con = BorrowConnection();
        try {
            // An existing table is left as it is, and the schema from the document is returned in
            // both cases.
            if (!TableExists(con.getMetaData(), tableName)) {
                try (Statement st = con.createStatement()) {
                    st.execute(create.toString());
                }
            }
        }
        finally {
            ReturnConnection(con);
        }
        return sch;
    }

    private static boolean TableExists(DatabaseMetaData md, String table) throws SQLException {
        // Tries the name as given, then upper and lower case, since the DBMS may store unquoted
        // names in either case; e.g. wf_Job is looked up as wf_Job, WF_JOB and wf_job.
        for (String t : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
            try (ResultSet rs = md.getTables(null, null, t, null)) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes every row of the engine's tables (those starting with "wf_") to the file as text,
     * one "table: column=value; ..." line a row, and tells the observer of each table written.
     *
     * @return the file, or null when the backup failed
     */
    public Object BackupDB(File target, Observer obs) {
        // Borrowed before the file is opened, so a file that cannot be created still reaches the
        // catch, and the finally block returns the connection.
        Connection con = BorrowConnection();
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8))) {
            DatabaseMetaData md = con.getMetaData();
            try (ResultSet tables = md.getTables(null, null, "%", new String[] { "TABLE" })) {
                while (tables.next()) {
                    String t = tables.getString("TABLE_NAME");
                    // Only tables whose name starts with wf_, in any case, are written.
                    if (!t.toLowerCase().startsWith("wf_")) {
                        continue;
                    }
                    try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select * from " + t)) {
                        ResultSetMetaData rmd = rs.getMetaData();
                        while (rs.next()) {
                            StringBuilder b = new StringBuilder(t).append(':');
                            for (int i = 1; i <= rmd.getColumnCount(); i++) {
                                // Each row becomes one line such as "wf_job: ID=7; NAME=x;"; SQL
                                // NULL appears as the word null because getString gives null.
                                b.append(' ').append(rmd.getColumnName(i)).append('=').append(rs.getString(i)).append(';');
                            }
                            out.println(b);
                        }
                    }
                    if (obs != null) {
                        // The observer gets a null Observable and one message per table, after all
                        // its rows are written.
                        obs.update(null, "Backed up " + t);
                    }
                }
            }
            // The PrintWriter closes before the method returns, so the file is complete when
            // target is handed back.
            return target;
        }
        catch (Exception e) {
            if (obs != null) {
                // On failure the file keeps whatever was written so far, and null is returned.
                obs.update(null, "Backup failed: " + e);
            }
            return null;
        }
        finally {
            ReturnConnection(con);
        }
    }
}
