/*
 * Reads undeleted role definitions, ordered by name, into a caller's list, building the statement
 * on the context's shared formatter; cleanup hands this table to BaseMgr.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists of role definitions (Role_Definitions), by name.
 */
public class RoleDefinitionListDB extends RoleDefinitionDB {

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new RoleDefinitionDB());
	}

	/**
	 * Replaces the content of list with the undeleted role definitions matching filterList.
	 */
	public boolean loadList(AppContext ctx, Vector<RoleDefinition> list, Vector<Criteria> filterList) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The shared formatter may still hold an earlier statement, so it is cleared first.
		formatter.clear();
		formatter.setView(TABLENAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(DELETED + " = ?");
		formatter.addOrderByField(Columns.NAME);
		Vector<RoleDefinition> result = new Vector<RoleDefinition>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			// Binds false to the DELETED placeholder added above, so only undeleted rows match.
			ps.setBoolean(1, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					RoleDefinition role = new RoleDefinition();
					if (loadData(rs, role)) {
						// Only rows that loadData accepts are marked updated and kept.
						role.successfulUpdate();
						result.addElement(role);
					}
				}
			}
		}
		// The list is replaced only after the query finishes, so a thrown SQLException leaves its
		// old content in place.
		list.removeAllElements();
		list.addAll(result);
		return !list.isEmpty();
	}
}
