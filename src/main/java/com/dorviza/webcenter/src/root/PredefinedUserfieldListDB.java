/*
 * Builds SELECT statements over PREDEFINED_USERFIELDS with the context's shared
 * SqlSelectFormatter, either from filter criteria or from a set of ids, ordered by name, and
 * passes them to select. select reads each row with the inherited loadData and, when asked, fills
 * in the values of each userfield with one further query per userfield.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists of predefined userfields, by name.
 */
public class PredefinedUserfieldListDB extends PredefinedUserfieldDB {

	/**
	 * Replaces the content of list with the predefined userfields matching filterList, with their
	 * values when loadValues.
	 */
	public boolean loadList(AppContext ctx, Vector<PredefinedUserfield> list, Vector<Criteria> filterList, boolean loadValues)
			throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter belongs to the context and may still hold an earlier statement, so it is
		// cleared before use.
		formatter.clear();
		formatter.setView(TABLENAME);
		// Null or empty criteria add no WHERE clause, so every predefined userfield is listed.
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addOrderByField(Columns.NAME);
		return select(ctx, formatter, list, loadValues);
	}

	/**
	 * Replaces the content of list with the predefined userfields whose ids are in objectIdList.
	 */
	public boolean loadSpecificList(AppContext ctx, Vector<String> objectIdList, Vector<PredefinedUserfield> list, boolean loadValues)
			throws SQLException {
		list.removeAllElements();
		// An empty id list returns false with list already emptied, without building a query over
		// an empty id set.
		if (null == objectIdList || objectIdList.isEmpty())
			return false;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdSetWhereField(new ArrayList<String>(objectIdList), Columns.ID);
		formatter.addOrderByField(Columns.NAME);
		return select(ctx, formatter, list, loadValues);
	}

	private boolean select(AppContext ctx, SqlSelectFormatter formatter, Vector<PredefinedUserfield> list, boolean loadValues)
			throws SQLException {
		Vector<PredefinedUserfield> result = new Vector<PredefinedUserfield>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement()); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				PredefinedUserfield object = new PredefinedUserfield();
				if (loadData(rs, object))
					result.addElement(object);
			}
		}
		// Values are loaded after the result set is closed, one query per userfield: five
		// userfields cost five extra queries.
		if (loadValues) {
			for (PredefinedUserfield object : result) {
				Vector<PredefinedUserfieldValue> values = new Vector<PredefinedUserfieldValue>();
				loadValues(ctx, object.getId(), values);
				object.setValuesList(values);
				object.successfulUpdate();
			}
		}
		// list is replaced only once every query has succeeded, so an SQLException inside select
		// leaves it as it was when select began.
		list.removeAllElements();
		list.addAll(result);
		return !list.isEmpty();
	}
}
