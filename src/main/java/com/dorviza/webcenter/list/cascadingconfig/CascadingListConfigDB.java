/*
 * Maps CascadingListConfig objects to and from List_Cascading rows and passes their column links
 * to ColumnToAttributeLinkDB. Each read fills a fresh object through loadData, attaches its links
 * only when asked, and only then calls successfulUpdate. A save writes the row fields in setupData
 * and, through saveSubitems, renumbers and reinserts the links. findByName, loadByListIDs and
 * getNextName share the private query helper, which logs a failing statement under the caller's
 * method name and rethrows.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves cascading list configurations (List_Cascading) with their column links
 * (List_Cascading_Columns); the links are rewritten with each save of a configuration that holds
 * them.
 */
public class CascadingListConfigDB extends BaseObjectDB<CascadingListConfig>
{
	private static final Logger log = LogMgr.getLogger(CascadingListConfigDB.class);

	public static final String TABLENAME = "List_Cascading";

	public class Columns
	{
		public static final String NAME = "Name";
		public static final String DESCRIPTION = "Description";
		public static final String LIST_ID = "List_ID";
		public static final String CORRECT_ENTRIES = "Correct_Entries";
		public static final String OTHER_VALUES = "Other_Values";
		public static final String AUTOSELECT_MATCHING = "Autoselect_Matching";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected CascadingListConfig makeItem()
	{
		return new CascadingListConfig();
	}

	@Override
	protected boolean loadData(ResultSet rs, CascadingListConfig config) throws SQLException
	{
		// The configuration fields are read only when the inherited part of the row loaded, and
		// the same boolean tells callers whether to keep the object.
		boolean retval = super.loadData(rs, config);
		if (retval) {
			config.setName(JdbcUtility.getString(rs, Columns.NAME));
			config.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			config.setWcListID(JdbcUtility.getString(rs, Columns.LIST_ID));
			config.setCorrectWhenInvalid(JdbcUtility.getBoolean(rs, Columns.CORRECT_ENTRIES));
			config.setAllowOtherVals(JdbcUtility.getBoolean(rs, Columns.OTHER_VALUES));
			config.setAutoselectMatchingVals(JdbcUtility.getBoolean(rs, Columns.AUTOSELECT_MATCHING));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, CascadingListConfig config)
	{
		formatter.addBooleanField(DELETED, config.isDeleted());
		formatter.addStringField(Columns.NAME, config.getName(), false);
		formatter.addStringField(Columns.DESCRIPTION, config.getDescription(), false);
		formatter.addIdField(Columns.LIST_ID, config.getListID());
		formatter.addBooleanField(Columns.CORRECT_ENTRIES, config.doCorrectWhenInvalid());
		formatter.addBooleanField(Columns.OTHER_VALUES, config.doAllowOtherVals());
		formatter.addBooleanField(Columns.AUTOSELECT_MATCHING, config.doAutoselectMatchingVals());
	}

	/**
	 * Replaces the stored column links by those of config, when it holds any list of them.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, CascadingListConfig config) throws SQLException, Exception
	{
		// Optional.isEmpty is true only when the links were never loaded or were set to null; an
		// empty list passes, so saving it removes the stored links and inserts none.
		if (config.getColumnToAttrLinks().isEmpty())
			return;
		ColumnToAttributeLinkDB linkDB = new ColumnToAttributeLinkDB();
		// This call must come before the loop: if it ran afterwards, it would also reach the links
		// just inserted under the same Cascading_ID.
		destroyByForeignKey(ctx, ColumnToAttributeLinkDB.Columns.CASCADING_ID, config.getObjectID(), ColumnToAttributeLinkDB.TABLENAME);
		// Order follows list position and ignores whatever order each link held before: three
		// links get 0, 1 and 2.
		int order = 0;
		for (ColumnToAttributeLink link : config.getColumnToAttrLinks().get()) {
			link.setCascadingID(config.getObjectID());
			link.setOrder(order++);
			link.setDeleted(false);
			// Each link gets a new ID from the site's generator on every save, so link IDs do not
			// survive a save.
			linkDB.insert(ctx, ctx.getIdGenerator().getNextCascadingColumnID(ctx.getSiteID()), link);
		}
	}

	/**
	 * The configuration with the given ID, deleted or not, with its column links when loadLinks.
	 */
	public Optional<CascadingListConfig> findByID(AppContext ctx, String id, boolean loadLinks) throws SQLException
	{
		CascadingListConfig config = new CascadingListConfig();
		if (!load(ctx, TABLENAME, id, config))
			return Optional.empty();
		if (loadLinks)
			config.setColumnToAttrLinks(new ColumnToAttributeLinkDB().loadByCascadingID(ctx, config.getObjectID()));
		// Called only after the links, when requested, have been set, because setColumnToAttrLinks
		// raises _Modified as well.
		config.successfulUpdate();
		return Optional.of(config);
	}

	/**
	 * The non deleted configuration with the given name, with its column links when loadLinks.
	 */
	public Optional<CascadingListConfig> findByName(AppContext ctx, String name, boolean loadLinks) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, DELETED);
		formatter.addStringWhereField(name, Columns.NAME);
		List<CascadingListConfig> found = query(ctx, formatter.getStatement(), loadLinks, "findByName");
		// When several rows match, the first row the query returns wins; no sort order is set
		// here.
		return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
	}

