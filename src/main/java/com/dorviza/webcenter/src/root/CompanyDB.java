package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves companies (table Companies) and lists their locations. Views that join a company
 * name its columns with the C_ prefix (C_Id, C_CompanyName, ...).
 */
public class CompanyDB extends BaseObjectDB<Company> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(CompanyDB.class);
	public static final String TABLENAME = "Companies";

	public static class Columns
	{
		public static final String NAME = "CompanyName";
		public static final String LEGAL_NAME = "LegalName";
		public static final String MENU_ID = "Menu_ID";
	}

	/** The prefix of the company columns in the views that join a company. */
	public static final String VIEW_PREFIX = "C_";

	private static final String[] VIEW_COLUMNS = { ID, DELETED, LAST_MODIFIED, Columns.NAME, Columns.LEGAL_NAME,
			Columns.MENU_ID };

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected Company makeItem()
	{
		return new Company();
	}

	/**
	 * Adds no result fields: every column of the table is selected and loadData reads them by name.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, Company company) throws SQLException
	{
		boolean retval = super.loadData(rs, company);
		if (retval)
			readColumns(rs, company, "");
		return retval;
	}

	private static void readColumns(ResultSet rs, Company company, String prefix) throws SQLException
	{
		company.setName(JdbcUtility.getString(rs, prefix + Columns.NAME));
		company.setLegalName(JdbcUtility.getString(rs, prefix + Columns.LEGAL_NAME));
		company.setMenuId(JdbcUtility.getID(rs, prefix + Columns.MENU_ID));
	}

	/**
	 * Reads the C_ columns of a view row into company. False when the row has no company.
	 */
	public boolean loadDataFromView(ResultSet rs, Company company) throws SQLException
	{
		return loadDataFromView(rs, company, "");
	}

	/**
	 * Same as loadDataFromView for columns aliased by setupViewResultFields with prefix.
	 */
	public boolean loadDataFromView(ResultSet rs, Company company, String prefix) throws SQLException
	{
		String columnPrefix = prefix + VIEW_PREFIX;
		company.setObjectID(JdbcUtility.getID(rs, columnPrefix + ID));
		company.setDeleted(JdbcUtility.getBoolean(rs, columnPrefix + DELETED));
		company.setModTimeStamp(rs.getTimestamp(columnPrefix + LAST_MODIFIED));
		readColumns(rs, company, columnPrefix);
		return null != company.getObjectID() && company.getObjectID().length() > 0;
	}

	/**
	 * Selects the columns of the company joined as tableAs, aliased prefix + C_ + column, as
	 * loadDataFromView(rs, company, prefix) reads them.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, String prefix, String tableAs)
	{
		for (String column : VIEW_COLUMNS)
			formatter.addResultField(tableAs + "." + column, prefix + VIEW_PREFIX + column);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Company company)
	{
		formatter.addStringField(Columns.NAME, company.getName(), false);
		formatter.addStringField(Columns.LEGAL_NAME, company.getLegalName(), false);
		formatter.addIdField(Columns.MENU_ID, company.getMenuId());
		formatter.addBooleanField(DELETED, company.isDeleted());
	}

	/**
	 * Inserts the locations of the company that are new and updates those that are modified.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, Company company) throws SQLException, Exception
	{
		LocationDB locationDB = new LocationDB();
		for (Location location : company.getLocationList()) {
			if (!location.isModified())
				continue;
			location.setCompanyId(company.getObjectID());
			if (location.isLoaded())
				locationDB.update(ctx, location);
			else
				locationDB.insert(ctx, ctx.getIdGenerator().getNextLocationID(ctx.getSiteID()), location);
		}
	}

	public boolean load(AppContext ctx, String Id, Company company) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, company);
	}

	public FetchResult<Company> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<Company>(TABLENAME) {
			@Override
			protected Company makeItem()
			{
				return new Company();
			}
		});
	}

	/**
	 * Refuses a name that another company, not deleted, has (case ignored).
	 */
	@Override
	public void insert(AppContext ctx, String Id, Company company) throws SQLException, Exception
	{
		if (existByName(ctx, TABLENAME, Columns.NAME, company.getName()))
			throw new NameConflictException();
		super.insert(ctx, TABLENAME, Id, company);
	}

	@Override
	public void update(AppContext ctx, Company company) throws SQLException, Exception
	{
		if (checkNameOnUpdate(ctx, TABLENAME, Columns.NAME, company.getName(), company.getObjectID()))
			throw new NameConflictException();
		super.update(ctx, TABLENAME, company);
	}

	/**
	 * Flags the company and its locations deleted; the company name becomes a deleted name so it
	 * can be used again. Refused while a user that is not deleted is at one of its locations.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		String statementString = "SELECT Users." + ID + " FROM Users Users JOIN " + LocationDB.TABLENAME
				+ " Locations ON Users.Location_Id = Locations." + ID + " WHERE Locations.Company_ID = ? AND Users."
				+ DELETED + " = ? AND Locations." + DELETED + " = ?";
		if (!select(ctx, statementString, rs -> {
		}, Id, false, false).isEmpty())
			throw new SQLForeignKeyException("Company is in use by users");
		java.util.Map<String, String> key = new java.util.HashMap<>();
		key.put(LocationDB.Columns.COMPANY_ID, Id);
		markAsDeletedByForeignKey(ctx, key, LocationDB.TABLENAME, null, false);
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	/**
	 * Loads into company the company that is not deleted and whose name is name, case ignored.
	 */
	public boolean findCompanyByName(AppContext ctx, String name, Company company) throws SQLException
	{
		return findFirst(ctx, Columns.NAME, name, company);
	}

	/**
	 * Loads into company the first company, by name, that is not deleted and whose legal name is
	 * legalName, case ignored.
	 */
	public boolean findCompanyByLegalName(AppContext ctx, String legalName, Company company) throws SQLException
	{
		return findFirst(ctx, Columns.LEGAL_NAME, legalName, company);
	}

	/**
	 * Adds to companies every company that is not deleted and whose legal name is legalName, case
	 * ignored, ordered by name.
	 */
	public boolean findCompaniesByLegalName(AppContext ctx, String legalName, List<Company> companies) throws SQLException
	{
		companies.addAll(loadCompanies(ctx, " WHERE UPPER(" + Columns.LEGAL_NAME + ") = ? AND " + DELETED + " = ?",
				null == legalName ? null : legalName.toUpperCase(), false));
		return !companies.isEmpty();
	}

	/**
	 * The companies that are not deleted, ordered by name.
	 */
	public List<Company> loadAllCompanies(AppContext ctx) throws SQLException
	{
		return loadCompanies(ctx, " WHERE " + DELETED + " = ?", false);
	}

	private boolean findFirst(AppContext ctx, String column, String value, Company company) throws SQLException
	{
		company.clear();
		List<Company> found = loadCompanies(ctx, " WHERE UPPER(" + column + ") = ? AND " + DELETED + " = ?",
				null == value ? null : value.toUpperCase(), false);
		if (found.isEmpty())
			return false;
		company.copy(found.get(0));
		company.successfulUpdate();
		return true;
	}

	private List<Company> loadCompanies(AppContext ctx, String where, Object... values) throws SQLException
	{
		List<Company> companies = new ArrayList<>();
		select(ctx, "SELECT * FROM " + TABLENAME + where + " ORDER BY " + Columns.NAME, rs -> {
			Company company = new Company();
			if (loadData(rs, company)) {
				company.successfulUpdate();
				companies.add(company);
			}
		}, values);
		return companies;
	}

	/**
	 * Adds the locations of the company that are not deleted to locations, ordered by name.
	 */
	public boolean loadLocations(AppContext ctx, String companyId, List<Location> locations) throws SQLException
	{
		return loadLocations(ctx, companyId, locations, null, false);
	}

	/**
	 * Same, restricted by filterList; useOrFilter joins the criteria with OR.
	 */
	public boolean loadLocations(AppContext ctx, String companyId, List<Location> locations,
			Vector<Criteria> filterList, boolean useOrFilter) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(LocationDB.TABLENAME);
		if (null != filterList && !filterList.isEmpty())
			(useOrFilter ? new Filter(2) : new Filter()).buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(LocationDB.Columns.COMPANY_ID + " = ?");
		formatter.addBooleanWhereField(false, DELETED);
		formatter.addOrderByField(LocationDB.Columns.NAME);
		LocationDB locationDB = new LocationDB();
		int before = locations.size();
		select(ctx, formatter.getStatement(), rs -> {
			Location location = new Location();
			if (locationDB.loadData(rs, location)) {
				location.successfulUpdate();
				locations.add(location);
			}
		}, companyId);
		return locations.size() > before;
	}

	/**
	 * Moves the locations and the projects of company sourceId to targetId, then flags sourceId
	 * deleted. Location names that the target already has are renamed by the caller first.
	 */
	public void mergeCompanies(AppContext ctx, String sourceId, String targetId) throws SQLException, Exception
	{
		Timestamp now = new Timestamp(System.currentTimeMillis());
		execute(ctx, "UPDATE " + LocationDB.TABLENAME + " SET " + LocationDB.Columns.COMPANY_ID + " = ?, "
				+ LAST_MODIFIED + " = ? WHERE " + LocationDB.Columns.COMPANY_ID + " = ?", targetId, now, sourceId);
		execute(ctx, "UPDATE Projects SET Customer_Id = ?, " + LAST_MODIFIED + " = ? WHERE Customer_Id = ?", targetId,
				now, sourceId);
		markAsDeleted(ctx, sourceId, TABLENAME, Columns.NAME, false);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}

	private interface RowReader
	{
		void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs the query with values bound in order and hands each row to reader; returns the ids of
	 * the rows.
	 */
	private static List<String> select(AppContext ctx, String statementString, RowReader reader, Object... values)
			throws SQLException
	{
		List<String> ids = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ids.add(JdbcUtility.getID(rs, ID));
					reader.read(rs);
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.logp(Level.SEVERE, "CompanyDB", "select", statementString, ex);
			throw ex;
		}
		return ids;
	}

	private static void execute(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			pstmt.executeUpdate();
		}
		catch (SQLException | RuntimeException ex) {
			_logger.logp(Level.SEVERE, "CompanyDB", "execute", statementString, ex);
			throw ex;
		}
	}
}
