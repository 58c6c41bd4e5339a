package com.dorviza.webcenter.src.util.sql.system;

import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Which tables and columns of the system's database schema a list may read: a table of the
 * webcenter schema (the wcrTablesQ catalog view), and a column that a query on that table
 * accepts.
 */
public class SchemaFilter {

	private final WcListMgrDB listMgrDB = new WcListMgrDB();

	@Inject
	private AppContext ctx;

	public boolean isAllowedTable(String tableName) {
		return listMgrDB.checkDatabaseTable(ctx, tableName);
	}

	public boolean isAllowedColumn(String tableName, String column) {
		try {
			listMgrDB.selectDataRowIntoList(ctx, List.of(column), new Vector<Properties>(), null, tableName, 1);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
