/*
 * Maps DownloadFormat objects to and from DOWNLOAD_FORMATS rows. The base class handles its own
 * columns first, and loadFields then reads the format's columns, so table rows and DF_-prefixed
 * view rows load the same way. setupData writes those same columns back for inserts and updates.
 * findFormat and changeStatus run their own prepared statements on the context's connection.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Reads and writes the rows of DOWNLOAD_FORMATS.
 */
public class DownloadFormatDB extends BaseObjectDB<DownloadFormat> implements IDestroy {
	public static final String TABLENAME = "DOWNLOAD_FORMATS";

	public static class Columns {
		public static final String Name = "FormatName";
		public static final String ShortName = "ShortName";
		public static final String DocTypeID = "Doc_Type_ID";
		public static final String Enabled = "Enabled";
		public static final String Caching = "Caching";
		public static final String PresetID = "Preset_ID";
	}

	/**
	 * The views that join a format name its columns with this prefix (DF_Id, DF_FormatName, ...).
	 */
	public static final String VIEW_PREFIX = "DF_";

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DownloadFormat makeItem() {
		return new DownloadFormat();
	}

	@Override
	protected boolean loadData(ResultSet rs, DownloadFormat format) throws SQLException {
		// When the base class declines the row, the format's own columns are never read and false
		// is returned; loadFormats in DownloadFormatMgrDB then leaves that row out of its list.
		if (!super.loadData(rs, format))
			return false;
		loadFields(rs, format, "");
		return true;
	}

	/**
	 * The prefix is "" for table rows and VIEW_PREFIX for view rows, so for example Columns.Name
	 * is read as FormatName or as DF_FormatName. Each setter sets the modified flag.
	 */
	private void loadFields(ResultSet rs, DownloadFormat format, String prefix) throws SQLException {
		format.setName(JdbcUtility.getString(rs, prefix + Columns.Name));
		format.setShortName(JdbcUtility.getString(rs, prefix + Columns.ShortName));
		format.setDocTypeID(JdbcUtility.getID(rs, prefix + Columns.DocTypeID));
		format.setEnabled(JdbcUtility.getBoolean(rs, prefix + Columns.Enabled));
		format.setCachingEnabled(JdbcUtility.getBoolean(rs, prefix + Columns.Caching));
		// A null or empty preset column later reads back as no preset, because getPresetId filters
		// out both.
		format.setPresetId(JdbcUtility.getID(rs, prefix + Columns.PresetID));
	}

	/**
	 * Loads the format from the DF_ columns of a view row.
	 */
	protected boolean loadDataFromView(ResultSet rs, DownloadFormat format) throws Exception {
		try {
			// The base columns are read with the same DF_ prefix before the format's own, so a
			// view row fills the whole object.
			super.loadDataWithPrefix(rs, format, VIEW_PREFIX);
			loadFields(rs, format, VIEW_PREFIX);
			return true;
		} catch (Exception ex) {
			// The exception is only logged here and then rethrown, so the caller still sees the
			// failure.
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DownloadFormat format) {
		formatter.addStringField(Columns.Name, format.getName(), false);
		formatter.addStringField(Columns.ShortName, format.getShortName(), false);
		formatter.addIdField(Columns.DocTypeID, format.getDocTypeID());
		formatter.addBooleanField(Columns.Enabled, format.isEnabled());
		formatter.addBooleanField(Columns.Caching, format.isCachingEnabled());
		// getPresetId maps null and "" alike to empty, so both are stored as a null preset id.
		formatter.addIdField(Columns.PresetID, format.getPresetId().orElse(null));
	}

	public boolean load(AppContext ctx, String Id, DownloadFormat format) throws SQLException {
		return super.load(ctx, TABLENAME, Id, format);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	public void destroy(AppContext ctx, String Id) throws Exception {
		destroy(ctx, Id, TABLENAME);
	}

	/**
	 * The format of the document type with this name; null when there is none.
	 */
	public DownloadFormat findFormat(AppContext ctx, String docTypeID, String formatName, boolean applyDeleted) throws SQLException {
		// This overload always matches the full name, never the short name.
		return findFormat(ctx, docTypeID, formatName, false, applyDeleted);
	}

	/**
	 * The format of the document type whose name (or, with isShortName, short name) is
	 * formatName; null when there is none. With applyDeleted, formats marked deleted are skipped.
	 */
	public DownloadFormat findFormat(AppContext ctx, String docTypeID, String formatName, boolean isShortName, boolean applyDeleted) throws SQLException {
		// Only column names are built into the text; both values are bound as parameters. With
		// isShortName and applyDeleted both true, the condition reads Doc_Type_ID = ? AND
		// ShortName = ? AND the deleted column = 0.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DocTypeID + " = ? AND "
				+ (isShortName ? Columns.ShortName : Columns.Name) + " = ?"
				+ (applyDeleted ? " AND " + DELETED + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			ps.setString(1, docTypeID);
			ps.setString(2, formatName);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. There is no ORDER BY, so when several rows match,
				// the database's order decides which one is returned.
				if (rs.next()) {
					DownloadFormat format = new DownloadFormat();
					loadData(rs, format);
					format.successfulUpdate();
					return format;
				}
			}
		}
		// Null means no row matched. A null docTypeID or formatName gives this result too, because
		// SQL's = NULL is never true.
		return null;
	}

	/**
	 * Sets whether the format is offered and whether its files are cached.
	 */
	public void changeStatus(AppContext ctx, String Id, boolean enabled, boolean cachingEnabled) throws SQLException {
		// Only the two flags and the timestamp are written, without setupData, so every other
		// column keeps its value. An Id that matches no row changes nothing and raises no error.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("UPDATE " + TABLENAME + " SET " + Columns.Enabled + " = ?, "
				+ Columns.Caching + " = ?, " + LAST_MODIFIED + " = CURRENT_TIMESTAMP WHERE " + ID + " = ?")) {
			// The flags are stored as 1 or 0 shorts.
			ps.setShort(1, (short) (enabled ? 1 : 0));
			ps.setShort(2, (short) (cachingEnabled ? 1 : 0));
			ps.setString(3, Id);
			ps.executeUpdate();
		}
	}
}
