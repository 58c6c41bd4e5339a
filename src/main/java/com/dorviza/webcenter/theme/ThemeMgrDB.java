/*
 * Maps Theme objects to rows of the Themes table, keeping each theme's JSON configuration as UTF-8
 * bytes in the Configuration column. loadDefaultTheme reads the first not-deleted row by ID.
 * saveDefaultTheme calls it first, then either updates that row or inserts a new one whose ID is
 * built from the site's LastThemeIndex counter.
 */
package com.dorviza.webcenter.theme;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the themes (table Themes). The default dashboard theme is the first kept row.
 */
public class ThemeMgrDB extends BaseObjectDB<Theme> {

	public static final String TABLENAME = "Themes";
	private static final String CONFIGURATION = "Configuration";

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected Theme makeItem() {
		return new Theme();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Theme theme) {
		// Theme turns a null configuration into "{}", so there is always text to encode here.
		formatter.addPreparedByteArrayField(CONFIGURATION, theme.getConfiguration().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected boolean loadData(ResultSet rs, Theme theme) throws SQLException {
		boolean loaded = super.loadData(rs, theme);
		if (loaded) {
			byte[] configuration = JdbcUtility.getBytes(rs, CONFIGURATION);
			// A null column goes through the setter and becomes "{}". successfulUpdate runs after
			// the setter, which has set _Modified.
			theme.setConfiguration(null == configuration ? null : new String(configuration, StandardCharsets.UTF_8));
			theme.successfulUpdate();
		}
		return loaded;
	}

	/** The default dashboard theme, or null when none is stored. */
	public Theme loadDefaultTheme(AppContext ctx) throws SQLException {
		// Ordering by ID makes the lowest-ID row that is not deleted the default. Later rows are
		// never read.
		String sql = "select * from " + TABLENAME + " where " + DELETED + " = 0 order by " + ID;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql);
				ResultSet rs = pstmt.executeQuery()) {
			Theme theme = new Theme();
			// Only the first row is loaded. If there are no rows, or loadData rejects the row, the
			// result is null.
			return rs.next() && loadData(rs, theme) ? theme : null;
		}
	}

	/** Stores the theme as the default dashboard theme, over the stored one if there is one; null changes nothing. */
	public void saveDefaultTheme(AppContext ctx, Theme theme) throws SQLException {
		if (null == theme) {
			return;
		}
		Theme current = loadDefaultTheme(ctx);
		try {
			if (null != current) {
				// Taking the stored row's ID makes update overwrite that row instead of adding a
				// second candidate default.
				theme.setObjectID(current.getObjectID());
				update(ctx, theme);
			} else {
				insert(ctx, IdGenerator.buildId(ctx.getSiteID(),
						ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), "LastThemeIndex")), theme);
			}
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged. Any other exception from insert or update is
			// wrapped, so callers only handle SQLException.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}
}
