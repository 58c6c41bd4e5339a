/*
 * Creates view data for every non-deleted document version that has no VIEW_LOCATION row yet, by
 * calling the file API's views method once per version. performMigration first reads the full ID
 * list with getLegacyDocVersions, sets totalAmountOfFiles and filesLeft from its size, then walks
 * the list, decrementing filesLeft after each call that returns; startTime and endTime bracket the
 * run, with endTime set in a finally block.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MigrationActionLegacyViewFile extends AMigrationAction {
	/**
	 * Protected, so instances are created only within this package or by subclasses.
	 */
	protected MigrationActionLegacyViewFile(final String sourceAccessorID) {
		super(sourceAccessorID);
	}

	@Override
	public void performMigration(final AppContext ctx, final AtomicBoolean isRunning) throws Exception {
		try {
			startTime = new Timestamp(System.currentTimeMillis());
			final List<String> docVersionsToMigrate = getLegacyDocVersions(ctx);
			totalAmountOfFiles = docVersionsToMigrate.size();
			filesLeft = totalAmountOfFiles;
			// The loop stops once isRunning is cleared. An exception from views ends the loop, and
			// filesLeft keeps the number not yet handled.
			for(final String docVersionID : docVersionsToMigrate) {
				if(!isRunning.get()) {
					break;
				}
				ctx.fileAPI().views(docVersionID);
				--filesLeft;
			}
		}finally {
			endTime = new Timestamp(System.currentTimeMillis());
		}
	}

	/**
	 * Returns every matching ID at once rather than in batches; the list is empty when all
	 * versions already have a view location, and SQL errors are rethrown as
	 * WebCenterRemoteException with the unknown SQL tag.
	 */
	private List<String> getLegacyDocVersions(final AppContext ctx) {
		// @formatter:off
		// 'SELECT Doc_Version.ID FROM Doc_Version WHERE Doc_Version.ID NOT IN (SELECT VIEW_LOCATION.Doc_Version_ID FROM VIEW_LOCATION) AND Doc_Version.Deleted = 0'
		// @formatter:on
		final SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		sqlSelectFormatter.addResultField(String.format("%s.%s", "Doc_Version", "ID"));
		sqlSelectFormatter.setView("Doc_Version");
		sqlSelectFormatter.addJoin("VIEW_LOCATION", "VIEW_LOCATION",
				String.format("%s.%s", "Doc_Version", "ID"),
				String.format("%s.%s", "VIEW_LOCATION",
						"Doc_Version_ID"),
				(short) 1);
		// A version with no joined VIEW_LOCATION row yields a null VIEW_LOCATION.ID, which is how
		// the join plus this criterion selects versions lacking a view location.
		sqlSelectFormatter.addIsNullWhereField(String.format("%s.%s", "VIEW_LOCATION", "ID"));
		sqlSelectFormatter.addBooleanWhereField(false, String.format("%s.%s", "Doc_Version", "Deleted"));
		try (Statement statement = ctx.getConnection().createStatement()){
			try (ResultSet resultSet = statement.executeQuery(sqlSelectFormatter.getStatement())){
				final List<String> result = new ArrayList<>();
				while(resultSet.next()) {
					result.add(JdbcUtility.getString(resultSet, 1));
				}
				return result;
			}
		}catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	public void cleanup(final AppContext ctx) {
		// No cleanup is needed!
	}

	@Override
	MigrationAction.MigrationType getMigrationType() {
		return com.dorviza.webcenter.filestore.MigrationAction.MigrationType.LegacyViewFile;
	}
}
