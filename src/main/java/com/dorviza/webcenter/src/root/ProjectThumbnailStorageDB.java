/*
 * Maps ProjectThumbnailStorage objects to rows of the thumbnail table, supplying the table name,
 * column reads and column writes to the inherited BaseObjectDB routines. Lookups pick a row by
 * project id with isProject true, optionally leaving out deleted rows. insertImage first inserts
 * the row through the inherited insert, then writes the image file into that row's blob column.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores project thumbnails in the database (table proj_folder_thumbnail_storage, rows with
 * isProject set; the image is in File_Blob).
 */
public class ProjectThumbnailStorageDB extends BaseObjectDB<ProjectThumbnailStorage>
{
	private static final Logger _logger = LogMgr.getLogger(ProjectThumbnailStorageDB.class);
	public static final String TABLENAME = "proj_folder_thumbnail_storage";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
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
	protected boolean loadData(ResultSet rs, ProjectThumbnailStorage storage) throws SQLException
	{
		// Project id and URL are read only after the base class accepts the row; on false they are
		// not set and the false is passed on.
		boolean retval = super.loadData(rs, storage);
		if (retval) {
			storage.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			storage.setThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL_URL));
		}
		return retval;
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		// Neither the blob nor isProject is selected, so loaded objects never carry the image.
		formatter.addResultField(ID);
		formatter.addResultField(DELETED);
		formatter.addResultField(LAST_MODIFIED);
		formatter.addResultField(Columns.PROJECT_ID);
		formatter.addResultField(Columns.THUMBNAIL_URL);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectThumbnailStorage storage)
	{
		formatter.addIdField(Columns.PROJECT_ID, storage.getProjectID());
		// Every save writes isProject as true, which keeps saved rows visible to the isProject
		// filter in loadProjectThumbnail.
		formatter.addBooleanField(Columns.IS_PROJECT, true);
		formatter.addStringField(Columns.THUMBNAIL_URL, storage.getThumbnailUrl(), false);
		formatter.addBooleanField(DELETED, storage.isDeleted());
	}

	/**
	 * The thumbnail row of project projectId, without the image; with applyDeletedFlag a deleted
	 * one is not found. Null when there is none.
	 */
	public ProjectThumbnailStorage loadProjectThumbnail(AppContext ctx, String projectId, boolean applyDeletedFlag)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		// With applyDeletedFlag the statement has three placeholders instead of two, and the third
		// is bound to false so that only undeleted rows match.
		String statementString = formatter.getStatement() + " WHERE " + Columns.PROJECT_ID + " = ? AND "
				+ Columns.IS_PROJECT + " = ?" + (applyDeletedFlag ? " AND " + DELETED + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, projectId);
			pstmt.setBoolean(2, true);
			if (applyDeletedFlag)
				pstmt.setBoolean(3, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is read; any further rows for the same project are
				// ignored.
				if (!rs.next())
					return null;
				ProjectThumbnailStorage storage = new ProjectThumbnailStorage();
				if (!loadData(rs, storage))
					return null;
				storage.successfulUpdate();
				return storage;
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			// Logs the statement text and rethrows the same exception, so callers still see the
			// failure.
			throw ex;
		}
	}

	public boolean isProjectThumbnailExist(AppContext ctx, String projectId, boolean applyDeletedFlag) throws SQLException
	{
		return null != loadProjectThumbnail(ctx, projectId, applyDeletedFlag);
	}

	/**
	 * Inserts storage as row Id, then stores the image file in it.
	 */
	public void insertImage(AppContext ctx, String Id, ProjectThumbnailStorage storage, File file) throws SQLException, Exception
	{
		// The row must exist before updateImage writes File_Blob into row Id; if insert throws, no
		// image is written.
		insert(ctx, Id, storage);
		updateImage(ctx, TABLENAME, Columns.FILE_BLOB, Id, file);
	}
}
