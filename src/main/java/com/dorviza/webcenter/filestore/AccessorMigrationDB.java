/*
 * Stores AccessorMigration objects in the FILE_ACCESSOR_MIGRATION table through the BaseObjectDB
 * base class, and loads back those not yet cleaned. The insert and update methods pass the table
 * name to the base class, which takes the column values from setupData. loadMigrations selects the
 * rows and builds each object with loadData, rebuilding its action from the stored source ID.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

public class AccessorMigrationDB extends BaseObjectDB<AccessorMigration> {

	private final static Logger logger = LogMgr.getLogger(AccessorMigrationDB.class);

	public static final String TABLENAME = "FILE_ACCESSOR_MIGRATION";

	/**
	 * Column names used both when writing in setupData and when reading in loadData.
	 */
	public static final class Columns {
		public static final String sourceID = "SOURCE_ID";
		public static final String paused = "PAUSED";
		public static final String completed = "COMPLETED";
		public static final String cleaned = "CLEANED";
		public static final String error = "ERROR";
	}

	public AccessorMigrationDB() {
		super();
	}

	@Override
	public void insert(AppContext ctx, String Id, AccessorMigration migration) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, migration);
	}

	@Override
	public void update(AppContext ctx, AccessorMigration migration) throws SQLException, Exception {
		super.update(ctx, TABLENAME, migration);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, AccessorMigration migration) {
		// Only the source ID of the action is stored, which is enough for loadData to rebuild the
		// action through MigrationActionFactory.
		formatter.addIdField(Columns.sourceID, migration.getSourceID());
		formatter.addBooleanField(Columns.paused, migration.isPause());
		formatter.addBooleanField(Columns.completed, migration.isCompleted());
		formatter.addBooleanField(Columns.cleaned, migration.isCleaned());

		// in most cases there will not be an error: null leaves the column out of an insert and
		// clears it on an update
		formatter.addStringField(Columns.error, migration.getError().map(e -> e.toJSON()).orElse(null), false);
	}

	@Override
	protected void saveSubitems(AppContext ctx, AccessorMigration object) throws SQLException, Exception {
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	private AccessorMigration loadData(AppContext ctx, ResultSet rs) throws SQLException {
		String sourceID = JdbcUtility.getID(rs, Columns.sourceID);
		// The action is not read from the row. It is obtained from the factory for the stored
		// source ID.
		MigrationAction action = MigrationActionFactory.getMigrationAction(sourceID);

		AccessorMigration migration = new AccessorMigration(
				action,
				JdbcUtility.getBoolean(rs, Columns.paused),
				JdbcUtility.getBoolean(rs, Columns.completed),
				JdbcUtility.getBoolean(rs, Columns.cleaned)
		);

		// The error column is parsed only when it has a value, so an empty or missing value leaves
		// the error unset.
		String exception = JdbcUtility.getString(rs, Columns.error);
		if (StringUtils.checkForValue(exception)) {
			migration.setError(AccessorMigrationException.fromJSON(exception));
		}

		// successfulUpdate is called last, after the constructor and setError have both called
		// setModified(true) on the new object.
		super.loadData(rs, migration);
		migration.successfulUpdate();

		return migration;
	}

	/**
	 * Returns rows that are not deleted and whose cleaned flag is false, ordered by ID. Paused and
	 * completed migrations are still included.
	 */
	public AccessorMigrationMap loadMigrations(AppContext ctx) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addNotDeletedWhereField();
		formatter.addBooleanWhereField(false, Columns.cleaned);
		formatter.addOrderByField("ID");

		AccessorMigrationDB migrationDB = new AccessorMigrationDB();

		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(formatter.getStatement())) {

			// Each row becomes one entry in the map; when no rows match, an empty map is returned.
			AccessorMigrationMap migrations = new AccessorMigrationMap();
			while (rs.next()) {
				migrations.add(migrationDB.loadData(ctx, rs));
			}
			return migrations;
		} catch (SQLException e) {
			throw e;
		}
	}
}
