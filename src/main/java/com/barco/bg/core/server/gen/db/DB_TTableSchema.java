package com.barco.bg.core.server.gen.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one table (name, JDBC type, length) and the SQL built on them.
 */
public class DB_TTableSchema {
    private final String iTableName;
    private final List<String> iColumns = new ArrayList<String>();
    private final List<Integer> iTypes = new ArrayList<Integer>();
    private final List<Integer> iLengths = new ArrayList<Integer>();

    public DB_TTableSchema(String tableName) {
        iTableName = tableName;
    }

    public void AddColumn(String name, int jdbcType, int length) {
        iColumns.add(name);
        iTypes.add(jdbcType);
        iLengths.add(length);
    }

    public String GetTableName() {
        return iTableName;
    }

    int IndexOf(String col) {
        for (int i = 0; i < iColumns.size(); i++) {
            if (iColumns.get(i).equalsIgnoreCase(col)) {
                return i;
            }
        }
        return -1;
    }

    int GetColumnType(String col) {
        int i = IndexOf(col);
        return i < 0 ? java.sql.Types.VARCHAR : iTypes.get(i);
    }

    /** Fills lens[i] with the length of cols[i]; 0 for a column the table does not hold. */
    public void FillColumnLengths(int[] lens, String[] cols) {
        for (int i = 0; i < cols.length; i++) {
            int j = IndexOf(cols[i]);
            lens[i] = j < 0 ? 0 : iLengths.get(j);
        }
    }

    /** Insert of cols; idxs[i] gets the parameter position of cols[i]. */
    public String MakeSQLInsert(String[] cols, short[] idxs) {
        StringBuilder b = new StringBuilder("insert into ").append(iTableName).append(" (");
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            b.append(i == 0 ? "" : ", ").append(cols[i]);
            v.append(i == 0 ? "?" : ", ?");
            idxs[i] = (short) (i + 1);
        }
        return b.append(") values (").append(v).append(')').toString();
    }

    /** Select of cols (all columns when null) with the where clause and order. */
    public String MakeSQLSelect(String[] cols, String where, String orderBy) {
        StringBuilder b = new StringBuilder("select ");
        if (cols == null) {
            b.append('*');
        }
        else {
            for (int i = 0; i < cols.length; i++) {
                b.append(i == 0 ? "" : ", ").append(cols[i]);
            }
        }
        b.append(" from ").append(iTableName).append(Where(where));
        if (orderBy != null) {
            b.append(" order by ").append(orderBy);
        }
        return b.toString();
    }

    /**
     * Select of the table's columns less excl; idxs[i] gets the result position of cols[i], 0
     * when it is excluded.
     */
    public String MakeSQLSelect(String[] excl, String where, String orderBy, String[] cols, short[] idxs) {
        List<String> sel = new ArrayList<String>();
        for (String c : iColumns) {
            boolean skip = false;
            for (int i = 0; excl != null && i < excl.length; i++) {
                skip |= excl[i].equalsIgnoreCase(c);
            }
            if (!skip) {
                sel.add(c);
            }
        }
        for (int i = 0; i < cols.length; i++) {
            int pos = 0;
            for (int j = 0; j < sel.size(); j++) {
                if (sel.get(j).equalsIgnoreCase(cols[i])) {
                    pos = j + 1;
                }
            }
            idxs[i] = (short) pos;
        }
        return MakeSQLSelect(sel.toArray(new String[0]), where, orderBy);
    }

    public String MakeSQLDelete(String where) {
        return "delete from " + iTableName + Where(where);
    }

    /** Update setting cols, each one parameter, before those of the where clause. */
    public String MakeSQLUpdate(String[] cols, String where) {
        StringBuilder b = new StringBuilder("update ").append(iTableName).append(" set ");
        for (int i = 0; i < cols.length; i++) {
            b.append(i == 0 ? "" : ", ").append(cols[i]).append(" = ?");
        }
        return b.append(Where(where)).toString();
    }

    private static String Where(String where) {
        if (where == null || where.trim().isEmpty()) {
            return "";
        }
        return where.trim().startsWith("where ") ? " " + where.trim() : " where " + where.trim();
    }
}
