/*
 * Maps rows of the CHILI setup table to ChiliSetup objects and back, through the hooks that
 * BaseObjectDB declares. loadData reads the base columns first and then the CHILI columns named in
 * Columns. setupData writes the same columns, plus the deleted flag, into an SqlUpdateFormatter,
 * so reads and writes stay in step. The load helpers add the table name, and loadSetupView copies
 * a loaded setup into a ChiliSetupView and its configuration.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the CHILI environment setup rows of the table Chili_Setup.
 */
public class ChiliSetupDB extends BaseObjectDB<ChiliSetup>
{
	/**
	 * Returned by tableName and passed to the base load in load, so both paths use the same table.
	 */
	public static final String TABLENAME = "Chili_Setup";

	/**
	 * Column names shared by loadData and setupData; renaming a column here changes the read and
	 * the write together.
	 */
	public class Columns
	{
		public static final String ENVIRONMENT = "Environment";
		public static final String USER_LOGIN = "User_Login";
		public static final String USER_PASSWD = "User_Passwd";
		public static final String NAME = "Name";
		public static final String URL = "Url";
		public static final String SHARE = "ChiliShare";
		public static final String USE_SIDE_BY_SIDE = "UseSideBySide";
		public static final String SYNC_TRIM_TEXT = "SyncTrimText";
		public static final String LEGACY_PREVIEW = "LegacyPreview";
		public static final String SAVE_LOAD_NEW_VERSION = "SaveLoadNewVersion";
		public static final String USE_REST_API = "UseRestApi";
		public static final String CLOUD_CHILI_SERVER = "CloudChiliServer";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ChiliSetup makeItem()
	{
		return new ChiliSetup();
	}

	@Override
	protected boolean loadData(ResultSet rs, ChiliSetup setup) throws SQLException
	{
		// Only when the base class reports a successful read are the CHILI columns read. Its
		// result is returned unchanged, so on false the CHILI fields of the setup keep whatever
		// they held before.
		boolean retval = super.loadData(rs, setup);
		if (retval) {
			setup.setEnvironmentName(JdbcUtility.getString(rs, Columns.ENVIRONMENT));
			setup.setUserLogin(JdbcUtility.getString(rs, Columns.USER_LOGIN));
			setup.setUserPassword(JdbcUtility.getString(rs, Columns.USER_PASSWD));
			setup.setName(JdbcUtility.getString(rs, Columns.NAME));
			setup.setUrl(JdbcUtility.getString(rs, Columns.URL));
			setup.setShare(JdbcUtility.getString(rs, Columns.SHARE));
			// Flag columns are read as shorts, where any nonzero value such as 1 or -1 becomes
			// true and 0 becomes false; JDBC getShort gives 0 for SQL NULL, so a NULL flag reads
			// as false.
			setup.setUseSideBySideView(rs.getShort(Columns.USE_SIDE_BY_SIDE) != 0);
			setup.setSyncTrimText(rs.getShort(Columns.SYNC_TRIM_TEXT) != 0);
			setup.setLegacyPreview(rs.getShort(Columns.LEGACY_PREVIEW) != 0);
			setup.setSaveLoadNewVersion(rs.getShort(Columns.SAVE_LOAD_NEW_VERSION) != 0);
			setup.setUseRestApi(rs.getShort(Columns.USE_REST_API) != 0);
			setup.setCloudChiliServer(rs.getShort(Columns.CLOUD_CHILI_SERVER) != 0);
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ChiliSetup setup)
	{
		// Written next to the CHILI columns so an update carries the deleted state of the setup as
		// well as its values.
		formatter.addBooleanField(DELETED, setup.isDeleted());
		formatter.addStringField(Columns.ENVIRONMENT, setup.getEnvironmentName(), false);
		formatter.addStringField(Columns.USER_LOGIN, setup.getUserLogin(), false);
		formatter.addStringField(Columns.USER_PASSWD, setup.getUserPassword(), false);
		formatter.addStringField(Columns.NAME, setup.getName(), false);
		formatter.addStringField(Columns.URL, setup.getUrl(), false);
		formatter.addStringField(Columns.SHARE, setup.getShare(), false);
		// The six flags are written back as booleans into the same columns that loadData reads as
		// nonzero shorts.
		formatter.addBooleanField(Columns.USE_SIDE_BY_SIDE, setup.getUseSideBySideView());
		formatter.addBooleanField(Columns.SYNC_TRIM_TEXT, setup.getSyncTrimText());
		formatter.addBooleanField(Columns.LEGACY_PREVIEW, setup.getLegacyPreview());
		formatter.addBooleanField(Columns.SAVE_LOAD_NEW_VERSION, setup.getSaveLoadNewVersion());
		formatter.addBooleanField(Columns.USE_REST_API, setup.getUseRestApi());
		formatter.addBooleanField(Columns.CLOUD_CHILI_SERVER, setup.getCloudChiliServer());
	}

	public boolean load(AppContext ctx, String id, ChiliSetup setup) throws SQLException
	{
		// Adds the fixed table name, so callers only supply the row id and the object to fill.
		return super.load(ctx, TABLENAME, id, setup);
	}

	/**
	 * Loads the setup into the view and fills the view's configuration from it.
	 */
	public boolean loadSetupView(AppContext ctx, String id, ChiliSetupView view) throws SQLException
	{
		ChiliSetup setup = new ChiliSetup();
		boolean loaded = load(ctx, id, setup);
		// If nothing was loaded, the view is left untouched and false is returned.
		if (loaded) {
			view.setEnvironment(setup);
			// The view's configuration takes the server URL, share, HTML5 flag and side-by-side
			// flag from the freshly loaded setup; the setup itself is also handed to the view.
			view.getConfig().setServerUrl(setup.getUrl());
			view.getConfig().setServerShare(setup.getShare());
			view.getConfig().setUseHtml5(setup.getUseHtml5());
			view.getConfig().setSideBySideView(setup.getUseSideBySideView());
		}
		return loaded;
	}
}
