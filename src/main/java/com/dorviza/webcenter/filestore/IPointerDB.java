/*
 * Builds and runs SQL queries over a pointer table: counting and paging the rows of one accessor
 * that pass the not-migrated clause, checking whether an ID exists, listing IDs matched by a
 * second ID filter, and counting rows per accessor. Subclasses supply the table, the accessor
 * column, extra exclusion filters and the mapping from a row to a pointer. Every query takes the
 * formatter from the AppContext and clears it first, so that formatter is shared state and one
 * query must be built and run before the next one starts. SQLExceptions are logged at SEVERE and
 * rethrown unchanged.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic over the pointer type P that loadData builds; each subclass decides which table and
 * accessor column are queried.
 */
abstract class IPointerDB<P extends IPointer> extends BaseObjectDB<P> {

	private static final Logger logger = LogMgr.getLogger(IPointerDB.class);

	@Override
	protected abstract String tableName();

	/**
	 * Column holding the accessor ID; it is the where field in per-accessor queries and both the
	 * grouping and the count column in getAmountOfFilesInAllAccessors.
	 */
	abstract protected String accessorIDColumn();

	/**
	 * Hook for further where clauses tied to a source accessor; it is applied to the migration
	 * count and page queries but not to getAmountOfFilesInAccessor, so those counts can differ.
	 */
	abstract protected void addExtraExclusionCriteria(SqlSelectFormatter sqlSelectFormatter, Accessor sourceAccessor);

	/**
	 * Maps the current row to a pointer; loadPointersToMigrateOfAccessor passes an empty prefix,
	 * so columns are read by their plain names.
	 */
	abstract protected P loadData(ResultSet rs, String tablePrefix) throws SQLException;

