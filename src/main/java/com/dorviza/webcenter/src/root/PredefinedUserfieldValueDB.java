/*
 * Inserts single values of a predefined userfield and loads all values of one userfield ordered by
 * the Value column. The row id is carried as the object id, since the value class has no separate
 * id field.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes the rows of PREDEFINED_USERFIELD_Values, which have no deleted flag or
 * modification stamp.
 */
public class PredefinedUserfieldValueDB {

	public static final String TABLENAME = "PREDEFINED_USERFIELD_Values";

	public static class Columns {
		public static final String ID = "Id";
		public static final String PREDEFINED_ID = "Predefined_id";
		public static final String VALUE = "Value";
	}

	public void insert(AppContext ctx, String id, PredefinedUserfieldValue value) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO " + TABLENAME + " (" + Columns.ID + ", "
				+ Columns.PREDEFINED_ID + ", " + Columns.VALUE + ") VALUES (?, ?, ?)")) {
			ps.setString(1, id);
			ps.setString(2, value.getPredefinedId());
			ps.setString(3, value.getValueAsString());
			ps.executeUpdate();
		}
		// Only after executeUpdate succeeds does value take the id and lose its modified flag; a
		// failed insert leaves it unchanged.
		value.setObjectID(id);
		value.successfulUpdate();
	}

	/**
	 * Replaces the content of list with the values of predefined userfield predefinedId.
	 * @return true when there is one.
	 */
	public boolean load(AppContext ctx, String predefinedId, Vector<PredefinedUserfieldValue> list) throws SQLException {
		// list is emptied before the query, so a failing query leaves it empty or holding only the
		// rows read before the failure.
		list.removeAllElements();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE "
				+ Columns.PREDEFINED_ID + " = ? ORDER BY " + Columns.VALUE)) {
			ps.setString(1, predefinedId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					PredefinedUserfieldValue value = new PredefinedUserfieldValue();
					value.setObjectID(JdbcUtility.getID(rs, Columns.ID));
					value.setPredefinedId(JdbcUtility.getID(rs, Columns.PREDEFINED_ID));
					value.setStringValue(JdbcUtility.getString(rs, Columns.VALUE));
					// Marks the filled value unmodified, since each of the three setters flagged
					// it.
					value.successfulUpdate();
					list.addElement(value);
				}
			}
		}
		return !list.isEmpty();
	}
}
