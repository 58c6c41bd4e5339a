/*
 * Loads and inserts Userfields rows with plain JDBC prepared statements, outside the BaseObjectDB
 * pattern used by the map table. load selects one row by number and document type, and loadData
 * fills a Userfield from it. insert writes all eight columns under a given number, then gives the
 * object that number as both its id and its object id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the rows of Userfields, keyed by document type and number; they have no deleted
 * flag or modification stamp.
 */
public class UserfieldDB {

	public static final String TABLENAME = "Userfields";

	public static class Columns {
		public static final String ID = "Id";
		public static final String NAME = "UserfieldName";
		public static final String DESCRIPTION = "Description";
		public static final String UNIT_ID = "Unit_Id";
		public static final String PREDEFINED_ID = "Predefined_id";
		public static final String EXPRESSION = "FieldDefExp";
		public static final String STANDARD = "Standard";
		public static final String DOC_TYPE_ID = "Doc_Type_Id";
	}

	/**
	 * Always returns true; successfulUpdate is called only after every setter has run, so it comes
	 * after all their _Modified changes.
	 */
	protected boolean loadData(ResultSet rs, Userfield object) throws SQLException {
		object.setId(rs.getInt(Columns.ID));
		object.setObjectID(String.valueOf(object.getId()));
		object.setName(JdbcUtility.getString(rs, Columns.NAME));
		object.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
		object.setUnitID(JdbcUtility.getID(rs, Columns.UNIT_ID));
		object.setPredefinedID(JdbcUtility.getID(rs, Columns.PREDEFINED_ID));
		object.setExpression(JdbcUtility.getString(rs, Columns.EXPRESSION));
		object.setStandard(JdbcUtility.getBoolean(rs, Columns.STANDARD));
		object.setDocTypeID(JdbcUtility.getID(rs, Columns.DOC_TYPE_ID));
		object.successfulUpdate();
		return true;
	}

	/**
	 * Loads userfield id of document type docTypeID into object.
	 */
	public boolean load(AppContext ctx, int id, String docTypeID, Userfield object) throws SQLException {
		// The number alone is not the key; the same number may appear under several document
		// types.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + Columns.ID
				+ " = ? AND " + Columns.DOC_TYPE_ID + " = ?")) {
			ps.setInt(1, id);
			ps.setString(2, docTypeID);
			try (ResultSet rs = ps.executeQuery()) {
				// Reads only the first matching row; with no row, loadData is skipped and object
				// is left as it was.
				return rs.next() && loadData(rs, object);
			}
		}
	}

	/**
	 * The number comes from the id argument, not from object.getId(), whose old value is replaced
	 * once the insert succeeds.
	 */
	public void insert(AppContext ctx, int id, Userfield object) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO " + TABLENAME + " (" + Columns.ID + ", "
				+ Columns.NAME + ", " + Columns.DESCRIPTION + ", " + Columns.UNIT_ID + ", " + Columns.PREDEFINED_ID + ", "
				+ Columns.EXPRESSION + ", " + Columns.STANDARD + ", " + Columns.DOC_TYPE_ID + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setInt(1, id);
			ps.setString(2, object.getName());
			ps.setString(3, object.getDescription());
			ps.setString(4, object.getUnitID());
			ps.setString(5, object.getPredefinedID());
			ps.setString(6, object.getExpression());
			ps.setBoolean(7, object.getStandard());
			ps.setString(8, object.getDocTypeID());
			ps.executeUpdate();
		}
		// Runs only after executeUpdate returns; if the insert throws, the object keeps its
		// previous id and object id.
		object.setId(id);
		object.setObjectID(String.valueOf(id));
		object.successfulUpdate();
	}
}
