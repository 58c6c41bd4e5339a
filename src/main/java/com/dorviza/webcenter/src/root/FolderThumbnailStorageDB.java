/*
 * Maps rows of proj_folder_thumbnail_storage to FolderThumbnailStorage objects through the
 * makeItem, loadData and setupData hooks of BaseObjectDB, and adds three direct JDBC calls:
 * loadFolderThumbnail reads one row without its blob, isFolderThumbnailExist tests for a row, and
 * insertImage streams an image file into the blob. Each of the three binds false to the isProject
 * column, so they only touch rows with that flag false.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Stores the thumbnail images of project folders in the database (table
 * proj_folder_thumbnail_storage), for sites that keep files as blobs.
 */
public class FolderThumbnailStorageDB extends BaseObjectDB<FolderThumbnailStorage> implements IDestroy
{
	public static final String TABLENAME = "proj_folder_thumbnail_storage";

	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_id";
		/**
		 * Not written by setupData; the queries below and insertImage bind it as a parameter.
		 */
		public static final String IS_PROJECT = "isProject";
		public static final String THUMBNAIL_URL = "Thumbnail_Url";
		public static final String FILE_BLOB = "File_Blob";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected FolderThumbnailStorage makeItem()
	{
		return new FolderThumbnailStorage();
	}

	@Override
	protected boolean loadData(ResultSet rs, FolderThumbnailStorage storage) throws SQLException
	{
		// The subclass columns are read only when the base class accepts the row; a false result
		// is passed on unchanged.
		boolean retval = super.loadData(rs, storage);
		if (retval) {
			storage.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			storage.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			storage.setThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL_URL));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, FolderThumbnailStorage storage)
	{
		// Only these four columns are added here; isProject and the image blob are not among them.
		formatter.addIdField(Columns.PROJECT_ID, storage._ProjectID);
		formatter.addIdField(Columns.FOLDER_ID, storage._FolderID);
		formatter.addStringField(Columns.THUMBNAIL_URL, storage._ThumbnailUrl, false);
		formatter.addBooleanField(DELETED, storage.isDeleted());
	}

	public void update(AppContext ctx, FolderThumbnailStorage storage) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, storage);
	}

	/**
	 * The thumbnail row of folderID in projectID, without its blob, or null. With
	 * applyDeletedFlag a deleted row is not found.
	 */
	public FolderThumbnailStorage loadFolderThumbnail(AppContext ctx, String projectID, String folderID,
			boolean applyDeletedFlag) throws SQLException
	{
		// The blob column is left out of the select, so no image data is read. Parameters are
		// project, folder and isProject false, plus, with applyDeletedFlag, a fourth binding the
		// deleted column to false; without it a deleted row is found too.
		String statementString = "SELECT " + ID + ", " + DELETED + ", " + LAST_MODIFIED + ", " + Columns.PROJECT_ID + ", " + Columns.FOLDER_ID + ", "
				+ Columns.THUMBNAIL_URL + " FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND "
				+ Columns.FOLDER_ID + " = ? AND " + Columns.IS_PROJECT + " = ?"
				+ (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectID);
			pstmt.setString(2, folderID);
			pstmt.setBoolean(3, false);
			if (applyDeletedFlag)
				pstmt.setBoolean(4, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is used; null is returned when no row matches or
				// loadData rejects it.
				if (rs.next()) {
					FolderThumbnailStorage storage = new FolderThumbnailStorage();
					if (loadData(rs, storage)) {
						// Called after loadData, whose setters each set the modified flag.
						storage.successfulUpdate();
						return storage;
					}
				}
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailStorageDB", "loadFolderThumbnail", statementString, ex);
			throw ex;
		}
		return null;
	}

	/**
	 * True when folderID has a thumbnail row; with applyDeletedFlag only one that is not deleted.
	 */
	public boolean isFolderThumbnailExist(AppContext ctx, String folderID, boolean applyDeletedFlag)
			throws SQLException
	{
		// Unlike loadFolderThumbnail, the project is not part of the condition, so a row for this
		// folder id in any project counts.
		String statementString = "SELECT " + ID + " FROM " + TABLENAME + " WHERE " + Columns.FOLDER_ID + " = ? AND "
				+ Columns.IS_PROJECT + " = ?" + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, folderID);
			pstmt.setBoolean(2, false);
			if (applyDeletedFlag)
				pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Any matching row makes the result true; the selected id itself is not used.
				return rs.next();
			}
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailStorageDB", "isFolderThumbnailExist", statementString,
					ex);
			throw ex;
		}
	}

	/**
	 * Inserts storage as row Id with the image in file. The project is the one the folder belongs
	 * to.
	 */
	public void insertImage(AppContext ctx, String Id, FolderThumbnailStorage storage, File file) throws Exception
	{
		// INSERT ... SELECT takes Project_Id from the Project_Folder row whose Id equals the
		// folder id (parameter 7), so storage._ProjectID is not used; when no folder has that id,
		// no row is inserted.
		String statementString = "INSERT INTO " + TABLENAME + " (" + ID + ", " + DELETED + ", " + LAST_MODIFIED + ", "
				+ Columns.PROJECT_ID + ", " + Columns.FOLDER_ID + ", " + Columns.IS_PROJECT + ", " + Columns.THUMBNAIL_URL
				+ ", " + Columns.FILE_BLOB + ") SELECT ?, ?, ?, Project_Id, Id, ?, ?, ? FROM Project_Folder WHERE Id = ?";
		// File stream and statement are both closed when the block ends; a missing file fails
		// before any SQL runs and is not logged here.
		try (InputStream in = new FileInputStream(file);
				PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, Id);
			pstmt.setBoolean(2, false);
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setBoolean(4, false);
			pstmt.setString(5, storage._ThumbnailUrl);
			pstmt.setBinaryStream(6, in);
			pstmt.setString(7, storage._FolderID);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailStorageDB", "insertImage", statementString, ex);
			throw ex;
		}
		// The id is set on storage only after executeUpdate returns without an exception.
		storage.setObjectID(Id);
		storage.successfulUpdate();
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// Delegates to the inherited destroy with this table's name.
		destroy(ctx, Id, TABLENAME);
	}
}
