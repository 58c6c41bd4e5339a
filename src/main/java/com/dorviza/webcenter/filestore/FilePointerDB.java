/*
 * Stores and reads File_Pointer rows through the shared pointer base class, supplying the table
 * name, column mapping, accessor column and exclusion filter that the base class calls back into.
 * Rows are written by setupData and read back by the two loadData variants. The prefixed variant
 * reads the same aliases that setupResultFieldsWithPrefix produces. The class also builds new
 * pointers with generated IDs, finds pointers no listed table references, updates name, hash and
 * size in place, and maps pointers to the document versions whose data they hold. Each query
 * method here clears the context's formatter before building on it.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Joiner;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class FilePointerDB extends IPointerDB<FilePointer> {
	private static final Logger logger = LogMgr.getLogger(FilePointerDB.class);

	/**
	 * Describes one foreign key into File_Pointer. fkColumn holds a file pointer ID, and idColumn
	 * is tested for null after the join to tell whether a row of that table was paired.
	 */
	private static class ReferencingTable {
		final String tablename;
		final String fkColumn;
		final String idColumn;
		
		public ReferencingTable(String tablename, String fkColumn, String idColumn) {
			this.tablename = tablename;
			this.fkColumn = fkColumn;
			this.idColumn = idColumn;
		}
	} 
	
	/**
	 * Each entry feeds one branch of the dangling-pointer query, so references through a key not
	 * listed here are not considered by that query. Doc_Version appears twice because it has two
	 * such columns.
	 */
	private static ReferencingTable[] REFERENCING_TABLES = {
			new ReferencingTable("Doc_Version",  "Doc_Data_FP_ID", "ID"),
	        new ReferencingTable("Doc_Version", "ROMD_Data_FP_ID", "ID"),
	        new ReferencingTable("Documents",  "Thumbnail_FP_ID", "ID"),
	        new ReferencingTable("Perspectives",  "FP_ID", "ID"),
	        new ReferencingTable("Project_Folder",  "Thumbnail_FP_ID", "ID"),
	        new ReferencingTable("Projects",  "Thumbnail_FP_ID", "ID"),
	        new ReferencingTable("Avatar",  "FP_ID", "ID"),
	        new ReferencingTable("Icon",  "FP_ID", "ID"),
	        new ReferencingTable("Doc_Version_Cloud_Content_Stream",  "File_Pointer_ID", "Content_ID")
	 };
	
	public final static String TABLENAME = "File_Pointer";

	static class Columns {
		public static String LOCATION = "LOCATION_REF";
		public static String ACCESSOR_ID = "ACCESSOR_ID";
		public static String NAME = "NAME";
		public static String ASSET_TYPE = "ASSET_TYPE";
		public static String FILE_HASH = "FILE_HASH";
		public static String FILE_SIZE = "FILE_SIZE";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	public void insert(AppContext ctx, String Id, FilePointer base) throws SQLException, Exception {
		super.insert(ctx, tableName(), Id, base);
	}


	@Override
	public void update(AppContext ctx, FilePointer base) throws SQLException, Exception {
		super.update(ctx, tableName(), base);
	}

	/**
	 * Aliases every selected column with the prefix so several tables can share one result set.
	 * With prefix "fp_", File_Pointer.NAME comes back as fp_NAME, which is what loadData(rs,
	 * "fp_") reads. A prefix that StringUtils.checkForValue rejects becomes no prefix.
	 */
	void setupResultFieldsWithPrefix(SqlSelectFormatter formatter, String prefix) {
		String normalizedPrefix = StringUtils.checkForValue(prefix) ? prefix : "";
		formatter.addResultField(TABLENAME + ".ID", normalizedPrefix + "ID");
		formatter.addResultField(TABLENAME + ".Deleted", normalizedPrefix + "Deleted");
		formatter.addResultField(TABLENAME + ".last_modified", normalizedPrefix + "last_modified");
		formatter.addResultField(TABLENAME + "." + Columns.LOCATION, normalizedPrefix + Columns.LOCATION);
		formatter.addResultField(TABLENAME + "." + Columns.ACCESSOR_ID, normalizedPrefix + Columns.ACCESSOR_ID);
		formatter.addResultField(TABLENAME + "." + Columns.NAME, normalizedPrefix + Columns.NAME);
		formatter.addResultField(TABLENAME + "." + Columns.ASSET_TYPE, normalizedPrefix + Columns.ASSET_TYPE);
		formatter.addResultField(TABLENAME + "." + Columns.FILE_HASH, normalizedPrefix + Columns.FILE_HASH);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter){

	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, FilePointer pointer) {
		// Every write through setupData clears the Deleted flag.
		formatter.addBooleanField("Deleted",false);
		formatter.addStringField(Columns.LOCATION, pointer.getLocation(), false);
		formatter.addIdField(Columns.ACCESSOR_ID, pointer.getAccessorID());
		formatter.addStringField(Columns.NAME, pointer.getName(), false);
		// The asset type is stored by its numeric type code, and getAssetTypeByTypeCode turns it
		// back when loading.
		formatter.addIntField(Columns.ASSET_TYPE, pointer.getAssetType().getTypeCode());
		formatter.addStringField(Columns.FILE_HASH, pointer.getFileHash(), false);
	}

	@Override
	protected void saveSubitems(AppContext ctx, FilePointer object) throws SQLException, Exception {
	}

	@Override
	public FilePointer loadData(ResultSet rs, String prefix) throws SQLException {
		String normalizedPrefix = StringUtils.checkForValue(prefix) ? prefix : "";
		FilePointer filePointer = new FilePointer();
		// The base columns go through loadDataWithPrefix, and the File_Pointer-specific columns
		// are read here under the same prefix.
		loadDataWithPrefix(rs, filePointer, prefix);
		filePointer.setLocation(JdbcUtility.getString(rs, normalizedPrefix + Columns.LOCATION));
		filePointer.setAccessorID(JdbcUtility.getID(rs, normalizedPrefix + Columns.ACCESSOR_ID));
		filePointer.setName(JdbcUtility.getString(rs, normalizedPrefix + Columns.NAME));
		filePointer.setAssetType(AssetType.getAssetTypeByTypeCode(JdbcUtility.getInt(rs, normalizedPrefix + Columns.ASSET_TYPE)));
		filePointer.setFileHash(JdbcUtility.getString(rs, normalizedPrefix + Columns.FILE_HASH));
		filePointer.successfulUpdate();
		return filePointer;
	}

	@Override
	protected boolean loadData(ResultSet rs, FilePointer fp) throws java.sql.SQLException {
		// The File_Pointer columns are read only when the base class reports it loaded the row;
		// otherwise its false result is passed straight back.
		boolean retval = super.loadData(rs, fp);
		if (retval) {
			try {
				fp.setName(JdbcUtility.getString(rs, Columns.NAME));
				fp.setAccessorID(JdbcUtility.getString(rs, Columns.ACCESSOR_ID));
				fp.setLocation(JdbcUtility.getString(rs, Columns.LOCATION));
				fp.setAssetType(AssetType.getAssetTypeByTypeCode(JdbcUtility.getInt(rs, Columns.ASSET_TYPE)));
				fp.setFileHash(JdbcUtility.getString(rs, Columns.FILE_HASH));
			} catch (SQLException | RuntimeException ex) {
				logger.log(Level.SEVERE, "FilePointerDB::loadData", ex);
				throw ex;
			} 
		}
		return retval;
	}

	public List<String> findAllDanglingFilePointers(AppContext ctx) throws SQLException {
		// Returns the IDs of File_Pointer rows that the aggregated flags mark, reading column 1 of
		// each result row. The SQL is assembled as text in three stages from one formatter.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// cte1 flags, per referencing table, whether each file pointer is unreferenced there;
		// cte2 aggregates those flags per file pointer.
		List<String> queries = generateReferencingTableJoins(formatter);
		String cteIDColumn = "id";
		String cteDeletedColumn = "deleted";
		String firstCTEName = "cte1";
		// UNION ALL keeps one row per join result, so a pointer referenced by several rows of one
		// table appears several times. The GROUP BY in cte2 collapses these to one row per ID.
		String firstCTE = firstCTEName + "(" + cteIDColumn + "," + cteDeletedColumn + ") " +
				"as(" + Joiner.on(" UNION ALL ").join(queries) + ")";
		String secondCTEName = "cte2";
		// Each stage's statement is captured as a string before clear, so the formatter can be
		// rebuilt for the next stage. Reordering these steps would lose the earlier text.
		formatter.clear();
		formatter.addResultField(cteIDColumn);
		formatter.addResultField(cteDeletedColumn, (short) 12);
		formatter.setView(firstCTEName);
		formatter.addGroupByField(cteIDColumn);
		String secondCTE = secondCTEName + "(" + cteIDColumn + "," + cteDeletedColumn + ") " +
				"as(" + formatter.getStatement() + ")";
		// Construct the main query.
		formatter.clear();
		formatter.addResultField(cteIDColumn);
		formatter.setView(secondCTEName);
		formatter.addBooleanWhereField(true, cteDeletedColumn);
		formatter.addStringWhereField("99999", cteIDColumn, (short) 16, (short) -1);
		 // cte2 reads cte1 by name, so cte1 must come first in the WITH list.
		 String query = "WITH " + firstCTE + "," + secondCTE + " " + formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(query)) {
			List<String> danglingIDs = new ArrayList<>();
			while (rs.next()) {
				danglingIDs.add(JdbcUtility.getString(rs, 1));
			}
			return danglingIDs;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "FilePointerDB::findAllDanglingFilePointers", e);
			throw e;
		}
	}

	/**
	 * Builds one SELECT per referencing table: File_Pointer.ID plus a flag that is 1 when the
	 * joined table's id column is null and 0 otherwise. The formatter is cleared for each table,
	 * so each string stands alone.
	 */
	private List<String> generateReferencingTableJoins(SqlSelectFormatter formatter) {
		List<String> queries = new ArrayList<>();
		for (ReferencingTable table : REFERENCING_TABLES) {
			formatter.clear();
			formatter.addResultField(TABLENAME + ".ID");
			formatter.addResultField("CASE WHEN " + table.tablename + "." + table.idColumn + " "
					+ "IS NULL THEN 1 ELSE 0 END");
			formatter.setView(TABLENAME);
			formatter.addJoin(table.tablename, table.tablename, TABLENAME + ".ID", table.tablename + "." + table.fkColumn,
					(short)1);
			queries.add(formatter.getStatement());
		}
		return queries;
	}

	/**
	 * Returns the first matching row only, limited by the base class's not-migrated clause.
	 */
	public Optional<FilePointer> findByLocationAndAccessorID(AppContext ctx, String location, String accessorID)
			throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("File_Pointer");
		formatter.addStringWhereField(location, Columns.LOCATION);
		formatter.addStringWhereField(accessorID, Columns.ACCESSOR_ID);
		addNotMigratedClause(formatter);
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(formatter.getStatement())) {
			if (rs.next()) {
				return Optional.of(loadData(rs, ""));
			}
			return Optional.empty();

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "FilePointerDB::findByLocationAndAccessorID", e);
			throw e;
		}
	}

	public void updateFileName(AppContext ctx, RemoteFile targetFile, String newName) throws SQLException {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.addStringField(Columns.NAME, newName, false);
		formatter.setView(TABLENAME);
		// The row is matched by the RemoteFile's remote ID, and last_modified is stamped together
		// with the rename.
		formatter.addIdWhereField(targetFile.getRemoteID(), "ID");
		formatter.addTimestampField("last_modified");
		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(formatter.getUpdateStatement());
			// The in-memory name changes only after executeUpdate returns, so a failed update
			// leaves the RemoteFile with its old name.
			targetFile.setFileName(newName);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "FilePointerDB::updateFileName", e);
			throw e;
		}
	}

	/**
	 * Builds a pointer object without writing it to the database. A null fileName throws at the
	 * first endsWith.
	 */
	FilePointer createNewFilePointer(AppContext ctx, Accessor accessor, AssetType assetType, String fileName) {
		// Trailing dots are stripped before the name is used for the location. For example,
		// "report.." becomes "report", and "..." becomes an empty string.
		while (fileName.endsWith(".")) {
			fileName = fileName.substring(0, fileName.length() - 1);
		}
		try {
			// The ID is drawn first because the accessor builds the location from it.
			String filePointerID = ctx.getIdGenerator().getNextFilePointerID(ctx.getSiteID());
			String location = accessor.getLocation(filePointerID, fileName);
			FilePointer fp = new FilePointer();
			fp.setObjectID(filePointerID);
			fp.setAccessorID(accessor.getObjectID());
			fp.setLocation(location);
			fp.setName(fileName);
			fp.setAssetType(assetType);
			return fp;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "FilePointerDB::createNewFilePointer", e);
			// SQL failures are wrapped in WebCenterRemoteException, which must be unchecked since
			// the method declares no checked exceptions.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	public boolean load(AppContext ctx, String id, FilePointer base) throws SQLException {
		return super.load(ctx, TABLENAME, id, base);
	}

	@Override
	protected void addExtraExclusionCriteria(SqlSelectFormatter formatter, Accessor sourceAccessor) {
		// Excludes rows whose asset type code belongs to a type for which the source accessor is
		// active. With no such types, only the null check below applies, and rows with a null
		// asset type are always excluded.
		List<AssetType> assetTypes = AssetType.getAssetTypesForWhichAccessorIsActive(sourceAccessor.getObjectID());
		if (CollectionUtils.checkForValue(assetTypes)) {
			formatter.addIntNotInSetWhereField(assetTypes.stream().map(AssetType::getTypeCode).collect(Collectors.toList()),
					Columns.ASSET_TYPE);
		}
		formatter.addIsNotNullWhereField(Columns.ASSET_TYPE);

	}

	@Override
	protected String accessorIDColumn() {
		return Columns.ACCESSOR_ID;
	}

	/**
	 * Writes only the hash; unlike updateFileName, it does not touch last_modified.
	 */
	public void updateFileHash(AppContext ctx, FilePointer fp) throws SQLException {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName());
		formatter.addStringField(Columns.FILE_HASH, fp.getFileHash(), false);
		formatter.addIdWhereField(fp.getObjectID(), "ID");
		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(formatter.getUpdateStatement());
		}
	}

	/**
	 * Writes what the file streams computed: the hash when the pointer has one, and the size,
	 * the bytes written or else a known File_Size (not -1). With neither, nothing is written.
	 */
	public void updateFileHashAndOrSize(AppContext ctx, FilePointer fp) throws SQLException {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName());
		boolean hasHash = StringUtils.checkForValue(fp.getFileHash());
		if (hasHash) {
			formatter.addStringField(Columns.FILE_HASH, fp.getFileHash(), false);
		}
		// Bytes written take priority over File_Size. With none recorded and a File_Size of 2048,
		// the size written is 2048; with none recorded and -1, no size is written.
		long size = fp.getBytesWritten().orElse(fp.getFileSize());
		if (size >= 0) {
			formatter.addDoubleField(Columns.FILE_SIZE, size);
		} else if (!hasHash) {
			return;
		}
		formatter.addIdWhereField(fp.getObjectID(), "ID");
		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(formatter.getUpdateStatement());
		}
	}

	/**
	 * Maps each given file pointer ID to the document versions and documents whose Doc_Data_FP_ID
	 * holds it. IDs with no such version are absent, and the returned list follows HashMap order.
	 */
	public List<FilePointerDocDetails> loadFilePointerDocDetails(AppContext ctx, Collection<String> filePointerIDs)
			throws SQLException {
		String fpID = "fpID";
		String dvID = "dvID";
		String docID = "docID";
		String docName = "docName";
		SqlSelectFormatter templateQuery = ctx.getSqlSelectFormatter();
		templateQuery.clear();
		templateQuery.addResultField("Doc_Version.Doc_Data_FP_ID", fpID);
		templateQuery.addResultField("Doc_Version.ID", dvID);
		templateQuery.addResultField("Documents.ID", docID);
		templateQuery.addResultField("Documents.DocName", docName);
		templateQuery.setView("Doc_Version");
		templateQuery.addJoin("Documents", "Documents", "Doc_Version.Doc_Id",
				"Documents.ID", (short) 0);
		Map<String, FilePointerDocDetails> lookupMap = new HashMap<>();
		// IDs are queried in batches of 500, each on a clone of the template. This way each query
		// carries only its own ID set and the template keeps no WHERE clause.
		for (List<String> batch : CollectionUtils.batch(filePointerIDs, 500)) {
			SqlSelectFormatter formatter = templateQuery.clone();
			formatter.addIdSetWhereField(batch, "Doc_Version.Doc_Data_FP_ID");
			try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(formatter.getStatement())) {
				while (rs.next()) {
					String filepointerID = JdbcUtility.getID(rs, fpID);
					String docVersionID = JdbcUtility.getID(rs, dvID);
					String documentID = JdbcUtility.getID(rs, docID);
					String documentName = JdbcUtility.getString(rs, docName);
					// computeIfAbsent gives one details object per file pointer, so a pointer used
					// by several versions collects them all in that object, even across batches.
					lookupMap.computeIfAbsent(filepointerID, FilePointerDocDetails::new).addDocDetails(docVersionID,
							documentID, documentName);
				}
			}
		}
		return new ArrayList<>(lookupMap.values());
	}
}
