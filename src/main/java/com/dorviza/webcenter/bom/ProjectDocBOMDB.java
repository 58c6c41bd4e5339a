/*
 * Maps ProjectDocBOM entries to rows of Project_Doc_Bom and back, on top of the generic load and
 * save of BaseObjectDB. setupData feeds an update formatter one column at a time, and loadData
 * fills an entry from a result row once the base class has read its own columns. The lookups build
 * their SQL from the column constants, bind ids as strings and close their statements and result
 * sets, but leave the context's connection open.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the entries of project BOMs (table Project_Doc_Bom).
 */
public class ProjectDocBOMDB extends BaseObjectDB<ProjectDocBOM> {

	public static final String TABLENAME = "Project_Doc_Bom";

	/**
	 * The column names as they are in the table; COUNT points at FractionalCount, which holds the
	 * count as a double.
	 */
	public static class Columns {
		public static final String PROJECT_ID = "Project_Id";
		public static final String DOC_ID = "Doc_id";
		public static final String COUNT = "FractionalCount";
		public static final String DOC_ORDER = "DocOrder";
		public static final String REVISION = "Revision";
		public static final String DETAILS = "Details";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected ProjectDocBOM makeItem() {
		return new ProjectDocBOM();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectDocBOM bom) {
		formatter.addIdField(Columns.PROJECT_ID, bom.getProjectID());
		formatter.addIdField(Columns.DOC_ID, bom.getDocumentID());
		formatter.addDoubleField(Columns.COUNT, bom.getCount());
		formatter.addIntField(Columns.DOC_ORDER, bom.getDocOrder());
		// The revision is narrowed to a short, so values above 32767 wrap; 40000 is stored as
		// -25536.
		formatter.addShortField(Columns.REVISION, (short) bom.getRevision());
		// Details are stored as UTF-8 bytes; getDetailsXml is never null here because the setter
		// turns null into "".
		formatter.addPreparedByteArrayField(Columns.DETAILS, bom.getDetailsXml().getBytes(StandardCharsets.UTF_8));
		formatter.addBooleanField(DELETED, bom.isDeleted());
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectDocBOM bom) throws SQLException {
		// The entry's own columns are read only when the base class accepted the row; otherwise
		// false goes back and these columns are not read.
		boolean loaded = super.loadData(rs, bom);
		if (loaded) {
			bom.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			bom.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
			bom.setCount(JdbcUtility.getDouble(rs, Columns.COUNT));
			bom.setDocOrder(JdbcUtility.getInt(rs, Columns.DOC_ORDER));
			bom.setRevision(JdbcUtility.getShort(rs, Columns.REVISION));
			byte[] details = JdbcUtility.getBytes(rs, Columns.DETAILS);
			// A null details column becomes "", so an entry read back compares equal to one saved
			// with empty details.
			bom.setDetailsXml(null == details ? "" : new String(details, StandardCharsets.UTF_8));
			bom.successfulUpdate();
		}
		return loaded;
	}

	public boolean load(AppContext ctx, String id, ProjectDocBOM bom) throws SQLException {
		return load(ctx, TABLENAME, id, bom);
	}

	/**
	 * Loads the project's entry of the document whose details XML equals detailsXML, deleted or
	 * not (a kept entry first). False when there is none.
	 */
	public boolean loadByProjectDocumentDetails(AppContext ctx, String projectID, String docID, String detailsXML,
			ProjectDocBOM bom) throws SQLException {
		// Details are a byte column, so they are matched in Java row by row rather than in the
		// where clause; with this order the first match is the kept one with the lowest DocOrder.
		String sql = "select * from " + TABLENAME + " where " + Columns.PROJECT_ID + " = ? and " + Columns.DOC_ID
				+ " = ? order by " + DELETED + ", " + Columns.DOC_ORDER;
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, projectID);
			pstmt.setString(2, docID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					// Clearing before each row keeps the values of a rejected row from leaking
					// into the next, and the clear after the loop leaves bom empty when nothing
					// matched.
					bom.clear();
					if (loadData(rs, bom) && detailsXML.equals(bom.getDetailsXml())) {
						return true;
					}
				}
			}
		}
		bom.clear();
		return false;
	}

	/** The number of kept entries in the project's BOM. */
	public long getTotalNrOfDocumentsInBOM(AppContext ctx, String projectID) throws SQLException {
		String sql = "select count(*) from " + TABLENAME + " where " + Columns.PROJECT_ID + " = ? and " + DELETED + " = 0";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, projectID);
			try (ResultSet rs = pstmt.executeQuery()) {
				// count(*) returns one row even when no entry matches, so a 0 result normally
				// comes from the count itself.
				return rs.next() ? rs.getLong(1) : 0;
			}
		}
	}

	/** True when the project's BOM holds at least one kept entry. */
	public boolean projectHasDeliverables(AppContext ctx, String projectID) throws SQLException {
		return existByForeignKey(ctx, TABLENAME, Columns.PROJECT_ID, projectID);
	}
}
