/*
 * Maps rows of Project_Statuses to CustomProjectStatus objects and back: loadData and setupData
 * hold the column mapping, and every query method goes through loadStatuses, which builds the
 * select, binds the values and orders by display order. Filters that SQL does not express, such as
 * active type or a set of IDs, are applied in memory after the query. Deletion only sets the
 * DELETED flag, so most readers leave deleted rows out unless asked.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the custom project statuses of Project_Statuses. The statuses the site ships with have the
 * fixed IDs of StandardStatusesID.
 */
public class ProjectStatusesDB extends BaseObjectDB<BaseObject>
{
	private static final Logger _logger = LogMgr.getLogger(ProjectStatusesDB.class);
	public static final String TABLENAME = "Project_Statuses";

	public static class Columns
	{
		public static final String STATUS_NAME = "Status_Name";
		public static final String TRANSLATION_TAG = "Translation_Tag";
		public static final String ICON_URL = "Icon_URL";
		public static final String DISPLAY_ORDER = "Display_Order";
		/**
		 * The status type is kept in the column named isActiveFlag; loadData and setupData both
		 * use this name.
		 */
		public static final String STATUS_TYPE = "isActiveFlag";
		public static final String COLOR_RGB = "Color_RGB";
		public static final String ICON_ID = "Icon_ID";
	}

	public static class StandardStatusesID
	{
		public static final String ACTIVE = "00001_0000000001";
		public static final String NONACTIVE = "00001_0000000002";
		public static final String COMPLETED = "00001_0000000003";
		public static final String ONHOLD = "00001_0000000005";
		public static final String CANCELLED = "00001_0000000006";
		public static final String ARCHIVED = "00001_0000000007";
	}

	/**
	 * Loads the status with the given ID into status, a CustomProjectStatus.
	 */
	public boolean load(AppContext ctx, String id, BaseObject status) throws SQLException
	{
		// Fills status only when the base load finds the row; the object passed must be a
		// CustomProjectStatus, since loadData casts it.
		return super.load(ctx, TABLENAME, id, status);
	}

	/**
	 * Loads a status through the bulk FetchHandler; the result is a CustomProjectStatus.
	 */
	public FetchResult<BaseObject> load(FetchHandler fh, AppContext ctx, String id)
	{
		return fh.requestItem(ctx, id, new StatusFetcher());
	}

	private class StatusFetcher extends BaseObjectDBFetcher<BaseObject>
	{
		StatusFetcher()
		{
			super(TABLENAME);
		}

