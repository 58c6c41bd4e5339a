/*
 * Reads a PREDEFINED_USERFIELDS row by id into a PredefinedUserfield, optionally with its values
 * fetched through PredefinedUserfieldValueDB, and inserts rows under an id the caller supplies.
 * Rows are read with plain SQL, and each read ends with successfulUpdate so the freshly filled
 * object is not left flagged modified.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes the rows of PREDEFINED_USERFIELDS, which have no deleted flag or modification
 * stamp, and their values.
 */
public class PredefinedUserfieldDB {

	public static final String TABLENAME = "PREDEFINED_USERFIELDS";

	public static class Columns {
		public static final String ID = "Id";
		public static final String NAME = "PredefinedName";
		public static final String ALLOW_MANUAL = "AllowManual";
		public static final String UNIT_ID = "Unit_Id";
	}

	protected boolean loadData(ResultSet rs, PredefinedUserfield object) throws SQLException {
		object.setId(JdbcUtility.getID(rs, Columns.ID));
		object.setName(JdbcUtility.getString(rs, Columns.NAME));
		object.setAllowManual(JdbcUtility.getBoolean(rs, Columns.ALLOW_MANUAL));
		object.setUnitID(JdbcUtility.getID(rs, Columns.UNIT_ID));
		// setId also sets the object id, so the object is keyed by the row id; successfulUpdate
		// then clears the modified flag the four setters raised.
		object.successfulUpdate();
		return true;
	}

	public boolean load(AppContext ctx, String id, PredefinedUserfield object) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + Columns.ID + " = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// loadData runs only when a row exists; an unknown id returns false and leaves
				// object unchanged.
				return rs.next() && loadData(rs, object);
			}
		}
	}

	public boolean loadValues(AppContext ctx, String id, Vector<PredefinedUserfieldValue> list) throws SQLException {
		return new PredefinedUserfieldValueDB().load(ctx, id, list);
	}

	/**
	 * Loads the predefined userfield id with its values into object.
	 */
	public boolean loadWithValues(AppContext ctx, String id, PredefinedUserfield object) throws SQLException {
		if (!load(ctx, id, object))
			return false;
		Vector<PredefinedUserfieldValue> values = new Vector<PredefinedUserfieldValue>();
		// The result of loadValues is ignored: a userfield without values still loads, with an
		// empty list. The second successfulUpdate below is needed because setValuesList flags the
		// object modified again.
		loadValues(ctx, id, values);
		object.setValuesList(values);
		object.successfulUpdate();
		return true;
	}

	public void insert(AppContext ctx, String id, PredefinedUserfield object) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO " + TABLENAME + " (" + Columns.ID + ", "
				+ Columns.NAME + ", " + Columns.ALLOW_MANUAL + ", " + Columns.UNIT_ID + ") VALUES (?, ?, ?, ?)")) {
			ps.setString(1, id);
			ps.setString(2, object.getName());
			ps.setBoolean(3, object.isAllowManual());
			ps.setString(4, object.getUnitID());
			ps.executeUpdate();
		}
		// The object takes the id only after executeUpdate succeeds, so a failed insert leaves its
		// id and modified flag as they were.
		object.setId(id);
		object.successfulUpdate();
	}
}
