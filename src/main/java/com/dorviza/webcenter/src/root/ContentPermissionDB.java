/*
 * Maps Content_Permission rows to ContentPermission objects and back: loadData reads the base
 * columns, the name and the TCP bytes, and setupData writes them together with the deleted flag.
 * The two queries skip rows marked deleted, and saveContentPermission uses the name lookup to
 * choose between updating the stored row and inserting a new one.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads and writes the named content permissions of Content_Permission. The text content
 * permissions of a row are stored in its TCP column as a JSON list.
 */
public class ContentPermissionDB extends BaseObjectDB<ContentPermission> implements IDestroy {

	public static final String TABLENAME = "Content_Permission";

	public static class Columns {
		public static final String NAME = "Name";
		public static final String TCP = "TCP";
	}

	/**
	 * One Gson instance serves every read and write; Gson keeps no per-call state, so it can be
	 * shared across threads.
	 */
	private static final Gson GSON = new Gson();

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected ContentPermission makeItem() {
		return new ContentPermission();
	}

	@Override
	protected boolean loadData(ResultSet rs, ContentPermission object) throws SQLException {
		// When the base columns reject the row, loading stops here and the callers neither mark
		// nor list the object.
		if (!super.loadData(rs, object))
			return false;
		object.setName(JdbcUtility.getString(rs, Columns.NAME));
		// A null TCP column passes null to setTCP, which turns it into an empty list; the
		// TypeToken keeps the element type, so each JSON entry becomes a TextContentPermission
		// rather than a generic map.
		byte[] tcp = JdbcUtility.getBytes(rs, Columns.TCP);
		object.setTCP(null == tcp ? null : GSON.<List<TextContentPermission>>fromJson(new String(tcp, StandardCharsets.UTF_8),
				new TypeToken<List<TextContentPermission>>() {}.getType()));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ContentPermission object) {
		formatter.addStringField(Columns.NAME, object.getName(), false);
		// The list is stored as UTF-8 JSON bytes, and an empty list is written as [], so rows
		// saved here never leave TCP null.
		formatter.addPreparedByteArrayField(Columns.TCP, GSON.toJson(object.getTCP()).getBytes(StandardCharsets.UTF_8));
		formatter.addBooleanField(DELETED, object.isDeleted());
	}

	/**
	 * Adds the undeleted content permissions to list, by name.
	 */
	public void loadAll(AppContext ctx, List<ContentPermission> list) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = ? ORDER BY " + Columns.NAME)) {
			ps.setBoolean(1, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ContentPermission permission = new ContentPermission();
					// The setters inside loadData set _Modified, and successfulUpdate runs after
					// them for each row that loaded.
					if (loadData(rs, permission)) {
						permission.successfulUpdate();
						list.add(permission);
					}
				}
			}
		}
	}

	/**
	 * Loads the undeleted content permission called name into object; object stays unloaded when
	 * there is none.
	 */
	public void loadByName(AppContext ctx, String name, ContentPermission object) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT * FROM " + TABLENAME + " WHERE " + Columns.NAME + " = ? AND " + DELETED + " = ?")) {
			ps.setString(1, name);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				// There is no ORDER BY, so when several undeleted rows share the name, the first
				// row the database returns is the one used.
				if (rs.next() && loadData(rs, object))
					object.successfulUpdate();
			}
		}
	}

	/**
	 * Writes permission over the stored one of the same name, or adds it when there is none.
	 */
	public void saveContentPermission(AppContext ctx, ContentPermission permission) throws SQLException, Exception {
		ContentPermission existing = new ContentPermission();
		// A row of the same name that is marked deleted is not found here, so that case takes the
		// insert branch and gets a new id.
		loadByName(ctx, permission.getName(), existing);
		if (existing.isLoaded()) {
			// Copying the stored id makes the update overwrite that row instead of the id the
			// permission held before.
			permission.setObjectID(existing.getObjectID());
			update(ctx, TABLENAME, permission);
		} else {
			insert(ctx, TABLENAME, ctx.getIdGenerator().getNextContentPermissionID(ctx.getSiteID()), permission);
		}
	}

	/**
	 * Removes every content permission.
	 */
	public void deleteAll(AppContext ctx) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("DELETE FROM " + TABLENAME)) {
			ps.executeUpdate();
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
	}
}
