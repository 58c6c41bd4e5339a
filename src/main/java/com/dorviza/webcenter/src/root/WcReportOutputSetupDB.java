/*
 * Maps WcReportOutputSetup objects to WC_Reports_Output_Setup rows through the BaseObjectDB hooks:
 * loadData copies every column except the parameter XML into a setup, and setupData writes the
 * same set back together with the deleted flag. loadReportOutputSetup finds a setup by report and
 * name, skipping deleted rows, and loadParamsXml reads the XML bytes of a single setup by its ID.
 * WcReportMgrDB joins this table on REPORT_ID to find the reports that write into a project or
 * folder.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the rows of WC_Reports_Output_Setup. The parameter XML is read only on request
 * (loadParamsXml).
 */
public class WcReportOutputSetupDB extends BaseObjectDB<WcReportOutputSetup> implements IDestroy
{
	public static final String TABLENAME = "WC_Reports_Output_Setup";

	public static class Columns
	{
		public static final String NAME = "Name";
		public static final String TYPE = "Type";
		public static final String REPORT_ID = "Report_ID";
		public static final String FILE_NAME = "File_Name";
		public static final String FORMAT = "Format";
		/**
		 * PROJECT_ID and FOLDER_ID are also the filter columns of the report-name lookups in
		 * WcReportMgrDB.
		 */
		public static final String PROJECT_ID = "Project_ID";
		public static final String FOLDER_ID = "Folder_ID";
		public static final String PARAMS_XML = "Params_Xml";
		public static final String LANGUAGE = "Language";
		public static final String FOLDER_NAME = "Folder_Name";
		public static final String MAKE_VIEWABLE = "Make_Viewable";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected WcReportOutputSetup makeItem()
	{
		return new WcReportOutputSetup();
	}

	@Override
	protected boolean loadData(ResultSet rs, WcReportOutputSetup object) throws SQLException
	{
		if (!super.loadData(rs, object))
			return false;
		object.setName(JdbcUtility.getString(rs, Columns.NAME));
		// Type and Format are stored as int and narrowed to short; a value past the short range
		// wraps, so 40000 becomes -25536.
		object.setType((short) JdbcUtility.getInt(rs, Columns.TYPE));
		object.setReportID(JdbcUtility.getID(rs, Columns.REPORT_ID));
		object.setFileName(JdbcUtility.getString(rs, Columns.FILE_NAME));
		object.setFormat((short) JdbcUtility.getInt(rs, Columns.FORMAT));
		object.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
		object.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
		object.setLanguage(JdbcUtility.getString(rs, Columns.LANGUAGE));
		object.setFolderName(JdbcUtility.getString(rs, Columns.FOLDER_NAME));
		object.setMakeViewable(JdbcUtility.getBoolean(rs, Columns.MAKE_VIEWABLE));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, WcReportOutputSetup object)
	{
		formatter.addStringField(Columns.NAME, object.getName(), false);
		formatter.addIntField(Columns.TYPE, object.getType());
		formatter.addIdField(Columns.REPORT_ID, object.getReportID());
		formatter.addStringField(Columns.FILE_NAME, object.getFileName(), false);
		formatter.addIntField(Columns.FORMAT, object.getFormat());
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, object.getFolderID());
		formatter.addStringField(Columns.LANGUAGE, object.getLanguage(), false);
		formatter.addStringField(Columns.FOLDER_NAME, object.getFolderName(), false);
		formatter.addBooleanField(Columns.MAKE_VIEWABLE, object.getMakeViewable());
		// Params_Xml is not among the written fields, so calling setParamsXml alone does not
		// change the stored XML through this mapping.
		formatter.addBooleanField(DELETED, object.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, WcReportOutputSetup object) throws SQLException
	{
		return load(ctx, TABLENAME, Id, object);
	}

	/**
	 * Loads into object the undeleted output setup setupName of report reportId.
	 * @return true when one was found.
	 */
	public boolean loadReportOutputSetup(AppContext ctx, String reportId, String setupName, WcReportOutputSetup object)
			throws SQLException
	{
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + DELETED
				+ " = ? AND " + Columns.REPORT_ID + " = ? AND " + Columns.NAME + " = ?")) {
			// The deleted flag, report ID and name are bound in that order; the name is compared
			// with plain =, without the upper-casing used in WcReportDB.findReportByName.
			ps.setBoolean(1, false);
			ps.setString(2, reportId);
			ps.setString(3, setupName);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is loaded; when there is none, object is left as it
				// was passed in and false is returned.
				if (rs.next() && loadData(rs, object)) {
					object.successfulUpdate();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The saved parameter XML of output setup outputSetupId, or null.
	 */
	public byte[] loadParamsXml(AppContext ctx, String outputSetupId) throws SQLException
	{
		// The row is looked up by ID alone, with no deleted-flag condition, and only the one
		// column is selected.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT " + Columns.PARAMS_XML + " FROM " + TABLENAME + " WHERE " + ID + " = ?")) {
			ps.setString(1, outputSetupId);
			try (ResultSet rs = ps.executeQuery()) {
				// No row gives null; otherwise the column's bytes come from JdbcUtility.getBytes.
				return rs.next() ? JdbcUtility.getBytes(rs, Columns.PARAMS_XML) : null;
			}
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
