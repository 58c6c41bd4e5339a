/*
 * Maps rows of the Locations table to Location objects and back, and reads locations out of views
 * that join them under an L_ column prefix. Table reads go through loadData and readColumns with
 * no prefix. View reads go through loadDataFromView, whose aliases setupViewResultFields must have
 * selected with the same prefix. The query methods build a WHERE text and hand it, with its bound
 * values, to the private loadLocations, which uses the context's shared select formatter and
 * connection. Merging, soft deletion and destruction pass this table's name to the inherited
 * BaseObjectDB methods.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the locations of companies (table Locations). Views that join a location name its
 * columns with the L_ prefix (L_LocationName, ...).
 */
public class LocationDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(LocationDB.class);
	public static final String TABLENAME = "Locations";

	public static class Columns
	{
		public static final String NAME = "LocationName";
		public static final String SHORT_NAME = "LocationShortName";
		public static final String COMPANY_ID = "Company_ID";
		public static final String ADDRESS1 = "Addr1";
		public static final String ADDRESS2 = "Addr2";
		public static final String CITY = "City";
		public static final String STATE = "LocationState";
		public static final String POSTAL_CODE = "Zip";
		public static final String COUNTRY = "Country";
		public static final String PHONE = "Phone";
		public static final String FAX = "Fax";
	}

	/** The prefix of the location columns in the views that join a location. */
	public static final String VIEW_PREFIX = "L_";

	/**
	 * Columns copied into each view alias, in selection order. The first three are the base
	 * columns that loadDataFromView reads itself, and the rest are the ones readColumns reads, so
	 * adding a column means updating both places.
	 */
	private static final String[] VIEW_COLUMNS = { ID, DELETED, LAST_MODIFIED, Columns.NAME, Columns.SHORT_NAME,
			Columns.COMPANY_ID, Columns.ADDRESS1, Columns.ADDRESS2, Columns.CITY, Columns.STATE, Columns.POSTAL_CODE,
			Columns.COUNTRY, Columns.PHONE, Columns.FAX };

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// The base class reads the shared columns first. The location columns are read only when
		// it reports success, and its result is passed on unchanged.
		boolean retval = super.loadData(rs, object);
		if (retval)
			readColumns(rs, (Location) object, "");
		return retval;
	}

	/**
	 * Reads the location's own columns, each name prefixed, so one routine serves the table (empty
	 * prefix) and views (a prefix ending in L_). The company is read as an ID and the rest as
	 * strings.
	 */
	private static void readColumns(ResultSet rs, Location location, String prefix) throws SQLException
	{
		location.setName(JdbcUtility.getString(rs, prefix + Columns.NAME));
		location.setShortName(JdbcUtility.getString(rs, prefix + Columns.SHORT_NAME));
		location.setCompanyId(JdbcUtility.getID(rs, prefix + Columns.COMPANY_ID));
		location.setAddress1(JdbcUtility.getString(rs, prefix + Columns.ADDRESS1));
		location.setAddress2(JdbcUtility.getString(rs, prefix + Columns.ADDRESS2));
		location.setCity(JdbcUtility.getString(rs, prefix + Columns.CITY));
		location.setState(JdbcUtility.getString(rs, prefix + Columns.STATE));
		location.setPostalCode(JdbcUtility.getString(rs, prefix + Columns.POSTAL_CODE));
		location.setCountry(JdbcUtility.getString(rs, prefix + Columns.COUNTRY));
		location.setPhone(JdbcUtility.getString(rs, prefix + Columns.PHONE));
		location.setFax(JdbcUtility.getString(rs, prefix + Columns.FAX));
	}

	/**
	 * Reads the L_ columns of a view row into location. False when the row has no location.
	 */
	public boolean loadDataFromView(ResultSet rs, Location location) throws SQLException
	{
		return loadDataFromView(rs, location, "");
	}

	/**
	 * Same as loadDataFromView for columns aliased by setupViewResultFields with prefix.
	 */
	public boolean loadDataFromView(ResultSet rs, Location location, String prefix) throws SQLException
	{
		// With prefix "P_", the name is read from the column P_L_LocationName.
		String columnPrefix = prefix + VIEW_PREFIX;
		location.setObjectID(JdbcUtility.getID(rs, columnPrefix + ID));
		location.setDeleted(JdbcUtility.getBoolean(rs, columnPrefix + DELETED));
		location.setModTimeStamp(rs.getTimestamp(columnPrefix + LAST_MODIFIED));
		readColumns(rs, location, columnPrefix);
		// The fields are set even when the row carries no location. Only a null or empty object ID
		// makes the result false, so callers must check it before using location.
		return null != location.getObjectID() && location.getObjectID().length() > 0;
	}

	/**
	 * Selects the columns of the location joined as tableAs, aliased prefix + L_ + column, as
	 * loadDataFromView(rs, location, prefix) reads them.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, String prefix, String tableAs)
	{
		// For tableAs "loc" and prefix "P_", the name column is selected as loc.LocationName under
		// the alias P_L_LocationName.
		for (String column : VIEW_COLUMNS)
			formatter.addResultField(tableAs + "." + column, prefix + VIEW_PREFIX + column);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// Writes every column that readColumns reads, plus the deleted flag, so a field not listed
		// here would not be saved.
		Location location = (Location) object;
		formatter.addStringField(Columns.NAME, location.getName(), false);
		formatter.addStringField(Columns.SHORT_NAME, location.getShortName(), false);
		formatter.addIdField(Columns.COMPANY_ID, location.getCompanyId());
		formatter.addStringField(Columns.ADDRESS1, location.getAddress1(), false);
		formatter.addStringField(Columns.ADDRESS2, location.getAddress2(), false);
		formatter.addStringField(Columns.CITY, location.getCity(), false);
		formatter.addStringField(Columns.STATE, location.getState(), false);
		formatter.addStringField(Columns.POSTAL_CODE, location.getPostalCode(), false);
		formatter.addStringField(Columns.COUNTRY, location.getCountry(), false);
		formatter.addStringField(Columns.PHONE, location.getPhone(), false);
		formatter.addStringField(Columns.FAX, location.getFax(), false);
		formatter.addBooleanField(DELETED, location.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The locations whose row matches where (with ? for values), ordered by name.
	 */
	private Vector<Location> loadLocations(AppContext ctx, String where, Object... values) throws SQLException
	{
		Vector<Location> list = new Vector<Location>();
		// The formatter belongs to the context and may still hold clauses from an earlier query,
		// so it is cleared before the view is set.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// The where text is appended as is, so it must start with a space. Every result is ordered
		// by name.
		String statementString = formatter.getStatement() + where + " ORDER BY " + Columns.NAME;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// Values bind to the ? placeholders in where in order, starting at parameter 1.
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					Location location = new Location();
					// Rows the base load rejects are left out of the list rather than failing the
					// call.
					if (loadData(rs, location)) {
						location.successfulUpdate();
						list.add(location);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			// The statement is logged and the exception rethrown, so the caller still sees the
			// failure.
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * The locations that are not deleted.
	 */
	public List<Location> loadList(AppContext ctx) throws SQLException
	{
		return loadLocations(ctx, " WHERE " + DELETED + " = ?", false);
	}

	/**
	 * The locations with the given IDs, deleted or not.
	 */
	public List<Location> loadLocations(AppContext ctx, List<String> locationIDs) throws SQLException
	{
		// With no IDs the query would need an empty IN list, so an empty list is returned without
		// touching the database.
		if (locationIDs.isEmpty())
			return new Vector<Location>();
		StringBuilder where = new StringBuilder(" WHERE " + ID + " IN (");
		for (int i = 0; i < locationIDs.size(); i++)
			where.append(i == 0 ? "?" : ", ?");
		return loadLocations(ctx, where.append(")").toString(), locationIDs.toArray());
	}

	/**
	 * Fills list with the locations changed after modifiedSince (milliseconds), deleted ones
	 * included. True when there is any.
	 */
	public boolean getLocationListModifiedSince(AppContext ctx, Vector<Location> list, long modifiedSince) throws SQLException
	{
		// The list is cleared first, so a failed query leaves it empty. The comparison is strictly
		// later, so a row stamped exactly at modifiedSince is not returned.
		list.clear();
		list.addAll(loadLocations(ctx, " WHERE " + LAST_MODIFIED + " > ?", new Timestamp(modifiedSince)));
		return !list.isEmpty();
	}

	/**
	 * Loads into location the location of the company named name, ignoring case, that is not
	 * deleted. False when there is none.
	 */
	public boolean findLocationByNameAndCompany(AppContext ctx, String name, String companyId, Location location) throws SQLException
	{
		// The name is matched case-insensitively by upper-casing both sides, and a null name
		// throws before any query. When several rows match, the first by name is used.
		List<Location> found = loadLocations(ctx, " WHERE UPPER(" + Columns.NAME + ") = ? AND " + Columns.COMPANY_ID
				+ " = ? AND " + DELETED + " = ?", name.toUpperCase(), companyId, false);
		if (found.isEmpty())
			return false;
		// The target is cleared, takes the found object's base state through copy and its location
		// fields through readFrom, and is then marked as freshly loaded.
		location.clear();
		location.copy(found.get(0));
		readFrom(found.get(0), location);
		location.successfulUpdate();
		return true;
	}

	private static void readFrom(Location from, Location to)
	{
		to.setName(from.getName());
		to.setShortName(from.getShortName());
		to.setCompanyId(from.getCompanyId());
		to.setAddress1(from.getAddress1());
		to.setAddress2(from.getAddress2());
		to.setCity(from.getCity());
		to.setState(from.getState());
		to.setPostalCode(from.getPostalCode());
		to.setCountry(from.getCountry());
		to.setPhone(from.getPhone());
		to.setFax(from.getFax());
	}

	/**
	 * Loads the location with its company and the users at it (not deleted) into locationView.
	 * False when the location does not load.
	 */
	public boolean loadLocationView(AppContext ctx, String locationId, LocationView locationView) throws SQLException
	{
		Location location = new Location();
		// A location that does not load leaves locationView untouched and ends the call.
		if (!load(ctx, locationId, location))
			return false;
		locationView.setLocation(location);
		Company company = new Company();
		// A missing company is not an error: the view keeps whatever company it had, and the
		// result is still true.
		if (new CompanyDB().load(ctx, location.getCompanyId(), company))
			locationView.setCompany(company);
		// Members are cleared on each call, so a reused view does not keep users from an earlier
		// location.
		locationView.getLocationMembers().clear();
		UserDB userDB = new UserDB();
		// Only the IDs of undeleted users at the location are selected. Each user is then loaded
		// by its own query, and users that fail to load are skipped.
		for (String userId : loadIDs(ctx, "SELECT " + ID + " FROM Users WHERE Location_Id = ? AND " + DELETED + " = ?",
				locationId, false)) {
			User user = new User();
			if (userDB.load(ctx, userId, user))
				locationView.addMember(user);
		}
		return true;
	}

	/**
	 * Runs statementString with values bound in order and collects the ID column of each row.
	 * Unlike loadLocations, it does not log failures.
	 */
	private static Vector<String> loadIDs(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					ids.add(JdbcUtility.getID(rs, ID));
			}
		}
		return ids;
	}

	/**
	 * Moves the users and projects of the location sourceId to targetId, then flags sourceId
	 * deleted.
	 */
	public void mergeLocations(AppContext ctx, String sourceId, String targetId) throws SQLException, Exception
	{
		// One timestamp serves both tables, so every moved row carries the same modification time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Users and projects are moved before the source is flagged deleted. If either update
		// throws, the source is not flagged.
		for (String table : new String[] { "Users", "Projects" }) {
			String statementString = "UPDATE " + table + " SET Location_Id = ?, " + LAST_MODIFIED + " = ? WHERE Location_Id = ?";
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
				pstmt.setString(1, targetId);
				pstmt.setTimestamp(2, now);
				pstmt.setString(3, sourceId);
				pstmt.executeUpdate();
			}
			catch (SQLException | RuntimeException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
		}
		markAsDeleted(ctx, sourceId, TABLENAME);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Replaces the content of userList with the undeleted users of location locationID matching
	 * filterList; with activeOnly only active users, with shouldOrder ordered by last and first name.
	 */
	public boolean getAssociatedUsersList(AppContext ctx, String locationID, List<User> userList,
			Vector<Criteria> filterList, boolean activeOnly, boolean shouldOrder) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		// Reads from the company_userQ view with the user columns set up by UserDB. Filter clauses
		// are added before the location and deleted conditions.
		formatter.setView("company_userQ");
		UserDB.setupViewResultFields(formatter, true);
		if (filterList != null && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField("L_Id = ? AND U_Deleted = ?");
		if (activeOnly)
			formatter.addBooleanWhereField(true, "webcenter.is_user_active(U_Active_Until)");
		if (shouldOrder)
		{
			formatter.addOrderByField("U_LastName");
			formatter.addOrderByField("U_FirstName");
		}
		userList.clear();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement()))
		{
			// The location ID and false fill the two placeholders of the L_Id and U_Deleted
			// clause.
			ps.setString(1, locationID);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					User user = new User();
					// Rows that do not load as users are skipped, and the result is true only when
					// at least one user was added.
					if (userDB.loadDataFromView(rs, user))
					{
						user.successfulUpdate();
						userList.add(user);
					}
				}
			}
		}
		return !userList.isEmpty();
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
