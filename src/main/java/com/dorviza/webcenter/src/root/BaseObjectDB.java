package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.FormatterField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.function.IOSupplier;

/**
 * Loads and saves BaseObject rows. Every table has the columns ID, Deleted and Last_Modified; a
 * subclass names its table and adds its own columns through setupResultFields, loadData and
 * setupData, and its sub-items through saveSubitems.
 */
public class BaseObjectDB<T extends BaseObject>
{
	private static final Logger _baseLogger = LogMgr.getLogger(BaseObjectDB.class);

	public static final String ID = "ID";
	public static final String DELETED = "Deleted";
	public static final String LAST_MODIFIED = "Last_Modified";

	protected static final JdbcUtility _jdbcUtil = new JdbcUtility();

	public BaseObjectDB()
	{
	}

	// Hooks for the subclasses //////////////////////////////////////////////

	/**
	 * The table or view this loader reads; null when the subclass names it in each call.
	 */
	protected String tableName()
	{
		return null;
	}

	/**
	 * A new, empty object of the type this loader reads.
	 */
	protected T makeItem()
	{
		return null;
	}

	/**
	 * Adds the columns to select. Adding none selects every column.
	 */
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	/**
	 * Appends the base columns to a comma separated column list, without a trailing comma.
	 */
	protected void setupResultFields(StringBuilder fields)
	{
		fields.append(ID).append(',').append(DELETED).append(',').append(LAST_MODIFIED);
	}

	/**
	 * Adds the object's own columns to an insert or update.
	 */
	protected void setupData(SqlUpdateFormatter formatter, T object)
	{
	}

	/**
	 * Saves the rows that belong to object after its own row was written.
	 */
	protected void saveSubitems(AppContext ctx, T object) throws SQLException, Exception
	{
	}

	/**
	 * Reads ID, Deleted and Last_Modified of the current row into base. False when the row has no
	 * valid ID.
	 */
	protected boolean loadData(ResultSet rs, T base) throws SQLException
	{
		return readBaseColumns(rs, base, "");
	}

	/**
	 * Same as loadData for a query whose columns are aliased with prefix; null means none.
	 */
	public void loadDataWithPrefix(ResultSet rs, T base, String prefix) throws SQLException
	{
		readBaseColumns(rs, base, null == prefix ? "" : prefix);
	}

	private boolean readBaseColumns(ResultSet rs, T base, String prefix) throws SQLException
	{
		String id = JdbcUtility.getID(rs, prefix + ID);
		base.setObjectID(id);
		base.setDeleted(JdbcUtility.getBoolean(rs, prefix + DELETED));
		base.setModTimeStamp(rs.getTimestamp(prefix + LAST_MODIFIED));
		return null != id && 0 != id.length();
	}

	// Load, insert, update ///////////////////////////////////////////////////

