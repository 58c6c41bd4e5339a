/*
 * Maps ColumnToAttributeLink objects to and from List_Cascading_Columns rows. loadData fills a
 * link from a row through its setters, and setupData lists the fields a save writes.
 * loadByCascadingID uses loadData to read one configuration's links with a parameterized query.
 * CascadingListConfigDB uses this class both to load links and to insert them after renumbering.
 */
package com.dorviza.webcenter.list.cascadingconfig;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the column links of cascading list configurations (List_Cascading_Columns).
 */
public class ColumnToAttributeLinkDB extends BaseObjectDB<ColumnToAttributeLink>
{
	private static final Logger log = LogMgr.getLogger(ColumnToAttributeLinkDB.class);

	public static final String TABLENAME = "List_Cascading_Columns";

	public class Columns
	{
		public static final String CASCADING_ID = "Cascading_ID";
		public static final String DB_COLUMN = "DB_Column";
		public static final String ATTRIBUTE_ID = "Attribute_ID";
		public static final String MULTIPLE_VALUES = "Multiple_Values";
		public static final String DISPLAY_ORDER = "Display_Order";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ColumnToAttributeLink makeItem()
	{
		return new ColumnToAttributeLink();
	}

	@Override
	protected boolean loadData(ResultSet rs, ColumnToAttributeLink link) throws SQLException
	{
		boolean retval = super.loadData(rs, link);
		if (retval) {
			link.setCascadingID(JdbcUtility.getString(rs, Columns.CASCADING_ID));
			link.setColumnName(JdbcUtility.getString(rs, Columns.DB_COLUMN));
			link.setAttributeID(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
			link.setMultipleValuesEnabled(JdbcUtility.getBoolean(rs, Columns.MULTIPLE_VALUES));
			// Read with ResultSet.getInt, so a SQL NULL in the order column gives 0.
			link.setOrder(rs.getInt(Columns.DISPLAY_ORDER));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ColumnToAttributeLink link)
	{
		formatter.addBooleanField(DELETED, link.isDeleted());
		formatter.addIdField(Columns.CASCADING_ID, link.getCascadingID());
		formatter.addStringField(Columns.DB_COLUMN, link.getColumnName(), false);
		formatter.addIdField(Columns.ATTRIBUTE_ID, link.getAttributeID());
		formatter.addBooleanField(Columns.MULTIPLE_VALUES, link.isMultipleValuesEnabled());
		// The cast keeps only the low 16 bits: orders up to 32767 pass unchanged, while 32768
		// would be stored as -32768.
		formatter.addShortField(Columns.DISPLAY_ORDER, (short) link.getOrder());
	}

	/**
	 * The non deleted links of one configuration in display order.
	 */
	public List<ColumnToAttributeLink> loadByCascadingID(AppContext ctx, String cascadingID) throws SQLException
	{
		// The ID goes in as a bound parameter instead of being joined into the text, and rows are
		// sorted by Display_Order, the position saveSubitems assigned.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.CASCADING_ID + " = ? AND " + DELETED
				+ " = 0 ORDER BY " + Columns.DISPLAY_ORDER;
		List<ColumnToAttributeLink> links = new ArrayList<ColumnToAttributeLink>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, cascadingID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ColumnToAttributeLink link = new ColumnToAttributeLink();
					// Rows that loadData rejects are skipped, and each kept link gets
					// successfulUpdate only after all its fields are set.
					if (loadData(rs, link)) {
						link.successfulUpdate();
						links.add(link);
					}
				}
			}
		} catch (SQLException ex) {
			// The failure is logged with the statement text and rethrown unchanged, so callers
			// still receive the SQLException.
			log.logp(Level.SEVERE, ColumnToAttributeLinkDB.class.getSimpleName(), "loadByCascadingID", statementString, ex);
			throw ex;
		}
		return links;
	}
}
