package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes the rows of Userfield_Attribute_Map: which attribute a userfield of a document
 * type stands for at a location.
 */
public class UserfieldAttributeMapDB extends BaseObjectDB<UserfieldAttributeMap> implements IDestroy {

	public static final String TABLENAME = "Userfield_Attribute_Map";

	public static class Columns {
		public static final String USERFIELD_ID = "Userfield_Id";
		public static final String DOC_TYPE_ID = "Doc_Type_Id";
		public static final String LOCATION_ID = "Location_Id";
		public static final String ATTRIBUTE_ID = "Attribute_Id";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected UserfieldAttributeMap makeItem() {
		return new UserfieldAttributeMap();
	}

	@Override
	protected boolean loadData(ResultSet rs, UserfieldAttributeMap object) throws SQLException {
		if (!super.loadData(rs, object))
			return false;
		object.setUserfieldId(rs.getInt(Columns.USERFIELD_ID));
		object.setDocTypeId(JdbcUtility.getID(rs, Columns.DOC_TYPE_ID));
		object.setLocationId(JdbcUtility.getID(rs, Columns.LOCATION_ID));
		object.setAttributeId(JdbcUtility.getID(rs, Columns.ATTRIBUTE_ID));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, UserfieldAttributeMap object) {
		formatter.addStringField(Columns.USERFIELD_ID, String.valueOf(object.getUserfieldId()), false);
		formatter.addIdField(Columns.DOC_TYPE_ID, object.getDocTypeId());
		formatter.addIdField(Columns.LOCATION_ID, object.getLocationId());
		formatter.addIdField(Columns.ATTRIBUTE_ID, object.getAttributeId());
		formatter.addBooleanField(DELETED, object.isDeleted());
	}

	/**
	 * The attribute userfield userfieldId of document type docTypeId stands for at location
	 * locationId, or null.
	 */
	public String findAttributeId(AppContext ctx, int userfieldId, String docTypeId, String locationId) throws SQLException {
		UserfieldAttributeMap map = new UserfieldAttributeMap();
		return load(ctx, userfieldId, docTypeId, locationId, map) ? map.getAttributeId() : null;
	}

	/**
	 * Fills map with the undeleted map of userfield userfieldId of document type docTypeId at
	 * location locationId; false when there is none.
	 */
	public boolean load(AppContext ctx, int userfieldId, String docTypeId, String locationId, UserfieldAttributeMap map) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME
				+ " WHERE " + Columns.USERFIELD_ID + " = ? AND " + Columns.DOC_TYPE_ID + " = ? AND " + Columns.LOCATION_ID + " = ? AND "
				+ DELETED + " = ?")) {
			ps.setString(1, String.valueOf(userfieldId));
			ps.setString(2, docTypeId);
			ps.setString(3, locationId);
			ps.setBoolean(4, false);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next() || !loadData(rs, map)) {
					return false;
				}
				map.successfulUpdate();
				return true;
			}
		}
	}

	/**
	 * Adds to list the maps of location locationId (of every location for null), undeleted ones
	 * only; with getAll every map, deleted ones too, modified since modifiedSince when that is
	 * above 0.
	 */
	public boolean loadList(AppContext ctx, String locationId, boolean getAll, long modifiedSince, Vector<UserfieldAttributeMap> list)
			throws SQLException {
		String statementString = "SELECT * FROM " + TABLENAME;
		if (getAll) {
			if (modifiedSince > 0)
				statementString += " WHERE " + LAST_MODIFIED + " >= ?";
		} else {
			statementString += " WHERE " + DELETED + " = ?" + (locationId != null ? " AND " + Columns.LOCATION_ID + " = ?" : "");
		}
		int before = list.size();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(statementString)) {
			if (getAll) {
				if (modifiedSince > 0)
					setTimestampAsParameter(ps, modifiedSince, "UserfieldAttributeMapDB");
			} else {
				ps.setBoolean(1, false);
				if (locationId != null)
					ps.setString(2, locationId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					UserfieldAttributeMap object = new UserfieldAttributeMap();
					if (loadData(rs, object)) {
						object.successfulUpdate();
						list.addElement(object);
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