	/**
	 * Loads the row with ID Id of view into base, deleted or not. False when there is none.
	 */
	public boolean load(AppContext ctx, String view, String Id, T base) throws SQLException
	{
		base.clear();
		boolean retval = false;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(view);
		setupResultFields(formatter);
		String statementString = formatter.getStatement() + " WHERE " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					retval = loadData(rs, base);
					if (retval)
						base.successfulUpdate();
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.logp(Level.SEVERE, "BaseObjectDB", "load", statementString, ex);
			throw ex;
		}
		return retval;
	}

	/**
	 * The rows of view that match where (with ? for values), each read into a new item of factory;
	 * with applyDeletedFlag deleted rows are left out.
	 */
	protected <I extends T> Vector<I> loadRows(AppContext ctx, String view, Supplier<I> factory, String where,
			boolean applyDeletedFlag, Object... values) throws SQLException
	{
		Vector<I> list = new Vector<I>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(view);
		String statementString = formatter.getStatement() + where + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			int index = 1;
			for (Object value : values)
				pstmt.setObject(index++, value);
			if (applyDeletedFlag)
				pstmt.setBoolean(index, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					I item = factory.get();
					if (loadData(rs, item)) {
						item.successfulUpdate();
						list.add(item);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return list;
	}

	public void insert(AppContext ctx, String Id, T base) throws SQLException, Exception
	{
		insert(ctx, tableName(), Id, base);
	}

	public void update(AppContext ctx, T base) throws SQLException, Exception
	{
		update(ctx, tableName(), base);
	}

	/**
	 * Inserts base as row Id of view, then its sub-items. base takes the id.
	 */
	public void insert(AppContext ctx, String view, String Id, T base) throws SQLException, Exception
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(view);
		formatter.addIdField(ID, Id);
		setupData(formatter, base);
		formatter.addTimestampField(LAST_MODIFIED);
		execute(ctx, formatter, formatter.getInsertStatement(), "insert");
		base.setObjectID(Id);
		saveSubitems(ctx, base);
		base.successfulUpdate();
	}

	/**
	 * Writes base over its row of view, then its sub-items.
	 */
	public void update(AppContext ctx, String view, T base) throws SQLException, Exception
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(view);
		setupData(formatter, base);
		formatter.addTimestampField(LAST_MODIFIED);
		formatter.addIdWhereField(base.getObjectID(), ID);
		execute(ctx, formatter, formatter.getUpdateStatement(), "update");
		saveSubitems(ctx, base);
		base.successfulUpdate();
	}

	private static int execute(AppContext ctx, SqlUpdateFormatter formatter, String statementString, String method)
			throws SQLException
	{
		try {
			if (formatter.isPrepared()) {
				try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
					formatter.linkPreparedData(pstmt);
					return pstmt.executeUpdate();
				}
			}
			try (Statement s = ctx.getConnection().createStatement()) {
				return s.executeUpdate(statementString);
			}
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.logp(Level.SEVERE, "BaseObjectDB", method, statementString, ex);
			throw ex;
		}
	}

	private static int executeUpdate(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			return pstmt.executeUpdate();
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Sets the columns of newValues (value, column, FormatterField.Type of the value) in the
	 * rows of view whose columns hold the values of conditions (value, column; a null value matches
	 * NULL); with stampLastModified also sets Last_Modified. Returns the number of rows changed.
	 */
	protected static int updateByConditions(AppContext ctx, String view, Collection<Triplet<String, String, Short>> newValues,
			Collection<Pair<String, String>> conditions, boolean stampLastModified) throws SQLException
	{
		StringBuilder statement = new StringBuilder("UPDATE " + view + " SET ");
		List<Object> values = new ArrayList<>();
		for (Triplet<String, String, Short> newValue : newValues) {
			if (!values.isEmpty())
				statement.append(", ");
			statement.append(newValue.getB()).append(" = ?");
			short type = newValue.getC();
			boolean numeric = type == FormatterField.Type.INT || type == FormatterField.Type.SHORT;
			values.add(null == newValue.getA() || !numeric ? newValue.getA() : Integer.valueOf(newValue.getA()));
		}
		if (stampLastModified) {
			statement.append(values.isEmpty() ? "" : ", ").append(LAST_MODIFIED).append(" = ?");
			values.add(new Timestamp(System.currentTimeMillis()));
		}
		String connector = " WHERE ";
		for (Pair<String, String> condition : conditions) {
			statement.append(connector).append(condition.getRight());
			if (null == condition.getLeft()) {
				statement.append(" IS NULL");
			}
			else {
				statement.append(" = ?");
				values.add(condition.getLeft());
			}
			connector = " AND ";
		}
		return executeUpdate(ctx, statement.toString(), values.toArray());
	}

	private static boolean exists(AppContext ctx, String statementString, Object... values) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next();
			}
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	private static String whereEquals(Collection<String> columns)
	{
		StringBuilder where = new StringBuilder();
		for (String column : columns) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(" = ?");
		}
		return where.toString();
	}

	private static String placeholders(int count)
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++)
			marks.append(i == 0 ? "?" : ", ?");
		return marks.toString();
	}

	// Soft delete ////////////////////////////////////////////////////////////

	protected void markAsDeleted(AppContext ctx, String Id, String view) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, view, null, false);
	}

	/**
	 * Flags row Id of view deleted. With a name column, the name gets the next free deleted name
	 * (name, separator, number) so that the name can be used again; appendOnly is handed to
	 * NameGenerator.buildNextDeletedName.
	 */
	protected void markAsDeleted(AppContext ctx, String Id, String view, String nameColumn, boolean appendOnly)
			throws SQLException, Exception
	{
		Map<String, String> key = new HashMap<>();
		key.put(ID, Id);
		markAsDeletedByForeignKey(ctx, key, view, nameColumn, null, appendOnly, false);
	}

	public void unmarkAsDeleted(AppContext ctx, String Id, String view) throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + view + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE " + ID + " = ?",
				false, new Timestamp(System.currentTimeMillis()), Id);
	}

	/**
	 * Restores the rows of view whose column foreignKey is Id and that were flagged deleted at or
	 * after since, i.e. together with their owner.
	 */
	public static void unmarkAsDeleted(AppContext ctx, String view, String foreignKey, String Id, Timestamp since)
			throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + view + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE " + foreignKey
				+ " = ? AND " + DELETED + " = ? AND " + LAST_MODIFIED + " >= ?", false,
				new Timestamp(System.currentTimeMillis()), Id, true, since);
	}

	/**
	 * Restores, as the simple form does, the rows of view whose viewColumn holds a joinColumn of
	 * the joinTable rows whose keyColumn is Id.
	 */
	public static void unmarkAsDeleted(AppContext ctx, String view, String joinTable, String joinColumn,
			String viewColumn, String keyColumn, String Id, Timestamp since) throws SQLException
	{
		unmarkAsDeletedWhereIn(ctx, view, viewColumn,
				"SELECT " + joinTable + "." + joinColumn + " FROM " + joinTable + " WHERE " + keyColumn + " = ?", Id, since);
	}

	/**
	 * Restores, as the simple form does, the rows of view whose viewColumn holds a table1Column of
	 * table1 joined to table2 on joinLeft = joinRight, for the rows whose keyColumn is Id.
	 */
	public static void unmarkAsDeleted(AppContext ctx, String view, String table1, String viewColumn,
			String table1Column, String table2, String joinLeft, String joinRight, String keyColumn, String Id,
			Timestamp since) throws SQLException
	{
		unmarkAsDeletedWhereIn(ctx, view, viewColumn, "SELECT " + table1 + "." + table1Column + " FROM " + table1
				+ " JOIN " + table2 + " ON " + joinLeft + " = " + joinRight + " WHERE " + keyColumn + " = ?", Id, since);
	}

	private static void unmarkAsDeletedWhereIn(AppContext ctx, String view, String viewColumn, String select,
			String Id, Timestamp since) throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + view + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ? WHERE " + view + "."
				+ viewColumn + " IN (" + select + ") AND " + view + "." + DELETED + " = ? AND " + view + "."
				+ LAST_MODIFIED + " >= ?", false, new Timestamp(System.currentTimeMillis()), Id, true, since);
	}

	protected void markAsDeletedByForeignKey(AppContext ctx, Map<String, String> foreignKeyTable, String view,
			String nameColumn, boolean appendOnly) throws SQLException
	{
		markAsDeletedByForeignKey(ctx, foreignKeyTable, view, nameColumn, null, appendOnly, false);
	}

	/**
	 * Flags deleted every row of view whose columns equal the values of foreignKeyTable and whose
	 * nullColumns are null. Rows already deleted are left alone unless includeDeleted. With a name
	 * column (null or empty for none) each row is renamed as markAsDeleted does.
	 */
	protected void markAsDeletedByForeignKey(AppContext ctx, Map<String, String> foreignKeyTable, String view,
			String nameColumn, Set<String> nullColumns, boolean appendOnly, boolean includeDeleted)
			throws SQLException
	{
		List<String> columns = new ArrayList<>(foreignKeyTable.keySet());
		List<Object> values = new ArrayList<>();
		for (String column : columns)
			values.add(foreignKeyTable.get(column));
		StringBuilder where = new StringBuilder(whereEquals(columns));
		if (null != nullColumns) {
			for (String column : nullColumns)
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(" IS NULL");
		}
		if (!includeDeleted) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(DELETED).append(" = ?");
			values.add(false);
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (null == nameColumn || nameColumn.isEmpty()) {
			List<Object> all = new ArrayList<>();
			all.add(true);
			all.add(now);
			all.addAll(values);
			executeUpdate(ctx, "UPDATE " + view + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ?" + where,
					all.toArray());
			return;
		}
		// Each row gets its own deleted name, so the rows are renamed one by one.
		Map<String, String> names = new HashMap<>();
		String select = "SELECT " + ID + ", " + nameColumn + " FROM " + view + where;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			for (int i = 0; i < values.size(); i++)
				pstmt.setObject(i + 1, values.get(i));
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					names.put(JdbcUtility.getID(rs, ID), JdbcUtility.getString(rs, nameColumn));
			}
		}
		for (Map.Entry<String, String> row : names.entrySet()) {
			String deletedName = nextDeletedName(ctx, view, nameColumn, row.getValue(), appendOnly);
			executeUpdate(ctx, "UPDATE " + view + " SET " + DELETED + " = ?, " + LAST_MODIFIED + " = ?, " + nameColumn
					+ " = ? WHERE " + ID + " = ?", true, now, deletedName, row.getKey());
		}
	}

	/**
	 * The deleted name after the highest one of name already in view's name column.
	 */
	private static String nextDeletedName(AppContext ctx, String view, String nameColumn, String name, boolean appendOnly)
			throws SQLException
	{
		String base = NameGenerator.getUndeletedName(null == name ? "" : name);
		String highest = base;
		String select = "SELECT " + nameColumn + " FROM " + view + " WHERE UPPER(" + nameColumn + ") LIKE ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(select)) {
			pstmt.setString(1, (base + NameGenerator.deleteSeparator + "%").toUpperCase());
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String candidate = JdbcUtility.getString(rs, nameColumn);
					if (candidate.length() > highest.length()
							|| (candidate.length() == highest.length() && candidate.compareToIgnoreCase(highest) > 0))
						highest = candidate;
				}
			}
		}
		return NameGenerator.buildNextDeletedName(highest, appendOnly);
	}

	// Destroy ////////////////////////////////////////////////////////////////

	/**
	 * Removes row Id of view.
	 */
	public static void destroy(AppContext ctx, String Id, String view) throws SQLException
	{
		executeUpdate(ctx, "DELETE FROM " + view + " WHERE " + ID + " = ?", Id);
	}

	/**
	 * Removes the rows of view whose column foreignKey equals Id.
	 */
	protected void destroyByForeignKey(AppContext ctx, String foreignKey, String Id, String view) throws SQLException
	{
		executeUpdate(ctx, "DELETE FROM " + view + " WHERE " + foreignKey + " = ?", Id);
	}

	/**
	 * Removes the rows of view whose columns equal all values of foreignKeyTable.
	 */
	protected void destroyByForeignKey(AppContext ctx, Map<String, String> foreignKeyTable, String view)
			throws SQLException
	{
		List<String> columns = new ArrayList<>(foreignKeyTable.keySet());
		Object[] values = new Object[columns.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = foreignKeyTable.get(columns.get(i));
		executeUpdate(ctx, "DELETE FROM " + view + whereEquals(columns), values);
	}

	/**
	 * Removes the rows of view with the given ids; returns the ids that had a row.
	 */
	protected Collection<String> destroyBulk(AppContext ctx, Collection<String> ids, String view) throws SQLException
	{
		List<String> found = new ArrayList<>();
		if (null == ids || ids.isEmpty())
			return found;
		String in = " WHERE " + ID + " IN (" + placeholders(ids.size()) + ")";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("SELECT " + ID + " FROM " + view + in)) {
			int i = 1;
			for (String id : ids)
				pstmt.setString(i++, id);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					found.add(JdbcUtility.getID(rs, ID));
			}
		}
		executeUpdate(ctx, "DELETE FROM " + view + in, ids.toArray());
		return found;
	}

	/**
	 * Removes the rows of view whose column foreignKey holds one of ids.
	 */
	protected void destroyBulkByForeignKey(AppContext ctx, String foreignKey, Collection<String> ids, String view)
			throws SQLException
	{
		if (null == ids || ids.isEmpty())
			return;
		executeUpdate(ctx, "DELETE FROM " + view + " WHERE " + foreignKey + " IN (" + placeholders(ids.size()) + ")",
				ids.toArray());
	}

	/**
	 * The setting of the connection's update formatter.
	 */
	protected boolean isForceCascadeDelete(AppContext ctx)
	{
		return ctx.getSqlUpdateFormatter().isForceCascadeDelete();
	}

	// Look-ups ///////////////////////////////////////////////////////////////

	/**
	 * True when a row of view that is not deleted has Id in column foreignKey.
	 */
	protected boolean existByForeignKey(AppContext ctx, String view, String foreignKey, String Id) throws SQLException
	{
		return exists(ctx, "SELECT " + ID + " FROM " + view + " WHERE " + foreignKey + " = ? AND " + DELETED + " = ?",
				Id, false);
	}

	/**
	 * True when a row of view that is not deleted matches all values of foreignKeyTable.
	 */
	protected boolean existByForeignKey(AppContext ctx, String view, Map<String, String> foreignKeyTable)
			throws SQLException
	{
		return existByForeignKey(ctx, view, foreignKeyTable, null, false);
	}

	/**
	 * Same, and the boolean column flagColumn (when given) must hold flag.
	 */
	protected boolean existByForeignKey(AppContext ctx, String view, Map<String, String> foreignKeyTable,
			String flagColumn, boolean flag) throws SQLException
	{
		List<String> columns = new ArrayList<>(foreignKeyTable.keySet());
		List<Object> values = new ArrayList<>();
		for (String column : columns)
			values.add(foreignKeyTable.get(column));
		if (null != flagColumn) {
			columns.add(flagColumn);
			values.add(flag);
		}
		columns.add(DELETED);
		values.add(false);
		return exists(ctx, "SELECT " + ID + " FROM " + view + whereEquals(columns), values.toArray());
	}

	/**
	 * True when a row of view that is not deleted has name in nameColumn, case ignored.
	 */
	protected boolean existByName(AppContext ctx, String view, String nameColumn, String name)
			throws SQLException, Exception
	{
		return exists(ctx, "SELECT " + ID + " FROM " + view + " WHERE UPPER(" + nameColumn + ") = ? AND " + DELETED
				+ " = ?", null == name ? null : name.toUpperCase(), false);
	}

	/**
	 * Same as existByName, not counting row Id itself.
	 */
	protected boolean checkNameOnUpdate(AppContext ctx, String view, String nameColumn, String name, String Id)
			throws SQLException, Exception
	{
		return exists(ctx, "SELECT " + ID + " FROM " + view + " WHERE UPPER(" + nameColumn + ") = ? AND " + ID
				+ " <> ? AND " + DELETED + " = ?", null == name ? null : name.toUpperCase(), Id, false);
	}

	/**
	 * The Last_Modified of row Id of view, or null when there is none.
	 */
	public Timestamp getModifiedTimeStamp(AppContext ctx, String Id, String view) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection()
				.prepareStatement("SELECT " + LAST_MODIFIED + " FROM " + view + " WHERE " + ID + " = ?")) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getTimestamp(LAST_MODIFIED) : null;
			}
		}
	}

	/**
	 * The distinct non-null values of column in view; only ids in ID format when onlyIDs, and
	 * with the deleted rows when includeDeleted.
	 */
	protected Set<String> loadDestinctColumnValues(AppContext ctx, String view, String column, boolean onlyIDs,
			boolean includeDeleted) throws SQLException
	{
		Set<String> values = new HashSet<>();
		String statementString = "SELECT DISTINCT " + column + " FROM " + view + " WHERE " + column + " IS NOT NULL"
				+ (includeDeleted ? "" : " AND " + DELETED + " = ?");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			if (!includeDeleted)
				pstmt.setBoolean(1, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String value = onlyIDs ? JdbcUtility.getID(rs, column) : JdbcUtility.getString(rs, column);
					if (null != value && 0 != value.length())
						values.add(value);
				}
			}
		}
		return values;
	}

	/**
	 * The ids of the rows of tableName() not deleted, ordered by id.
	 */
	public Collection<String> listNonDeletedIDs(AppContext ctx, boolean descending) throws SQLException
	{
		return listIDsForIndexRebuild(ctx, descending, Long.MIN_VALUE, Long.MAX_VALUE, false);
	}

	/**
	 * The ids of the rows of tableName() modified from modifiedStart to modifiedEnd
	 * (Long.MIN_VALUE and Long.MAX_VALUE leave that end open), ordered by id.
	 */
	public Collection<String> listIDsForIndexRebuild(AppContext ctx, boolean descending, long modifiedStart,
			long modifiedEnd, boolean modifiedIncludeDeleted) throws SQLException
	{
		List<String> out = new ArrayList<>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(tableName());
		formatter.addResultField(ID);
		if (modifiedStart != Long.MIN_VALUE)
			formatter.addTimestampWhereField(new Timestamp(modifiedStart), LAST_MODIFIED, (short) 4);
		if (modifiedEnd != Long.MAX_VALUE)
			formatter.addTimestampWhereField(new Timestamp(modifiedEnd), LAST_MODIFIED, (short) 5);
		if (!modifiedIncludeDeleted)
			formatter.addBooleanWhereField(false, DELETED);
		formatter.setDistinct(true);
		formatter.addOrderByField(ID, (short) -1, descending ? (short) 1 : (short) 0);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
			while (rs.next())
				out.add(rs.getString(ID));
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return out;
	}

	// Updates of other rows //////////////////////////////////////////////////

	/**
	 * Points column of view from oldId to newId (null clears it).
	 */
	protected void updateByForeignKey(AppContext ctx, String view, String column, String oldId, String newId)
			throws SQLException
	{
		updateByForeignKey(ctx, view, column, oldId, newId, false);
	}

	/**
	 * Same; with updateLastModified the changed rows also get a new Last_Modified.
	 */
	protected void updateByForeignKey(AppContext ctx, String view, String column, String oldId, String newId,
			boolean updateLastModified) throws SQLException
	{
		if (updateLastModified)
			executeUpdate(ctx, "UPDATE " + view + " SET " + column + " = ?, " + LAST_MODIFIED + " = ? WHERE " + column
					+ " = ?", newId, new Timestamp(System.currentTimeMillis()), oldId);
		else
			executeUpdate(ctx, "UPDATE " + view + " SET " + column + " = ? WHERE " + column + " = ?", newId, oldId);
	}

	protected void updateRecordTimestamp(AppContext ctx, String view, String Id, Timestamp ts) throws SQLException
	{
		executeUpdate(ctx, "UPDATE " + view + " SET " + LAST_MODIFIED + " = ? WHERE " + ID + " = ?", ts, Id);
	}

	/**
	 * Binds modifiedSince (milliseconds) as the first parameter of pstmt.
	 */
	public static void setTimestampAsParameter(PreparedStatement pstmt, long modifiedSince, String caller)
			throws SQLException
	{
		try {
			pstmt.setTimestamp(1, new Timestamp(modifiedSince));
		}
		catch (SQLException ex) {
			_baseLogger.logp(Level.SEVERE, caller, "setTimestampAsParameter", ex.getMessage(), ex);
			throw ex;
		}
	}

	// Blob columns ///////////////////////////////////////////////////////////

	/**
	 * Inserts a storage row: Id, the owner id in ownerColumn, the perspective type and the blob.
	 */
	public void insertImage(AppContext ctx, String view, String ownerColumn, String Id, String ownerId,
			String perspectiveTypeId, InputStream blob) throws SQLException
	{
		String statementString = "INSERT INTO " + view + " (" + ID + ", " + ownerColumn
				+ ", Perspective_type_id, File_Blob, " + DELETED + ", " + LAST_MODIFIED + ") VALUES (?, ?, ?, ?, ?, ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, Id);
			pstmt.setString(2, ownerId);
			pstmt.setString(3, perspectiveTypeId);
			pstmt.setBinaryStream(4, blob);
			pstmt.setBoolean(5, false);
			pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			pstmt.executeUpdate();
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	public void insertImage(AppContext ctx, String view, String ownerColumn, String Id, String ownerId,
			String perspectiveTypeId, File file) throws SQLException, IOException
	{
		try (InputStream in = new FileInputStream(file)) {
			insertImage(ctx, view, ownerColumn, Id, ownerId, perspectiveTypeId, in);
		}
	}

	/**
	 * Writes blob (null clears it) into column of row Id; returns the number of rows changed.
	 */
	public int updateImage(AppContext ctx, String view, String column, String Id, InputStream blob) throws SQLException
	{
		String statementString = "UPDATE " + view + " SET " + column + " = ?, " + LAST_MODIFIED + " = ? WHERE " + ID
				+ " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			if (null == blob)
				pstmt.setNull(1, java.sql.Types.BLOB);
			else
				pstmt.setBinaryStream(1, blob);
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, Id);
			return pstmt.executeUpdate();
		}
		catch (SQLException | RuntimeException ex) {
			_baseLogger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	public int updateImage(AppContext ctx, String view, String column, String Id, File file)
			throws SQLException, IOException
	{
		try (InputStream in = new FileInputStream(file)) {
			return updateImage(ctx, view, column, Id, in);
		}
	}

	/**
	 * The blob in column of row Id, or null.
	 */
	public byte[] loadImage(AppContext ctx, String view, String column, String Id) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection()
				.prepareStatement("SELECT " + column + " FROM " + view + " WHERE " + ID + " = ?")) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? JdbcUtility.getBytes(rs, column) : null;
			}
		}
	}

	/**
	 * The blob in column of row Id as a stream read into memory, or null.
	 */
	public static InputStream loadBlobAsStream(AppContext ctx, String view, String column, String Id) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection()
				.prepareStatement("SELECT " + column + " FROM " + view + " WHERE " + ID + " = ?")) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				byte[] bytes = rs.next() ? JdbcUtility.getBytes(rs, column) : null;
				return null == bytes ? null : new ByteArrayInputStream(bytes);
			}
		}
	}

	/**
	 * The blob in blobColumn and the text in stringColumn of row Id, or null when there is no row.
	 */
	public Pair<byte[], String> loadBlobAndString(AppContext ctx, String view, String blobColumn, String stringColumn,
			String Id) throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(
				"SELECT " + blobColumn + ", " + stringColumn + " FROM " + view + " WHERE " + ID + " = ?")) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next())
					return null;
				return new Pair<>(JdbcUtility.getBytes(rs, blobColumn), JdbcUtility.getString(rs, stringColumn, true));
			}
		}
	}

	/**
	 * Writes the blob in column of row Id to the file path; false when there is no row or no blob.
	 */
	public boolean loadBlobIntoFile(AppContext ctx, String view, String column, String Id, String path)
			throws SQLException, IOException
	{
		return loadBlobInto(ctx, view, column, Id, () -> new FileOutputStream(path));
	}

	/**
	 * Writes the blob in column of row Id to a file of the file store; false when there is no row or no blob.
	 */
	public boolean loadBlobIntoFile(AppContext ctx, String view, String column, String Id, WCRFile file)
			throws SQLException, IOException
	{
		return loadBlobInto(ctx, view, column, Id, file::openOutputStream);
	}

	private boolean loadBlobInto(AppContext ctx, String view, String column, String Id, IOSupplier<OutputStream> target)
			throws SQLException, IOException
	{
		try (PreparedStatement pstmt = ctx.getConnection()
				.prepareStatement("SELECT " + column + " FROM " + view + " WHERE " + ID + " = ?")) {
			pstmt.setString(1, Id);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next())
					return false;
				try (InputStream in = rs.getBinaryStream(column)) {
					if (null == in)
						return false;
					try (OutputStream out = target.get()) {
						in.transferTo(out);
					}
				}
			}
		}
		return true;
	}

	// Bulk loading ///////////////////////////////////////////////////////////

	/**
	 * Requests the object of tableName() whose keyColumn holds id, made with makeItem().
	 */
	protected FetchResult<T> loadByColumnId(FetchHandler fh, AppContext ctx, String id, String keyColumn)
	{
		return fh.requestItem(ctx, id, new BaseObjectDBFetcher<T>(tableName(), keyColumn) {
			@Override
			public String getBulkIdentifier()
			{
				return super.getBulkIdentifier() + ":" + keyColumn;
			}

			@Override
			protected T makeItem()
			{
				return BaseObjectDB.this.makeItem();
			}
		});
	}

	/**
	 * Requests the objects of tableName(), made with makeItem(), whose parentColumn holds parentId:
	 * the parents requested in one round are read in one query, and a parent without rows gets an
	 * empty list. Rows marked deleted are left out unless includeDeleted.
	 */
	public FetchResult<List<T>> loadCollectionObjects(FetchHandler fh, AppContext ctx, String parentId, String parentColumn,
			boolean includeDeleted)
	{
		return fh.requestItem(ctx, parentId, new Fetcher<AppContext, String, List<T>>() {
			@Override
			public String getBulkIdentifier()
			{
				return BaseObjectDB.this.getClass().getName() + ":" + tableName() + ":" + parentColumn + ":" + includeDeleted;
			}

			@Override
			public Map<String, List<T>> load(AppContext c, List<String> parentIds) throws Exception
			{
				Map<String, List<T>> result = new HashMap<>();
				parentIds.forEach(id -> result.put(id, new ArrayList<>()));
				SqlSelectFormatter formatter = c.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView(tableName());
				String statementString = formatter.getStatement() + " WHERE " + parentColumn + " IN ("
						+ String.join(", ", Collections.nCopies(parentIds.size(), "?")) + ")"
						+ (includeDeleted ? "" : " AND " + DELETED + " = ?");
				try (PreparedStatement pstmt = c.getConnection().prepareStatement(statementString)) {
					int index = 1;
					for (String id : parentIds)
						pstmt.setString(index++, id);
					if (!includeDeleted)
						pstmt.setBoolean(index, false);
					try (ResultSet rs = pstmt.executeQuery()) {
						while (rs.next()) {
							T item = makeItem();
							if (loadData(rs, item)) {
								item.successfulUpdate();
								result.get(JdbcUtility.getID(rs, parentColumn)).add(item);
							}
						}
					}
				}
				catch (SQLException | RuntimeException ex) {
					_baseLogger.log(Level.SEVERE, statementString, ex);
					throw ex;
				}
				return result;
			}
		});
	}

	/**
	 * Loads many objects of one view by id in one query for a FetchHandler; deleted rows are
	 * loaded too, and ids without a row are left out of the map.
	 */
	public abstract class BaseObjectDBFetcher<F extends T> implements Fetcher<AppContext, String, F>
	{
		private final String _view;
		private final String _keyColumn;

		public BaseObjectDBFetcher(String view)
		{
			this(view, ID);
		}

		/**
		 * Loads the rows whose keyColumn holds the requested keys; each item is handed back under
		 * its key.
		 */
		public BaseObjectDBFetcher(String view, String keyColumn)
		{
			_view = view;
			_keyColumn = keyColumn;
		}

		protected abstract F makeItem();

		@Override
		public String getBulkIdentifier()
		{
			return getClass().getName() + ":" + _view;
		}

		@Override
		public Map<String, F> load(AppContext ctx, List<String> ids) throws Exception
		{
			Map<String, F> result = new HashMap<>();
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(_view);
			setupResultFields(formatter);
			formatter.addIdSetWhereField(ids, _keyColumn);
			String statementString = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
				while (rs.next()) {
					F item = makeItem();
					if (loadData(rs, item)) {
						item.successfulUpdate();
						result.put(JdbcUtility.getID(rs, _keyColumn), item);
					}
				}
			}
			catch (SQLException | RuntimeException ex) {
				_baseLogger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
			return result;
		}
	}
}
