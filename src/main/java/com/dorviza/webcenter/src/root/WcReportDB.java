/*
 * Maps WcReport objects to WC_Reports rows through the BaseObjectDB hooks: tableName and makeItem
 * name the table and item, loadData copies a row into a report, and setupData fills the SQL
 * formatter for insert and update. Insert and update first reject a name already in use with
 * NameConflictException. findReportById and findReportByName share one query that skips rows
 * marked deleted and can wrap the report in a view with its group permissions. loadDefinition
 * returns the definition bytes, and loadDefinitionInFile writes them to disk.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the rows of WC_Reports. The definition (the uploaded report file) is written
 * when it was changed and read only on request.
 */
public class WcReportDB extends BaseObjectDB<WcReport> implements IDestroy
{
	public static final String TABLENAME = "WC_Reports";

	public static class Columns
	{
		public static final String NAME = "Report_Name";
		public static final String DESCRIPTION = "Report_description";
		public static final String JSP_PAGE_NAME = "Jsp_Page_Name";
		public static final String CREATOR_ID = "Creator_id";
		public static final String FORMAT = "Format";
		/**
		 * Not read by loadData, so a loaded report holds no definition until loadDefinition or
		 * loadDefinitionInFile fetches it.
		 */
		public static final String DEFINITION = "Definition";
		public static final String TYPE = "Type";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected WcReport makeItem()
	{
		return new WcReport();
	}

	@Override
	protected boolean loadData(ResultSet rs, WcReport object) throws SQLException
	{
		if (!super.loadData(rs, object))
			return false;
		object.setName(JdbcUtility.getString(rs, Columns.NAME));
		object.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
		object.setJspPageName(JdbcUtility.getString(rs, Columns.JSP_PAGE_NAME));
		object.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
		// Format and Type are read as int and narrowed to short, so a stored value beyond the
		// short range wraps; for example, 70000 becomes 4464.
		object.setFormat((short) JdbcUtility.getInt(rs, Columns.FORMAT));
		object.setType((short) JdbcUtility.getInt(rs, Columns.TYPE));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, WcReport object)
	{
		formatter.addStringField(Columns.NAME, object.getName(), false);
		formatter.addStringField(Columns.DESCRIPTION, object.getDescription(), false);
		formatter.addStringField(Columns.JSP_PAGE_NAME, object.getJspPageName(), false);
		formatter.addIdField(Columns.CREATOR_ID, object.getCreatorID());
		formatter.addIntField(Columns.FORMAT, object.getFormat());
		formatter.addIntField(Columns.TYPE, object.getType());
		// Needed because loadData never fills the definition: without this check, a report loaded
		// and saved again would write whatever getDefinition holds in place of the stored bytes.
		if (object.isModifiedDefinition())
			formatter.addBytesField(Columns.DEFINITION, object.getDefinition());
		formatter.addBooleanField(DELETED, object.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, WcReport object) throws SQLException
	{
		return load(ctx, TABLENAME, Id, object);
	}

	/**
	 * A report name may be used only once among the undeleted reports.
	 */
	@Override
	public void insert(AppContext ctx, String Id, WcReport object) throws SQLException, Exception
	{
		// The check runs before super.insert, so nothing is written on a conflict.
		if (existByName(ctx, TABLENAME, Columns.NAME, object.getName()))
			throw new NameConflictException("Name is in use.");
		super.insert(ctx, Id, object);
	}

	@Override
	public void update(AppContext ctx, WcReport object) throws SQLException, Exception
	{
		// The report's own ID is passed along with its name, and on a conflict the exception is
		// thrown before super.update writes anything.
		if (checkNameOnUpdate(ctx, TABLENAME, Columns.NAME, object.getName(), object.getObjectID()))
			throw new NameConflictException("Name is in use.");
		super.update(ctx, object);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	/**
	 * The undeleted report reportId, with its group permissions when loadPermissions; null when
	 * there is none.
	 */
	public WcReportView findReportById(AppContext ctx, String reportId, boolean loadPermissions) throws SQLException
	{
		return findReport(ctx, ID + " = ?", reportId, loadPermissions);
	}

	/**
	 * The undeleted report named reportName (case ignored), with its group permissions when
	 * loadPermissions; null when there is none.
	 */
	public WcReportView findReportByName(AppContext ctx, String reportName, boolean loadPermissions) throws SQLException
	{
		// Both sides are upper-cased, so "Sales" finds a row stored as "SALES"; a null name is
		// bound as SQL NULL, which compares equal to no row.
		return findReport(ctx, "UPPER(" + Columns.NAME + ") = ?", null == reportName ? null : reportName.toUpperCase(),
				loadPermissions);
	}

	private WcReportView findReport(AppContext ctx, String where, String value, boolean loadPermissions) throws SQLException
	{
		// where is pasted into the SQL text and must carry exactly one ? placeholder, which is
		// bound to value; the second placeholder is the deleted flag, bound to false.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT * FROM " + TABLENAME + " WHERE " + where + " AND " + DELETED + " = ?")) {
			ps.setString(1, value);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is used.
				if (!rs.next())
					return null;
				WcReport report = new WcReport();
				if (!loadData(rs, report))
					return null;
				// loadData fills the report through setters that set _Modified, and
				// successfulUpdate follows before the report is handed out.
				report.successfulUpdate();
				return makeView(ctx, report, loadPermissions);
			}
		}
	}

	protected WcReportView makeView(AppContext ctx, WcReport report, boolean loadPermissions) throws SQLException
	{
		WcReportView view = new WcReportView();
		view.setReport(report);
		// Each call builds a new WcReportGroupPermissionsDB and runs one more query, so building
		// many views with permissions costs one query per report.
		if (loadPermissions)
			view.setGroupPermissions(new WcReportGroupPermissionsDB().getReportGroupPermissions(ctx, report.getObjectID()));
		return view;
	}

	/**
	 * The definition of report reportId, or null.
	 */
	public byte[] loadDefinition(AppContext ctx, String reportId) throws SQLException
	{
		return loadImage(ctx, TABLENAME, Columns.DEFINITION, reportId);
	}

	/**
	 * Writes the definition of report into folder dir (a zip definition is extracted there) and
	 * returns the path of its .jrxml file, or null when it has none.
	 */
	public String loadDefinitionInFile(AppContext ctx, WcReport report, String dir) throws SQLException, IOException
	{
		// The file is named after the report ID plus the format extension, so with dir /tmp/r and
		// ID R1 it is /tmp/r/R1 followed by that extension.
		String path = new File(dir, report.getObjectID() + report.getReportFormatExt()).getPath();
		if (!loadBlobIntoFile(ctx, TABLENAME, Columns.DEFINITION, report.getObjectID(), path))
			return null;
		if (report.getFormat() == WcReport.FormatCode.ZIP_JRXML) {
			// The archive is unpacked into the same dir and then deleted, leaving only the
			// extracted files there for the .jrxml search below.
			FileUtils.extractFiles(path, dir, true);
			new File(path).delete();
			return FileUtils.locateFileWithExtension(dir, ".jrxml", null, false, true);
		}
		// A plain JRXML definition is used as written; any other format returns null.
		return report.getFormat() == WcReport.FormatCode.JRXML ? path : null;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