		@Override
		protected BaseObject makeItem()
		{
			return new CustomProjectStatus();
		}
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// The base class reads the common columns first; the status columns are filled only when
		// it reports success.
		boolean retval = super.loadData(rs, object);
		if (retval) {
			CustomProjectStatus status = (CustomProjectStatus) object;
			status.setStatusName(JdbcUtility.getString(rs, Columns.STATUS_NAME));
			status.setTranslationTag(JdbcUtility.getString(rs, Columns.TRANSLATION_TAG));
			status.setIconURL(JdbcUtility.getString(rs, Columns.ICON_URL));
			status.setIconID(JdbcUtility.getID(rs, Columns.ICON_ID));
			// The int is narrowed to short, so a value outside the short range wraps, e.g. 40000
			// becomes -25536.
			status.setDisplayOrder((short) JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
			status.setProjectStatusType((short) JdbcUtility.getInt(rs, Columns.STATUS_TYPE));
			status.setColorRGB(JdbcUtility.getString(rs, Columns.COLOR_RGB));
			status.successfulUpdate();
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		CustomProjectStatus status = (CustomProjectStatus) object;
		formatter.addStringField(Columns.STATUS_NAME, status.getStatusName(), false);
		// A null translation tag is stored as an empty string; the other string fields are passed
		// as they are.
		formatter.addStringField(Columns.TRANSLATION_TAG, null == status.getTranslationTag() ? "" : status.getTranslationTag(), false);
		formatter.addStringField(Columns.ICON_URL, status.getIconURL(), false);
		formatter.addIdField(Columns.ICON_ID, status.getIconID());
		formatter.addShortField(Columns.DISPLAY_ORDER, status.getDisplayOrder());
		formatter.addShortField(Columns.STATUS_TYPE, status.getProjectStatusType());
		formatter.addStringField(Columns.COLOR_RGB, status.getColorRGB(), false);
		formatter.addBooleanField(DELETED, status.isDeleted());
	}

	/**
	 * Inserts a new status named statusName of the given type at displayOrder and returns it.
	 */
	public CustomProjectStatus addProjectStatusByName(AppContext ctx, String statusName, short projectStatusType, int displayOrder)
			throws SQLException, Exception
	{
		CustomProjectStatus status = new CustomProjectStatus();
		status.setStatusName(statusName);
		status.setProjectStatusType(projectStatusType);
		status.setDisplayOrder((short) displayOrder);
		// Only name, type and order are set before the insert; the ID comes from the site's ID
		// generator, and the same object is returned.
		insert(ctx, ctx.getIdGenerator().getNextCustomProjStatusID(ctx.getSiteID()), status);
		return status;
	}

	/**
	 * Writes the modified statuses of statusL; the caller has checked their names.
	 */
	public void update_noDuplicityChecks(AppContext ctx, List<CustomProjectStatus> statusL) throws SQLException, Exception
	{
		for (CustomProjectStatus status : statusL) {
			// Statuses that are not modified cause no write.
			if (status.isModified())
				update(ctx, status);
		}
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		// Only flags the row deleted; it stays in the table.
		markAsDeleted(ctx, id, TABLENAME);
	}

	/**
	 * The statuses whose columns match where (with ? for values), in display order.
	 */
	private Vector<CustomProjectStatus> loadStatuses(AppContext ctx, String where, Object... values) throws SQLException
	{
		Vector<CustomProjectStatus> list = new Vector<CustomProjectStatus>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// The where text is appended right after the generated select, so it must start with a
		// space or be empty; the ORDER BY gives every caller display order.
		String statementString = formatter.getStatement() + where + " ORDER BY " + Columns.DISPLAY_ORDER;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// The values are bound in order to the ? marks of where, starting at parameter 1;
			// their count must match the marks.
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					CustomProjectStatus status = new CustomProjectStatus();
					// Rows that loadData rejects are skipped rather than added.
					if (loadData(rs, status))
						list.add(status);
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			// The failing statement is logged with the exception, which is then rethrown to the
			// caller.
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * The statuses that are not deleted, by ID, in display order.
	 */
	public Map<String, CustomProjectStatus> getCustomProjectStatuses(AppContext ctx) throws SQLException
	{
		// LinkedHashMap keeps the display order of the query.
		Map<String, CustomProjectStatus> map = new LinkedHashMap<String, CustomProjectStatus>();
		for (CustomProjectStatus status : getAllCustomProjectStatuses(ctx))
			map.put(status.getObjectID(), status);
		return map;
	}

	public Vector<CustomProjectStatus> getAllCustomProjectStatuses(AppContext ctx) throws SQLException
	{
		return getAllCustomProjectStatuses(ctx, false, false);
	}

	/**
	 * The statuses in display order; deleted ones only with includeDeleted, inactive ones (status
	 * type non-active) left out with onlyActive.
	 */
	public Vector<CustomProjectStatus> getAllCustomProjectStatuses(AppContext ctx, boolean includeDeleted, boolean onlyActive)
			throws SQLException
	{
		Vector<CustomProjectStatus> list = includeDeleted ? loadStatuses(ctx, "")
				: loadStatuses(ctx, " WHERE " + DELETED + " = ?", false);
		if (onlyActive)
			list.removeIf(status -> !status.isIsActive());
		return list;
	}

	/**
	 * The statuses with the given IDs, by ID; deleted ones only with includeDeleted.
	 */
	public Map<String, CustomProjectStatus> getCustomProjectStatusesByIds(AppContext ctx, Collection<String> ids, boolean includeDeleted)
			throws SQLException
	{
		Map<String, CustomProjectStatus> map = new LinkedHashMap<String, CustomProjectStatus>();
		// Every status is loaded and then filtered, so the map follows display order, not the
		// order of ids, and IDs with no status are simply absent.
		for (CustomProjectStatus status : getAllCustomProjectStatuses(ctx, includeDeleted, false)) {
			if (ids.contains(status.getObjectID()))
				map.put(status.getObjectID(), status);
		}
		return map;
	}

	/**
	 * The status named name, ignoring case; with undeletedOnly a deleted one is not found.
	 */
	public Optional<CustomProjectStatus> findStatusByName(AppContext ctx, String name, boolean undeletedOnly) throws SQLException
	{
		// Case is ignored by comparing the upper-cased column with the upper-cased name; a second
		// ? for the deleted flag appears only with undeletedOnly.
		String where = " WHERE UPPER(" + Columns.STATUS_NAME + ") = ?" + (undeletedOnly ? " AND " + DELETED + " = ?" : "");
		Vector<CustomProjectStatus> list = undeletedOnly ? loadStatuses(ctx, where, name.toUpperCase(), false)
				: loadStatuses(ctx, where, name.toUpperCase());
		// When several statuses match, the first in display order is returned.
		return list.isEmpty() ? Optional.empty() : Optional.of(list.firstElement());
	}

	public CustomProjectStatus findCustomProjectStatusByName(AppContext ctx, String name, boolean undeletedOnly) throws SQLException
	{
		return findStatusByName(ctx, name, undeletedOnly).orElse(null);
	}

	/**
	 * True when the project's status is one of statuses and of an active type.
	 */
	public static boolean isStatusActive(AppContext ctx, Map<String, CustomProjectStatus> statuses, String projectID) throws SQLException
	{
		String statementString = "SELECT Status_id FROM Projects WHERE " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectID);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next())
					return false;
				// False both when the project row is missing and when its status is not in
				// statuses, even if that status exists in the table.
				CustomProjectStatus status = statuses.get(JdbcUtility.getID(rs, "Status_id"));
				return null != status && status.isIsActive();
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * How many statuses that are not deleted show the icon iconUrl.
	 */
	public int getAmountOfReferencesToIconURL(AppContext ctx, String iconUrl) throws SQLException
	{
		// Counts the loaded rows; the URL must match exactly, and deleted statuses are not
		// counted.
		return loadStatuses(ctx, " WHERE " + Columns.ICON_URL + " = ? AND " + DELETED + " = ?", iconUrl, false).size();
	}
}
