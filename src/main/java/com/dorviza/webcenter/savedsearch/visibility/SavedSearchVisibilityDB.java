/*
 * Maps visibility rules to Saved_Search_Visibility rows and answers the queries on them. loadData
 * and setupData map the saved search, group, company and location ids, and setupData also writes
 * the deleted flag. Most reads go through loadRows, which runs a select with a given condition and
 * loads each row through loadData. findByFKReferenceID matches rows by the four ids using
 * SavedSearchVisibility.equals.
 */
package com.dorviza.webcenter.savedsearch.visibility;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and writes the rows of Saved_Search_Visibility.
 */
public class SavedSearchVisibilityDB extends BaseObjectDB<SavedSearchVisibility> implements IDestroy
{
	public static final String TABLENAME = "Saved_Search_Visibility";

	public static class Columns
	{
		public static final String SAVED_SEARCH_ID = "Saved_Search_ID";
		public static final String GROUP_ID = "Group_ID";
		public static final String COMPANY_ID = "Company_ID";
		public static final String LOCATION_ID = "Location_ID";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected SavedSearchVisibility makeItem()
	{
		return new SavedSearchVisibility();
	}

	@Override
	protected boolean loadData(ResultSet rs, SavedSearchVisibility object) throws SQLException
	{
		// When the base class loads nothing, the id columns are not read, and every caller here
		// then skips the row.
		if (!super.loadData(rs, object))
			return false;
		object.setSavedSearchID(JdbcUtility.getID(rs, Columns.SAVED_SEARCH_ID));
		object.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
		object.setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
		object.setLocationID(JdbcUtility.getID(rs, Columns.LOCATION_ID));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, SavedSearchVisibility object)
	{
		formatter.addIdField(Columns.SAVED_SEARCH_ID, object.getSavedSearchID());
		formatter.addIdField(Columns.GROUP_ID, object.getGroupID());
		formatter.addIdField(Columns.COMPANY_ID, object.getCompanyID());
		formatter.addIdField(Columns.LOCATION_ID, object.getLocationID());
		// Writing the flag here lets an insert or update store whatever isDeleted holds on the
		// object.
		formatter.addBooleanField(DELETED, object.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, SavedSearchVisibility object) throws SQLException
	{
		return load(ctx, TABLENAME, Id, object);
	}

	@Override
	public void insert(AppContext ctx, String Id, SavedSearchVisibility object) throws SQLException, Exception
	{
		insert(ctx, TABLENAME, Id, object);
	}

	@Override
	public void update(AppContext ctx, SavedSearchVisibility object) throws SQLException, Exception
	{
		update(ctx, TABLENAME, object);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}

	/** Adds the rules of the saved search that are not marked deleted to list. */
	public void loadListBySavedSearchID(AppContext ctx, String savedSearchID, Vector<SavedSearchVisibility> list) throws SQLException
	{
		// Appends to the caller's list without clearing it, so two calls with the same list repeat
		// the rules.
		list.addAll(loadRows(ctx, DELETED + " = 0 AND " + Columns.SAVED_SEARCH_ID + " = ?", savedSearchID));
	}

	/** The rules that are not marked deleted, per saved search id. */
	public HashMap<String, Vector<SavedSearchVisibility>> loadAllVisibilityRecordsGroupedBySavedSearchID(AppContext ctx) throws SQLException
	{
		HashMap<String, Vector<SavedSearchVisibility>> map = new HashMap<String, Vector<SavedSearchVisibility>>();
		for (SavedSearchVisibility row : loadRows(ctx, DELETED + " = 0")) {
			// computeIfAbsent creates the list on a search's first rule, so saved searches without
			// rules get no key. For example, rows (S1,G1), (S1,G2) and (S2,C1) give S1 with two
			// rules and S2 with one.
			map.computeIfAbsent(row.getSavedSearchID(), k -> new Vector<SavedSearchVisibility>()).add(row);
		}
		return map;
	}

	/**
	 * The rule of the saved search for this group, company and location, deleted or not; an
	 * unloaded rule when there is none. A null id matches an empty column.
	 */
	public SavedSearchVisibility findByFKReferenceID(AppContext ctx, String savedSearchID, String groupID, String companyID,
			String locationID, boolean onlyNotDeleted) throws SQLException
	{
		// Only the saved search id is filtered in SQL; group, company and location are compared in
		// Java through equals on a new rule. With no order by, the first matching row the database
		// returns wins. When onlyNotDeleted is false, that row may be a deleted one.
		for (SavedSearchVisibility row : loadRows(ctx, Columns.SAVED_SEARCH_ID + " = ?" + (onlyNotDeleted ? " AND " + DELETED + " = 0" : ""), savedSearchID)) {
			if (new SavedSearchVisibility(savedSearchID, groupID, companyID, locationID).equals(row)) {
				return row;
			}
		}
		// A new rule has a null saved search id, which is how a caller can tell that nothing
		// matched.
		return new SavedSearchVisibility();
	}

	/** Adds the rules of the saved search, with the names of their group, company and location, to list. */
	public void loadViewListBySavedSearchID(AppContext ctx, String savedSearchID, Vector<SavedSearchVisibilityView> list) throws SQLException
	{
		// Left joins keep rules that set only some of the ids, such as a group rule with no
		// company or location.
		String sql = "SELECT V.*, G.GroupName, C.CompanyName, L.LocationName FROM " + TABLENAME + " V"
				+ " LEFT JOIN Groups G ON G.Id = V." + Columns.GROUP_ID
				+ " LEFT JOIN Companies C ON C.Id = V." + Columns.COMPANY_ID
				+ " LEFT JOIN Locations L ON L.Id = V." + Columns.LOCATION_ID
				+ " WHERE V." + DELETED + " = 0 AND V." + Columns.SAVED_SEARCH_ID + " = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			ps.setString(1, savedSearchID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					SavedSearchVisibilityView view = new SavedSearchVisibilityView();
					if (loadData(rs, view)) {
						view.setGroupName(JdbcUtility.getString(rs, "GroupName"));
						view.setCompanyName(JdbcUtility.getString(rs, "CompanyName"));
						view.setLocationName(JdbcUtility.getString(rs, "LocationName"));
						view.successfulUpdate();
						list.add(view);
					}
				}
			}
		}
	}

	private Vector<SavedSearchVisibility> loadRows(AppContext ctx, String where, Object... values) throws SQLException
	{
		Vector<SavedSearchVisibility> list = new Vector<SavedSearchVisibility>();
		// The condition is joined into the SQL text as is, while the values go to its ?
		// placeholders in order, so their count must match. Each row gets successfulUpdate after
		// the setters in loadData.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + where)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					SavedSearchVisibility row = new SavedSearchVisibility();
					if (loadData(rs, row)) {
						row.successfulUpdate();
						list.add(row);
					}
				}
			}
		}
		return list;
	}
}
