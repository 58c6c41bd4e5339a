/*
 * Reads and writes the sub version rows of Doc_Subversion_Storage, one file per document version,
 * perspective type and owner, kept as a blob with a comment in Description. The finders select
 * only KEY_COLUMNS and build their conditions with where(); bind() then sets the collected values
 * in the same order. insertDocSubVersion and updateSubVersion bind their values directly and are
 * the only paths here that write the blob, the perspective type or the description. Removal goes
 * through the base class destroy helpers.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

/**
 * Stores the sub versions of document versions (table Doc_Subversion_Storage): per version,
 * perspective type and owner one file, kept as a blob, with a comment in its description.
 */
public class DocSubVersionStorageDB extends BaseObjectDB<DocSubVersionStorage> implements IDestroy
{
	public static final String TABLENAME = "Doc_Subversion_Storage";

	public class Columns
	{
		public static final String DOCVERSION_ID = "Doc_version_id";
		public static final String PERSPECTIVE_TYPE_ID = "Perspective_type_id";
		public static final String OWNER_ID = "Owner_id";
		public static final String DESCRIPTION = "Description";
		public static final String FILE_BLOB = "File_Blob";
	}

	/**
	 * Excludes the blob and the description, which is why the finders return rows without the
	 * file.
	 */
	private static final String KEY_COLUMNS = ID + ", " + DELETED + ", " + LAST_MODIFIED + ", " + Columns.DOCVERSION_ID
			+ ", " + Columns.OWNER_ID;

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocSubVersionStorage makeItem()
	{
		return new DocSubVersionStorage();
	}

	@Override
	protected boolean loadData(ResultSet rs, DocSubVersionStorage storage) throws SQLException
	{
		boolean retval = super.loadData(rs, storage);
		if (retval) {
			storage._DocVersionID = JdbcUtility.getID(rs, Columns.DOCVERSION_ID);
			// Goes through the setter, so a loaded object also has _Modified set.
			storage.setOwnerID(JdbcUtility.getID(rs, Columns.OWNER_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocSubVersionStorage storage)
	{
		// The perspective type, description and blob are not among these fields;
		// insertDocSubVersion and updateSubVersion write them.
		formatter.addIdField(Columns.DOCVERSION_ID, storage.getDocVersionID());
		formatter.addIdField(Columns.OWNER_ID, storage._OwnerID);
		formatter.addBooleanField(DELETED, storage.isDeleted());
	}

	/**
	 * The sub version of versionID in perspectiveTypeID owned by ownerID (any owner when empty),
	 * without its blob, or null. With applyDeletedFlag a deleted one is not found.
	 */
	public DocSubVersionStorage findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(AppContext ctx, String versionID,
			String perspectiveTypeID, String ownerID, boolean applyDeletedFlag) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		// For example, version V, perspective P, an empty owner and applyDeletedFlag true give the
		// conditions Doc_version_id = ? AND Perspective_type_id = ? AND the deleted flag = ?, with
		// values [V, P, false].
		String statementString = "SELECT " + KEY_COLUMNS + " FROM " + TABLENAME
				+ where(values, versionID, perspectiveTypeID, ownerID, applyDeletedFlag);
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, values);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is returned; any further rows are ignored.
				if (rs.next()) {
					DocSubVersionStorage storage = new DocSubVersionStorage();
					if (loadData(rs, storage)) {
						storage.successfulUpdate();
						return storage;
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "findByVersionIDPerspectiveTypeIDOwnerIDNoBlob",
					statementString, ex);
			throw ex;
		}
		return null;
	}

	/**
	 * True when versionID has a sub version in perspectiveTypeID owned by ownerID (any owner when
	 * empty); with applyDeletedFlag only one that is not deleted.
	 */
	public boolean isDocSubVersionPerspectiveBlobExist(AppContext ctx, String versionID, String perspectiveTypeID,
			String ownerID, boolean applyDeletedFlag) throws SQLException
	{
		// Uses the finder without the blob, so checking for existence never reads the file.
		return null != findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(ctx, versionID, perspectiveTypeID, ownerID,
				applyDeletedFlag);
	}

	/**
	 * Puts into table, by version id, the sub versions in perspectiveTypeId owned by ownerId (any
	 * owner when empty) of the versions versionIDs, deleted ones left out.
	 */
	public void loadDocSubVersionBlobListByIds(AppContext ctx, List<String> versionIDs, String perspectiveTypeId,
			String ownerId, Hashtable<String, DocSubVersionStorage> table, boolean loadBlob) throws SQLException
	{
		// A null or empty list returns without a query and leaves table untouched.
		if (null == versionIDs || versionIDs.isEmpty())
			return;
		List<Object> values = new ArrayList<Object>();
		StringBuilder in = new StringBuilder();
		for (String id : versionIDs) {
			// Adds one placeholder per ID, with the ID appended to values in the same order; three
			// IDs give "?, ?, ?".
			in.append(in.length() == 0 ? "?" : ", ?");
			values.add(id);
		}
		String statementString = "SELECT " + KEY_COLUMNS + " FROM " + TABLENAME + " WHERE " + Columns.DOCVERSION_ID
				+ " IN (" + in + ")" + where(values, null, perspectiveTypeId, ownerId, true).replaceFirst(" WHERE ", " AND ");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			bind(pstmt, values);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DocSubVersionStorage storage = new DocSubVersionStorage();
					if (loadData(rs, storage)) {
						storage.successfulUpdate();
						// The table is keyed by version ID, so when several rows match one
						// version, for example with an empty owner, the last row read replaces the
						// earlier ones.
						table.put(storage.getDocVersionID(), storage);
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadDocSubVersionBlobListByIds",
					statementString, ex);
			throw ex;
		}
	}

