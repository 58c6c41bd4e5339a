/*
 * Moves files that legacy tables still reference by file name or URL into the file API, one legacy
 * accessor at a time, and records each resulting remote ID on the owning row. performMigration
 * maps the source accessor ID to a LegacyAssetType, whose table and column names drive the count
 * query in getAmountOfLegacyFiles and the batch query in getLegacyFiles. prepare then loops: it
 * reads a batch, hands each row to handleLegacy inside its own sub transaction, and a callback
 * writes the remote ID into the row's target column. Rows whose target column is filled no longer
 * match either query, so each batch starts at offset 0 and the count is read again after every
 * batch.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationActionLegacyRemoteFile extends AMigrationAction {
	private static final Logger logger = LogMgr.getLogger(MigrationActionLegacyRemoteFile.class);

	/**
	 * Maps each legacy table to the column naming its file (urlColumn), the column that receives
	 * the new remote ID (targetIDColumn), the column passed on as the fallback ID, and the
	 * AssetType whose legacy accessor ID selects the constant.
	 */
	private enum LegacyAssetType {
		// @formatter:off
		DocumentData(				"Doc_Version",				"Encoded_Name", 	"Doc_Data_FP_ID",	"ID",					AssetType.DocumentData){
			// Adds the document type ID as the fourth result column, after the ID, fallback and
			// URL columns that getLegacyFiles selects first; getAssetType below reads it by that
			// position.
			@Override void addExtraResultField(final SqlSelectFormatter sqlSelectFormatter) {
				sqlSelectFormatter.addResultField("Doc_Version.upload_doc_type_id");
			}
			// Restricts document versions to those whose document is not flagged as a URL, through
			// a join from Documents.ID to Doc_Version.Doc_Id.
			@Override void addExtraCriteria(final SqlSelectFormatter sqlSelectFormatter) {
				sqlSelectFormatter.addJoin("Documents", "Documents", 
	            		"Documents.ID", "Doc_Version.Doc_Id", 
						(short) 0);

				sqlSelectFormatter.addBooleanWhereField(false, "Documents.isUrl");
			}
			// Column 4 exists only because addExtraResultField ran for the same query, so the
			// asset type is chosen per row from its document type instead of the fixed
			// DocumentData value.
			@Override AssetType getAssetType(final ResultSet resultSet) throws SQLException {
				return AssetType.getAssetTypeFromDocTypeID(resultSet.getString(4));
			}
		},
		Perspectives(				"Perspectives",	"FileName",			"FP_ID",			"Version_id",			AssetType.Perspective),
		ROMD(						"Doc_Version",	"Romd",				"ROMD_Data_FP_ID",	"ID",					AssetType.ROMD),
		DocumentThumbnail(			"Documents",	"Thumbnail_Url",	"Thumbnail_FP_ID",	"ID",					AssetType.DocumentThumbnail),
		ProjectThumbnail(			"Projects",		"Thumbnail_Url",	"Thumbnail_FP_ID",	"ID",					AssetType.ProjectThumbnail),
		FolderThumbnail(			"Project_Folder", "Thumbnail_Url",	"Thumbnail_FP_ID",	"ID",					AssetType.FolderThumbnail),
		AVATAR(						"Avatar",		"File_Name",		"FP_ID",			"ID",					AssetType.AVATAR),
		ICON(						"Icon",			"File_Name",		"FP_ID",			"ID",					AssetType.Icon),
		;
		
		/**
		 * Returns the first constant whose asset type reports the given legacy accessor ID,
		 * compared with Objects.equals so a null ID matches only a null accessor ID; with no match
		 * it throws a WebCenterRemoteException tagged as an illegal argument.
		 */
		static LegacyAssetType byAccessorID(final String accessorID){
			return Arrays.stream(LegacyAssetType.values())
			.filter(
					dt->Objects.equals(accessorID, dt.assetType.getLegacyAccessorID()))
			.findFirst()
			.orElseThrow(()->new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown legacy accessorID: "+accessorID));
		}

		private final String table;
		private final String urlColumn;
		private final String targetIDColumn;
		private final String fallbackIDColumn;
		private final AssetType assetType;
		LegacyAssetType(
				final String table,
				final String urlColumn,
				final String targetIDColumn,
				final String fallbackIDColumn,
				final AssetType assetType) {
			this.table = table;
			this.urlColumn = urlColumn;
			this.targetIDColumn = targetIDColumn;
			this.fallbackIDColumn=fallbackIDColumn;
			this.assetType = assetType;
		}
		
		/**
		 * The default hooks add nothing to the query and return the constant's fixed asset type;
		 * only DocumentData overrides them.
		 */
		void addExtraResultField(final SqlSelectFormatter sqlSelectFormatter) {
			// No implementation required
		}
		void addExtraCriteria(final SqlSelectFormatter sqlSelectFormatter) {
			// No implementation required
			
		}
		AssetType getAssetType(final ResultSet resultSet) throws SQLException {
			return assetType;
		}
		
		// @formatter:on
	}

	/**
	 * One legacy row as read by getLegacyFiles: id is the row's ID used in the update's where
	 * clause, name is the URL column value, and fallbackID comes from fallbackIDColumn.
	 */
	private class FileWrapper {
		private final String id;
		private final String fallbackID;
		private final String name;
		private final AssetType assetType;

		public FileWrapper(final String id, final String fallbackID, final String name, final AssetType assetType) {
			this.id = id;
			this.fallbackID = fallbackID;
			this.name = name;
			this.assetType = assetType;
		}
	}

	public MigrationActionLegacyRemoteFile(final String sourceAccessorID) {
		super(sourceAccessorID);
	}

	/**
	 * startTime and endTime bracket the whole run, and the finally block sets endTime even when
	 * the accessor ID is unknown or a row fails.
	 */
	@Override
	public void performMigration(final AppContext ctx, final AtomicBoolean isRunning) throws Exception {
		try {
			startTime=new Timestamp(System.currentTimeMillis());

			final LegacyAssetType legacyAssetType = LegacyAssetType.byAccessorID(sourceAccessorID);
			prepare(ctx, legacyAssetType, isRunning);
		}finally {
			endTime = new Timestamp(System.currentTimeMillis());
		}
	}

	/**
	 * Migrates rows in batches until the count of unmigrated rows reaches zero, returns early when
	 * isRunning is cleared, and propagates the first failure.
	 */
	private void prepare(final AppContext ctx, final LegacyAssetType legacyAssetType, final AtomicBoolean isRunning) throws Exception {
		final AccessorDB accessorDB = new AccessorDB();
		// The accessor is loaded once from the asset type's legacy accessor ID and reused for
		// every row.
		final Accessor accessor = accessorDB.load(ctx, legacyAssetType.assetType.getLegacyAccessorID());

		totalAmountOfFiles = getAmountOfLegacyFiles(ctx, legacyAssetType);
		filesLeft = totalAmountOfFiles;
		
		while (filesLeft>0) {
			
			// Always reads from offset 0, because rows handled in the previous batch have a
			// non-null target column and drop out of the result.
			final List<FileWrapper> fileList = getLegacyFiles(ctx, legacyAssetType);

			for (final FileWrapper filewrapper : fileList) {

				// Checked per row, so a stop request leaves the current batch partly done and
				// filesLeft holding the remaining count.
				if (!isRunning.get()) {
					return;
				}

				try {
					// Each row gets its own sub transaction on the context's connection, so a
					// failure rolls back only that row's work before the exception is rethrown.
					final SubTransaction subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());

					try {
						// The callback receives a handle whose remote ID is written into
						// targetIDColumn of this row; SQL errors inside it are logged and rethrown
						// as WebCenterRemoteException, which makes the rollback below run.
						ctx.fileAPI().handleLegacy(accessor, filewrapper.assetType, filewrapper.fallbackID, filewrapper.name, rfh -> {
							final SqlUpdateFormatter sqlUpdateFormatter = ctx.getSqlUpdateFormatter();
							sqlUpdateFormatter.clear();
							sqlUpdateFormatter.setView(legacyAssetType.table);
							sqlUpdateFormatter.addIdField(legacyAssetType.targetIDColumn, rfh.getRemoteID());
							sqlUpdateFormatter.addIdWhereField(filewrapper.id, "ID");
							try (final Statement statement = ctx.getConnection().createStatement()) {
								statement.executeUpdate(sqlUpdateFormatter.getUpdateStatement());
							} catch (final SQLException e) {
								logger.log(Level.SEVERE, "LegacyAccessorMigration", e);
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
							}
						});

						// Counted only after handleLegacy returns without throwing.
						--filesLeft;
					} catch (final Exception e) {
						subTransaction.rollback();
						throw e;
					} finally {
						subTransaction.close();
					}
				} catch (final Exception e) {
					throw e;
				}
			}
			
			// The loop condition uses a fresh count from the database, built with the same
			// criteria as the batch query.
			filesLeft = getAmountOfLegacyFiles(ctx, legacyAssetType);
		}
	}

	@Override
	MigrationAction.MigrationType getMigrationType() {
		return com.dorviza.webcenter.filestore.MigrationAction.MigrationType.LegacyRemoteFile;
	}

	@Override
	public void cleanup(final AppContext ctx) {
		// No cleanup needed!
	}

	/**
	 * Builds the same filter as getLegacyFiles (URL column not null plus the string criterion on
	 * it, target column null, and the type's extra criteria) and returns the int in column 1 of
	 * the first result row.
	 */
	private int getAmountOfLegacyFiles(final AppContext ctx, final LegacyAssetType legacyAssetType) throws SQLException {
		final SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		// The select formatter comes from the context and is cleared so fields from an earlier
		// query are not carried over.
		sqlSelectFormatter.clear();
		sqlSelectFormatter.addResultField(legacyAssetType.table+"."+"ID", (short) 9);
		sqlSelectFormatter.setView(legacyAssetType.table);
		sqlSelectFormatter.addIsNotNullWhereField(legacyAssetType.table+"."+legacyAssetType.urlColumn);
		sqlSelectFormatter.addStringWhereField("", legacyAssetType.table+"."+legacyAssetType.urlColumn, (short) 11, (short) -1);
		sqlSelectFormatter.addIsNullWhereField(legacyAssetType.table+"."+legacyAssetType.targetIDColumn);
		
		legacyAssetType.addExtraCriteria(sqlSelectFormatter);

		try (final Statement statement = ctx.getConnection().createStatement()) {
			try (final ResultSet resultSet = statement.executeQuery(sqlSelectFormatter.getStatement())) {
				resultSet.next();
				return JdbcUtility.getInt(resultSet, 1);
			}
		} catch (final SQLException e) {
			logger.log(Level.SEVERE, "LegacyAccessorMigration::getAmountOfLegacyFiles", e);
			throw e;
		}
	}

	/**
	 * Returns at most BATCH_SIZE rows that still need migrating, ordered by ID through the itemID
	 * alias; an empty list means none match.
	 */
	private List<FileWrapper> getLegacyFiles(final AppContext ctx, final LegacyAssetType legacyAssetType)
			throws SQLException {
		final SqlSelectFormatter sqlSelectFormatter = ctx.getSqlSelectFormatter();
		sqlSelectFormatter.clear();
		final String idColumn = "itemID";
		// Column order matters: 1 is the ID, 2 the fallback ID, 3 the URL column, and any extra
		// field follows, which the reads below rely on.
		sqlSelectFormatter.addResultField(legacyAssetType.table+"."+"ID", idColumn);
		sqlSelectFormatter.addResultField(legacyAssetType.table+"."+legacyAssetType.fallbackIDColumn);
		sqlSelectFormatter.addResultField(legacyAssetType.table+"."+legacyAssetType.urlColumn);
		legacyAssetType.addExtraResultField(sqlSelectFormatter);
		sqlSelectFormatter.setView(legacyAssetType.table);
		sqlSelectFormatter.addIsNotNullWhereField(legacyAssetType.table+"."+legacyAssetType.urlColumn);
		sqlSelectFormatter.addStringWhereField("", legacyAssetType.table+"."+legacyAssetType.urlColumn, (short) 11, (short) -1);
		sqlSelectFormatter.addIsNullWhereField(legacyAssetType.table+"."+legacyAssetType.targetIDColumn);
		
		legacyAssetType.addExtraCriteria(sqlSelectFormatter);

		sqlSelectFormatter.addOrderByField(idColumn);

		try (final Statement statement = ctx.getConnection().createStatement()) {
			try (final ResultSet resultSet = statement
					.executeQuery(sqlSelectFormatter.getPagedStatement(0, BATCH_SIZE))) {
				final List<FileWrapper> files = new ArrayList<>();
				while (resultSet.next()) {
					final String id = resultSet.getString(1);
					final String fallbackID = resultSet.getString(2);
					final String name = resultSet.getString(3);
					// For DocumentData this reads column 4 of the current row; other types ignore
					// the row.
					final AssetType assetType = legacyAssetType.getAssetType(resultSet);
					
					files.add(new FileWrapper(id, fallbackID, name, assetType));
				}

				return files;
			}
		} catch (final SQLException e) {
			logger.log(Level.SEVERE, "LegacyAccessorMigration", e);
			throw e;
		}
	}
}
