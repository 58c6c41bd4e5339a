/*
 * Loads the userfields of one document type into a caller's vector. A select is built on the
 * context's shared formatter and can be narrowed by filter criteria. It is then bound to the
 * document type, ordered by the ID column, and each row is turned into a Userfield through
 * loadData.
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

/**
 * The userfields of a document type.
 */
public class UserfieldListDB extends UserfieldDB {

	/**
	 * Replaces the content of list with the userfields of document type docTypeID matching
	 * filterList, by number.
	 */
	public boolean loadList(AppContext ctx, String docTypeID, Vector<Userfield> list, Vector<Criteria> filterList) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter is shared through the context, so it is cleared to drop parts of any
		// earlier query.
		formatter.clear();
		formatter.setView(TABLENAME);
		// A null or empty filterList adds no filter clause, leaving only the document type
		// condition.
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		// Only one parameter is bound below, at index 1, so the filter clause must add no
		// placeholders of its own.
		formatter.addStatementWhereField(Columns.DOC_TYPE_ID + " = ?");
		formatter.addOrderByField(Columns.ID);
		// Rows go into a separate vector first, so an SQLException thrown during the query leaves
		// the caller's list unchanged.
		Vector<Userfield> result = new Vector<Userfield>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, docTypeID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Userfield object = new Userfield();
					// A row that loadData rejects is skipped, not added.
					if (loadData(rs, object))
						result.addElement(object);
				}
			}
		}
		list.removeAllElements();
		list.addAll(result);
		// An empty result still clears the list, and then false is returned.
		return !list.isEmpty();
	}
}