	/**
	 * Counts the rows still to migrate for the source accessor using the shared count query plus
	 * the subclass exclusions, the same filters that loadPointersToMigrateOfAccessor pages
	 * through.
	 */
	final int getAmountOfFilesLeftToMigrate(AppContext ctx, Accessor sourceAccessor) throws SQLException {
		SqlSelectFormatter sqlSelectFormatter = setupCountForAccessorQuery(ctx, sourceAccessor.getObjectID());
		addExtraExclusionCriteria(sqlSelectFormatter, sourceAccessor);

		try (Statement jdbcStatement = ctx.getConnection().createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getStatement())) {
			// Only the first row is read, and its first column holds the count.
			rs.next();
			return JdbcUtility.getInt(rs, 1);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::getAmountOfFilesInAccessor", ex);
			throw ex;
		}
	}

	/**
	 * Shared by both count methods; it returns the context's own formatter, so callers can add
	 * clauses before building the statement.
	 */
	protected final SqlSelectFormatter setupCountForAccessorQuery(AppContext ctx, String accessorID) {
		SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		// This is the only result field, so its value is read back by column index 1.
		sqlSelectFormatter.addResultField("ID", (short) 9);
		sqlSelectFormatter.setView(tableName());
		sqlSelectFormatter.addIdWhereField(accessorID, accessorIDColumn());
		addNotMigratedClause(sqlSelectFormatter);
		return sqlSelectFormatter;
	}

	/**
	 * Returns one page of not-yet-migrated pointers ordered by ID, so consecutive pages neither
	 * overlap nor skip rows while the set is unchanged. Example: start 100 and amount 50 ask
	 * getIndexedPagedStatement for the index range 100 to 150.
	 */
	final List<P> loadPointersToMigrateOfAccessor(AppContext ctx, Accessor sourceAccessor, int start, int amount) throws SQLException {
		SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		sqlSelectFormatter.setView(tableName());
		sqlSelectFormatter.addIdWhereField(sourceAccessor.getObjectID(), accessorIDColumn());
		addNotMigratedClause(sqlSelectFormatter);
		addExtraExclusionCriteria(sqlSelectFormatter, sourceAccessor);

		sqlSelectFormatter.addOrderByField("ID");

		try (Statement jdbcStatement = ctx.getConnection().createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getIndexedPagedStatement(start, start + amount));) {
			List<P> pointers = new ArrayList<P>();
			while (rs.next()) {
				pointers.add(loadData(rs, ""));
			}
			return pointers;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::loadFilePointersOfAccessor", ex);
			throw ex;
		}
	}

	/**
	 * Returns true when a row with the given ID exists; only whether a first row comes back is
	 * checked.
	 */
	final boolean pointerExists(AppContext ctx, String migratedID) throws SQLException {
		SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		sqlSelectFormatter.addResultField("ID");
		sqlSelectFormatter.setView(tableName());
		sqlSelectFormatter.addIdWhereField(migratedID, "ID");

		try (Statement jdbcStatement = ctx.getConnection().createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getStatement())) {
			return rs.next();
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::filePointerExists", ex);
			throw ex;
		}
	}

	/**
	 * Lists the accessor's row IDs that pass this ID filter, read as strings through
	 * JdbcUtility.getID. It uses the same value and column as addNotMigratedClause but a different
	 * mode argument.
	 */
	final List<String> findAllMigratedPointersOfAccessor(AppContext ctx, String accessorID) throws SQLException {
		SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		sqlSelectFormatter.addResultField("ID");
		sqlSelectFormatter.setView(tableName());
		sqlSelectFormatter.addIdWhereField(accessorID, accessorIDColumn());
		sqlSelectFormatter.addStringWhereField("99999", "ID", (short) 2, (short) -1);

		try (Statement jdbcStatement = ctx.getConnection().createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getStatement())) {
			List<String> pointers = new ArrayList<String>();
			while (rs.next()) {
				pointers.add(JdbcUtility.getID(rs, "ID"));
			}
			return pointers;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::findAllOldFilePointersOfAccessor", ex);
			throw ex;
		}
	}

	/**
	 * One filter shared by the count query, the page query and the per-accessor grouping, so
	 * changing it changes all of them together.
	 */
	final protected void addNotMigratedClause(SqlSelectFormatter sqlSelectFormatter) {
		sqlSelectFormatter.addStringWhereField("99999", "ID", (short) 16, (short) -1);
	}

	/**
	 * Return count instead of retrieving all entries
	 */
	public int getAmountOfFilesInAccessor(AppContext ctx, String accessorID) throws SQLException {
		// Unlike getAmountOfFilesLeftToMigrate, this count does not apply the subclass exclusion
		// criteria.
		SqlSelectFormatter sqlSelectFormatter = setupCountForAccessorQuery(ctx, accessorID);

		try (Statement jdbcStatement = ctx.getConnection()
				.createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getStatement())) {
			rs.next();
			return JdbcUtility.getInt(rs, 1);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::getAmountOfFilesInAccessor", ex);
			throw ex;
		}
	}

	/**
	 * Groups rows by the accessor column and returns a map from accessor ID to count. Accessors
	 * with no matching rows are missing from the map rather than mapped to 0.
	 */
	public Map<String, Integer> getAmountOfFilesInAllAccessors(AppContext ctx) throws SQLException {
		Map<String, Integer> result = new HashMap<String, Integer>();

		SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		sqlSelectFormatter.addResultField(accessorIDColumn());
		// Second field over the same column, aliased filePointerCount and read back by that name
		// below.
		sqlSelectFormatter.addResultField(accessorIDColumn(), (short) 9, "filePointerCount");
		sqlSelectFormatter.setView(tableName());
		// Unlike the per-accessor count, this query also filters out deleted rows.
		sqlSelectFormatter.addNotDeletedWhereField();
		addNotMigratedClause(sqlSelectFormatter);
		sqlSelectFormatter.addGroupByField(accessorIDColumn());

		try (Statement jdbcStatement = ctx.getConnection().createStatement(); ResultSet rs = jdbcStatement.executeQuery(sqlSelectFormatter.getStatement())) {
			while (rs.next()) {
				String accessorID = JdbcUtility.getID(rs, accessorIDColumn());
				int fileCount = JdbcUtility.getInt(rs, "filePointerCount");
				result.put(accessorID, fileCount);
			}
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "FilePointerDB::getAmountOfFilesInAllAccessors", ex);
			throw ex;
		}

		return result;
	}

}