	/**
	 * Inserts sub version Id of docVersionID in perspectiveTypeID for ownerID with the file in
	 * blob and comment as its description.
	 */
	public void insertDocSubVersion(AppContext ctx, String Id, String docVersionID, String perspectiveTypeID,
			String ownerID, InputStream blob, String comment) throws SQLException
	{
		String statementString = "INSERT INTO " + TABLENAME + " (" + ID + ", " + DELETED + ", " + LAST_MODIFIED + ", "
				+ Columns.DOCVERSION_ID + ", " + Columns.PERSPECTIVE_TYPE_ID + ", " + Columns.OWNER_ID + ", "
				+ Columns.DESCRIPTION + ", " + Columns.FILE_BLOB + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, Id);
			// A new row starts not deleted, with the current time as its last modification.
			pstmt.setBoolean(2, false);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4, docVersionID);
			pstmt.setString(5, perspectiveTypeID);
			pstmt.setString(6, ownerID);
			pstmt.setString(7, comment);
			// The stream is passed without a length, so the driver reads it to its end.
			pstmt.setBinaryStream(8, blob);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "insertDocSubVersion", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Replaces the file and the description of the sub versions of docVersionID in
	 * perspectiveTypeID.
	 */
	public void updateSubVersion(AppContext ctx, String docVersionID, String perspectiveTypeID, InputStream blob,
			String comment) throws SQLException
	{
		// The match ignores the owner, so every owner's row of that version and perspective gets
		// the same blob and description.
		String statementString = "UPDATE " + TABLENAME + " SET " + Columns.FILE_BLOB + " = ?, " + Columns.DESCRIPTION
				+ " = ?, " + LAST_MODIFIED + " = ? WHERE " + Columns.DOCVERSION_ID + " = ? AND "
				+ Columns.PERSPECTIVE_TYPE_ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setBinaryStream(1, blob);
			pstmt.setString(2, comment);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4, docVersionID);
			pstmt.setString(5, perspectiveTypeID);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "updateSubVersion", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Removes the sub versions of docVersionID in perspectiveTypeID.
	 */
	public void destroyByVersionIDPerspectiveID(AppContext ctx, String docVersionID, String perspectiveTypeID)
			throws SQLException
	{
		// Both columns form the key, so only rows matching the version and the perspective
		// together are removed.
		java.util.Map<String, String> key = new java.util.HashMap<String, String>();
		key.put(Columns.DOCVERSION_ID, docVersionID);
		key.put(Columns.PERSPECTIVE_TYPE_ID, perspectiveTypeID);
		destroyByForeignKey(ctx, key, TABLENAME);
	}

	/**
	 * Removes all sub versions of docVersionID.
	 */
	public void destroyByVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		// Removes the version's rows for every perspective and owner.
		destroyByForeignKey(ctx, Columns.DOCVERSION_ID, docVersionID, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}

	/**
	 * Builds the WHERE clause and appends each bound value to values in placeholder order. Every
	 * condition is prefixed " AND ", and substring(5) drops the first one. The perspective
	 * condition is always added, so there is always a prefix to strip.
	 */
	private static String where(List<Object> values, String versionID, String perspectiveTypeID, String ownerID,
			boolean applyDeletedFlag)
	{
		StringBuilder where = new StringBuilder();
		if (null != versionID) {
			where.append(" AND ").append(Columns.DOCVERSION_ID).append(" = ?");
			values.add(versionID);
		}
		where.append(" AND ").append(Columns.PERSPECTIVE_TYPE_ID).append(" = ?");
		values.add(perspectiveTypeID);
		// The owner condition is added only when checkForValue accepts ownerID; otherwise rows of
		// every owner match.
		if (StringUtils.checkForValue(ownerID)) {
			where.append(" AND ").append(Columns.OWNER_ID).append(" = ?");
			values.add(ownerID);
		}
		if (applyDeletedFlag) {
			where.append(" AND ").append(DELETED).append(" = ?");
			// Binds false, so only rows not marked deleted match.
			values.add(false);
		}
		return " WHERE " + where.substring(5);
	}

	private static void bind(PreparedStatement pstmt, List<Object> values) throws SQLException
	{
		// Parameters are 1-based, so the value at list index i goes to placeholder i + 1.
		for (int i = 0; i < values.size(); i++)
			pstmt.setObject(i + 1, values.get(i));
	}
}
