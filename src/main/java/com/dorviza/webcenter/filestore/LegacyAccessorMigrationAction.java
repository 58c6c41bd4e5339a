/*
 * Finds rows in the table tied to the source's legacy asset type that still hold a file reference
 * but no pointer ID. Each row goes to fileAPI().handleLegacy with a callback that writes the
 * resulting remote ID back into the row. Rows are fetched in batches of BATCH_SIZE and recounted
 * after each batch until none remain. Once preparation returns, super.performMigration moves the
 * pointers as usual, and getJSON adds the preparation flag and timestamps to the base progress
 * data.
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
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

// Migrates files stored directly by a legacy accessor to FilePointers, before the regular accessor migration runs.
public class LegacyAccessorMigrationAction extends AccessorMigrationAction{

	private static final Logger logger = LogMgr.getLogger(LegacyAccessorMigrationAction.class);

	/**
	 * Each constant names the table, the column holding the legacy file reference, the column that
	 * receives the new pointer ID, and the asset type whose legacy accessor ID selects the
	 * constant.
	 */
	private enum LegacyAssetType {
		DocumentData("Doc_Version", "Encoded_Name", "Doc_Data_FP_ID", AssetType.DocumentData){

			// Adds the upload document type as the third result column, after ID and file
			// reference, which getAssetType then reads.
			@Override
			void addExtraResultField(SqlSelectFormatter formatter) {
				formatter.addResultField("Doc_Version.upload_doc_type_id");
			}

			// Joins Documents on the version's document ID and filters on Documents.isUrl being
			// false.
			@Override
			void addExtraCriteria(SqlSelectFormatter formatter) {
				formatter.addJoin("Documents", "Documents", "Documents.ID", "Doc_Version.Doc_Id", (short) 0);
				formatter.addBooleanWhereField(false, "Documents.isUrl");
			}

			// Document data rows take their asset type per row from the upload document type
			// instead of the fixed constant.
			@Override
			AssetType getAssetType(ResultSet rs) throws SQLException {
				return AssetType.getAssetTypeFromDocTypeID(rs.getString(3));
			}

		},
		Perspectives("Perspectives", "FileName", "FP_ID", AssetType.Perspective),
		ROMD("Doc_Version", "Romd", "ROMD_Data_FP_ID", AssetType.ROMD),
		DocumentThumbnail("Documents", "Thumbnail_Url", "Thumbnail_FP_ID", AssetType.DocumentThumbnail),
		ProjectThumbnail("Projects", "Thumbnail_Url", "Thumbnail_FP_ID", AssetType.ProjectThumbnail),
		FolderThumbnail("Project_Folder", "Thumbnail_Url", "Thumbnail_FP_ID", AssetType.FolderThumbnail),
		AVATAR("Avatar", "File_Name", "FP_ID", AssetType.AVATAR),
		ICON("Icon", "File_Name", "FP_ID", AssetType.Icon);

		/**
		 * An unknown ID throws, so performMigration fails before any work when the source is not a
		 * legacy accessor.
		 */
		static LegacyAssetType byAccessorID(String accessorID) {
			for (LegacyAssetType type : LegacyAssetType.values()) {
				if (Objects.equals(accessorID, type.assetType.getLegacyAccessorID())) {
					return type;
				}
			}
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown legacy accessorID: " + accessorID);
		}

		private final String table;
		private final String urlColumn;
		private final String targetIDColumn;
		private final AssetType assetType;

		private LegacyAssetType(String table, String urlColumn, String targetIDColumn, AssetType assetType) {
			this.table = table;
			this.urlColumn = urlColumn;
			this.targetIDColumn = targetIDColumn;
			this.assetType = assetType;
		}

		void addExtraResultField(SqlSelectFormatter formatter) {
		}

		void addExtraCriteria(SqlSelectFormatter formatter) {
		}

		AssetType getAssetType(ResultSet rs) throws SQLException {
			return assetType;
		}
	};

	/**
	 * One row from a batch: its ID, its legacy file reference and the asset type resolved for it.
	 */
	private class FileWrapper {
		private final String id;
		private final String name;
		private final AssetType assetType;

		public FileWrapper(String id, String name, AssetType assetType) {
			this.id = id;
			this.name = name;
			this.assetType = assetType;
		}
	}

	/**
	 * Set to false only after prepare returns normally, which includes stopping early on the
	 * running flag; an exception leaves it true.
	 */
	private boolean preparationPhase = true;

	private Timestamp preparationStart;
	private Timestamp preparationEnd;

	public LegacyAccessorMigrationAction(String sourceID) {
		super(sourceID);
	}

	@Override
	public void performMigration(AppContext ctx, AtomicBoolean isRunning) throws Exception {
		try {
			this.preparationStart = new Timestamp(System.currentTimeMillis());
			prepare(ctx, LegacyAssetType.byAccessorID(sourceID), isRunning);
		} finally {
			this.preparationEnd = new Timestamp(System.currentTimeMillis());
		}
		preparationPhase = false;
		super.performMigration(ctx, isRunning);
	}

	private void prepare(AppContext ctx, LegacyAssetType type, AtomicBoolean isRunning) throws Exception {
		Accessor accessor = new AccessorDB().load(ctx, type.assetType.getLegacyAccessorID());
		filesLeft = getAmountOfLegacyFiles(ctx, type);
		// Uses the same batch-and-recount loop as the base class; the counter gives progress
		// between recounts.
		while (filesLeft > 0) {
			for (FileWrapper filewrapper : getLegacyFiles(ctx, type)) {
				if (!isRunning.get()) {
					return;
				}
				try {
					SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
					try {
						// The callback stores the new remote ID in this row's target ID column, so
						// the row no longer matches the IS NULL filter and the next batch can
						// start at offset zero again.
						ctx.fileAPI().handleLegacy(accessor, filewrapper.assetType, filewrapper.id, filewrapper.name, rf -> {
							SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
							formatter.clear();
							formatter.setView(type.table);
							formatter.addIdField(type.targetIDColumn, rf.getRemoteID());
							formatter.addIdWhereField(filewrapper.id, "ID");
							try (Statement s = ctx.getConnection().createStatement()) {
								s.executeUpdate(formatter.getUpdateStatement());
							} catch (SQLException e1) {
								logger.log(Level.SEVERE, "LegacyAccessorMigration", e1);
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e1);
							}
						});
						filesLeft--;
					} catch (Exception e) {
						transaction.rollback();
						throw e;
					} finally {
						transaction.close();
					}
				} catch (Exception e) {
					throw e;
				}
			}
			filesLeft = getAmountOfLegacyFiles(ctx, type);
		}
	}

	/**
	 * Applies the same filters as getLegacyFiles and reads the first column of the first row as
	 * the number of rows left.
	 */
	private int getAmountOfLegacyFiles(AppContext ctx, LegacyAssetType type) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(type.table + "." + "ID", (short) 9);
		formatter.setView(type.table);
		formatter.addIsNotNullWhereField(type.table + "." + type.urlColumn);
		formatter.addStringWhereField("", type.table + "." + type.urlColumn, (short) 11, (short) -1);
		formatter.addIsNullWhereField(type.table + "." + type.targetIDColumn);
		type.addExtraCriteria(formatter);
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
			rs.next();
			return JdbcUtility.getInt(rs, 1);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "LegacyAccessorMigration::getAmountOfLegacyFiles", e);
			throw e;
		}
	}

	/**
	 * Returns at most BATCH_SIZE rows, ordered by ID from the first; column 1 is the ID, column 2
	 * the file reference, and any extra field follows them.
	 */
	private List<FileWrapper> getLegacyFiles(AppContext ctx, LegacyAssetType type) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		String idColumn = "itemID";
		formatter.addResultField(type.table + "." + "ID", idColumn);
		formatter.addResultField(type.table + "." + type.urlColumn);
		type.addExtraResultField(formatter);
		formatter.setView(type.table);
		formatter.addIsNotNullWhereField(type.table + "." + type.urlColumn);
		formatter.addStringWhereField("", type.table + "." + type.urlColumn, (short) 11, (short) -1);
		formatter.addIsNullWhereField(type.table + "." + type.targetIDColumn);
		type.addExtraCriteria(formatter);
		formatter.addOrderByField(idColumn);
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getPagedStatement(0, BATCH_SIZE));) {
			List<FileWrapper> files = new ArrayList<>();
			while (rs.next()) {
				String id = rs.getString(1);
				String name = rs.getString(2);
				AssetType assetType = type.getAssetType(rs);
				files.add(new FileWrapper(id, name, assetType));
			}
			return files;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "LegacyAccessorMigration", e);
			throw e;
		}
	}

	/**
	 * Adds the preparation state to the base progress object; while preparing, filesLeft reports
	 * legacy rows rather than pointers.
	 */
	@Override
	public JSONObject getJSON() {
		JSONObject json = super.getJSON();
		json.put("preparing", preparationPhase);
		json.put("preparationStart", preparationStart);
		json.put("preparationEnd", preparationEnd);
		return json;
	}
}
