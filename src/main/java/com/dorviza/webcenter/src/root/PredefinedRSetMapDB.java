/*
 * Maps PREDEFINED_RSET_MAP rows to PredefinedRSetMap objects through the BaseObjectDB hooks:
 * tableName and makeItem give the table and a fresh item, loadData reads a row, and setupData
 * hands the fields to an update formatter. load and loadList run their own queries, skip deleted
 * rows and reuse loadData. findRSetId is load reduced to the restricted-set id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes the rows of PREDEFINED_RSET_MAP.
 */
public class PredefinedRSetMapDB extends BaseObjectDB<PredefinedRSetMap> implements IDestroy {

	public static final String TABLENAME = "PREDEFINED_RSET_MAP";

	public static class Columns {
		public static final String PREDEFINED_ID = "Predefined_Id";
		public static final String LOCATION_ID = "Location_Id";
		public static final String RSET_ID = "RSet_Id";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected PredefinedRSetMap makeItem() {
		return new PredefinedRSetMap();
	}

	@Override
	protected boolean loadData(ResultSet rs, PredefinedRSetMap map) throws SQLException {
		// The base class reads its own columns first; if it rejects the row, the three ids are not
		// read and the row counts as not found.
		if (!super.loadData(rs, map))
			return false;
		map.setPredefinedId(JdbcUtility.getID(rs, Columns.PREDEFINED_ID));
		map.setLocationId(JdbcUtility.getID(rs, Columns.LOCATION_ID));
		map.setRSetId(JdbcUtility.getID(rs, Columns.RSET_ID));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PredefinedRSetMap map) {
		formatter.addIdField(Columns.PREDEFINED_ID, map.getPredefinedId());
		formatter.addIdField(Columns.LOCATION_ID, map.getLocationId());
		formatter.addIdField(Columns.RSET_ID, map.getRSetId());
		// The deleted flag is written along with the ids, so a map saved as deleted is afterwards
		// skipped by load and loadList.
		formatter.addBooleanField(DELETED, map.isDeleted());
	}

	/**
	 * Loads into map the undeleted mapping of predefined userfield predefinedId at location
	 * locationId.
	 * @return true when there is one.
	 */
	public boolean load(AppContext ctx, String predefinedId, String locationId, PredefinedRSetMap map) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE "
				+ Columns.PREDEFINED_ID + " = ? AND " + Columns.LOCATION_ID + " = ? AND " + DELETED + " = ?")) {
			ps.setString(1, predefinedId);
			ps.setString(2, locationId);
			ps.setBoolean(3, false);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read; if several undeleted rows share the pair,
				// the one the database returns first wins. successfulUpdate then clears the
				// modified flag raised by the setters.
				if (rs.next() && loadData(rs, map)) {
					map.successfulUpdate();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The restricted set that stands for predefined userfield predefinedId at location locationId,
	 * or null.
	 */
	public String findRSetId(AppContext ctx, String predefinedId, String locationId) throws SQLException {
		PredefinedRSetMap map = new PredefinedRSetMap();
		return load(ctx, predefinedId, locationId, map) ? map.getRSetId() : null;
	}

	/**
	 * Adds to list the undeleted mappings of location locationId (of every location for null).
	 */
	public boolean loadList(AppContext ctx, String locationId, Vector list) throws SQLException {
		// The size before the query lets the result mean "something was added" even when list
		// already held entries, since list is appended to and never cleared.
		int before = list.size();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = ?"
				+ (null != locationId ? " AND " + Columns.LOCATION_ID + " = ?" : ""))) {
			ps.setBoolean(1, false);
			if (null != locationId)
				ps.setString(2, locationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					PredefinedRSetMap map = new PredefinedRSetMap();
					if (loadData(rs, map)) {
						map.successfulUpdate();
						list.addElement(map);
					}
				}
			}
		}
		return list.size() > before;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
	}
}
