/*
 * Maps PerspectiveStatus objects to and from Perspective_Status rows for BaseObjectDB. tableName
 * and makeItem tell the base class which table to read and what to create for each row. loadData
 * copies the columns into a status after the base columns are read, and setupData hands every
 * field to a SqlUpdateFormatter for writing.
 */
package com.dorviza.webcenter.src.perspectivestatus;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves PerspectiveStatus rows of the table Perspective_Status.
 */
public class PerspectiveStatusDB extends BaseObjectDB<PerspectiveStatus>
{
	public static final String TABLENAME = "Perspective_Status";

	/**
	 * These names are used both to read rows in loadData and to write them in setupData, so each
	 * must match a column of the table.
	 */
	public class Columns
	{
		public static final String PERSPECTIVE_NAME = "Perspective_Name";
		public static final String DOC_VERSION_ID = "Doc_Version_Id";
		public static final String USER_ID = "User_Id";
		public static final String STATUS_ID = "Status_Id";
		public static final String MESSAGE = "Message";
		public static final String STARTED_DATE = "Started_Date";
		public static final String FINISHED_DATE = "Finished_Date";
		public static final String CLOUD_DATA = "Cloud_Data";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected PerspectiveStatus makeItem()
	{
		return new PerspectiveStatus();
	}

	@Override
	protected boolean loadData(ResultSet rs, PerspectiveStatus status) throws SQLException
	{
		// The base class reads its own columns first; the fields here are copied only when it
		// reports success, and that result is returned unchanged.
		boolean retval = super.loadData(rs, status);
		if (retval) {
			status.setPerspectiveName(JdbcUtility.getString(rs, Columns.PERSPECTIVE_NAME));
			status.setDocVersionId(JdbcUtility.getString(rs, Columns.DOC_VERSION_ID));
			status.setUserId(JdbcUtility.getString(rs, Columns.USER_ID));
			status.setStatusId(JdbcUtility.getString(rs, Columns.STATUS_ID));
			// Message, both timestamps and Cloud_Data are read straight from the ResultSet, so an
			// SQL NULL arrives as null rather than going through JdbcUtility.
			status.setMessage(rs.getString(Columns.MESSAGE));
			status.setStartedDate(rs.getTimestamp(Columns.STARTED_DATE));
			status.setFinishedDate(rs.getTimestamp(Columns.FINISHED_DATE));
			status.setCloudData(rs.getString(Columns.CLOUD_DATA));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PerspectiveStatus status)
	{
		// The deleted flag is written with the fields, so every insert or update also stores it.
		// The three ids go through addIdField, and the texts go through addStringField.
		formatter.addBooleanField(DELETED, status.isDeleted());
		formatter.addStringField(Columns.PERSPECTIVE_NAME, status.getPerspectiveName(), false);
		formatter.addIdField(Columns.DOC_VERSION_ID, status.getDocVersionId());
		formatter.addIdField(Columns.USER_ID, status.getUserId());
		formatter.addIdField(Columns.STATUS_ID, status.getStatusId());
		formatter.addStringField(Columns.MESSAGE, status.getMessage(), false);
		formatter.addTimestampField(Columns.STARTED_DATE, status.getStartedDate());
		formatter.addTimestampField(Columns.FINISHED_DATE, status.getFinishedDate());
		formatter.addStringField(Columns.CLOUD_DATA, status.getCloudData(), false);
	}
}