	/**
	 * The non deleted configurations of the given lists.
	 */
	public List<CascadingListConfig> loadByListIDs(AppContext ctx, Collection<String> listIDs, boolean loadLinks) throws SQLException
	{
		// When CollectionUtils.checkForValue rejects listIDs, a new empty list is returned and no
		// statement runs.
		if (!CollectionUtils.checkForValue(listIDs))
			return new ArrayList<CascadingListConfig>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, DELETED);
		formatter.addIdSetWhereField(listIDs, Columns.LIST_ID);
		formatter.addOrderByField(Columns.NAME);
		return query(ctx, formatter.getStatement(), loadLinks, "loadByListIDs");
	}

	/**
	 * A name for a new configuration of the list: the list name itself while no configuration
	 * uses it, else the list name followed by the first free number from 2 on.
	 */
	public String getNextName(AppContext ctx, String listName) throws SQLException
	{
		String name = listName;
		// The check runs before each renaming: with "Colors" and "Colors 2" taken, "Colors" fails
		// and becomes "Colors 2", which fails and becomes "Colors 3", which is returned. Only non
		// deleted configurations count, since findByName skips deleted ones.
		for (int i = 2; findByName(ctx, name, false).isPresent(); i++)
			name = listName + " " + i;
		return name;
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME, Columns.NAME, false);
	}

	/**
	 * Requests the configuration with the given ID (without its links) from the fetch handler.
	 */
	@SuppressWarnings("unchecked")
	public FetchResult<CascadingListConfig> load(FetchHandler fh, AppContext ctx, String id)
	{
		return fh.requestItem(ctx, id, new CascadingListConfigFetcher());
	}

	private class CascadingListConfigFetcher extends BaseObjectDBFetcher<CascadingListConfig>
	{
		public CascadingListConfigFetcher()
		{
			super(TABLENAME);
		}

		@Override
		protected CascadingListConfig makeItem()
		{
			return new CascadingListConfig();
		}
	}

	/**
	 * Runs the statement and keeps each row that loadData accepts; links are loaded only after the
	 * result set and statement are closed, with one query per configuration. method names the
	 * caller in the log entry.
	 */
	private List<CascadingListConfig> query(AppContext ctx, String statementString, boolean loadLinks, String method) throws SQLException
	{
		List<CascadingListConfig> result = new ArrayList<CascadingListConfig>();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString)) {
			while (rs.next()) {
				CascadingListConfig config = new CascadingListConfig();
				if (loadData(rs, config))
					result.add(config);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, CascadingListConfigDB.class.getSimpleName(), method, statementString, ex);
			throw ex;
		}
		// successfulUpdate runs for each kept configuration, whether or not links are loaded.
		ColumnToAttributeLinkDB linkDB = new ColumnToAttributeLinkDB();
		for (CascadingListConfig config : result) {
			if (loadLinks)
				config.setColumnToAttrLinks(linkDB.loadByCascadingID(ctx, config.getObjectID()));
			config.successfulUpdate();
		}
		return result;
	}
}
