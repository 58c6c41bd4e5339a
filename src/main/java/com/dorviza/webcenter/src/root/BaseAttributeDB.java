package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialClob;

/**
 * The common part of the tables that hold attribute values (Doc_Attributes,
 * Doc_Subversion_Attributes, DocRefAttr_Properties): the attribute ID, the value as text or, for
 * XML values, as bytes in Attr_Value_XML, and the Uses_XML_Value flag.
 */
public abstract class BaseAttributeDB extends BaseObjectDB<BaseObject>
{
	private static final Logger _logger = LogMgr.getLogger(BaseAttributeDB.class);

	public static class ValueColumns
	{
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String ATTRIBUTE_VALUE = "Attr_Value";
		public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";
		public static final String USES_XML_VALUE = "Uses_XML_Value";
	}

	/** The DocRef_Attributes table, whose rows are the references of a value. */
	public static final String DOCREF_TABLENAME = "DocRef_Attributes";
	/** The column of DocRef_Attributes naming the value, by the value's type (0 to 3). */
	private static final String[] DOCREF_PARENT_COLUMNS = { "Proj_Attr_Id", "Doc_Attr_Id", "Task_Attr_Id",
			"Sub_Version_Attr_Id" };

	/** The text value set by setClob for the next insert or update. */
	private Clob _pendingClob = null;

	public abstract String getTableName();

	/** A new, empty value of the kind this table holds. */
	public abstract BaseAttrValue getNewValueObject();

	/** The column of DocRef_Attributes that points at this table's rows. */
	public abstract String getFKColumnName();

	public abstract String getNewID(AppContext ctx) throws SQLException;

	/** Inserts base, or updates the row already there for the same owner and attribute. */
	public abstract void insert(AppContext ctx, BaseObject base) throws SQLException, Exception;

	/**
	 * Updates existObject's row with base when there is one, base taking its ID; else inserts
	 * base under a new ID.
	 */
	protected void insert(AppContext ctx, BaseObject existObject, BaseObject base) throws SQLException, Exception
	{
		if (null != existObject) {
			base.setObjectID(existObject.getObjectID());
			update(ctx, getTableName(), base);
		} else {
			insert(ctx, getTableName(), getNewID(ctx), base);
		}
	}

	/**
	 * Reads attribute ID, XML flag and value of the current row into value; an XML value comes
	 * from Attr_Value_XML as UTF-8.
	 */
	protected void loadBaseAttrValue(ResultSet rs, BaseAttrValue value) throws SQLException
	{
		value.setAttributeID(JdbcUtility.getID(rs, ValueColumns.ATTRIBUTE_ID));
		boolean usesXml = JdbcUtility.getBoolean(rs, ValueColumns.USES_XML_VALUE);
		value.setUsesXmlValue(usesXml);
		if (usesXml) {
			byte[] bytes = JdbcUtility.getBytes(rs, ValueColumns.ATTRIBUTE_VALUE_XML);
			value.setStringValue(null == bytes ? "" : new String(bytes, StandardCharsets.UTF_8));
		} else {
			value.setStringValue(JdbcUtility.getString(rs, ValueColumns.ATTRIBUTE_VALUE));
		}
	}

	/**
	 * Writes attribute ID, XML flag and text value; an XML value is written by the subclass's
	 * saveSubitems into Attr_Value_XML, and its text column stays empty.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		BaseAttrValue value = (BaseAttrValue) object;
		formatter.addIdField(ValueColumns.ATTRIBUTE_ID, value.getAttributeID());
		formatter.addBooleanField(ValueColumns.USES_XML_VALUE, value.getUsesXmlValue());
		if (null != _pendingClob && !value.getUsesXmlValue()) {
			formatter.addPreparedClobField(ValueColumns.ATTRIBUTE_VALUE, _pendingClob);
		} else {
			formatter.addClobField(ValueColumns.ATTRIBUTE_VALUE, value.getUsesXmlValue() ? "" : value.getValueAsString());
		}
		_pendingClob = null;
		formatter.addBooleanField(DELETED, value.isDeleted());
	}

	/**
	 * Writes the value's document references to DocRef_Attributes: its stored references are
	 * marked deleted, then each reference of the value gets its row back (a new one a new row
	 * pointing at the value) with its version, order and deleted flag.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		BaseAttrValue value = (BaseAttrValue) object;
		// reference properties (no column in DocRef_Attributes) hold no references
		if (getFKColumnName().isEmpty())
			return;
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"UPDATE " + DOCREF_TABLENAME + " SET " + DELETED + " = ? WHERE " + getFKColumnName() + " = ?")) {
			ps.setBoolean(1, true);
			ps.setString(2, value.getObjectID());
			ps.executeUpdate();
		}
		for (DocumentReferenceAttributeView reference : value.getDocReferences()) {
			boolean stored = IdGenerator.isIDFormat(reference.getObjectID());
			if (!stored)
				reference.setObjectID(ctx.getIdGenerator().getNextDocRefAttrID(ctx.getSiteID()));
			String sql = stored
					? "UPDATE " + DOCREF_TABLENAME + " SET DocRef_Version_Id = ?, Doc_Ref_Order = ?, " + DELETED + " = ?, "
							+ LAST_MODIFIED + " = ? WHERE " + ID + " = ?"
					: "INSERT INTO " + DOCREF_TABLENAME + " (DocRef_Version_Id, Doc_Ref_Order, " + DELETED + ", " + LAST_MODIFIED
							+ ", " + ID + ", " + getFKColumnName() + ") VALUES (?, ?, ?, ?, ?, ?)";
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
				ps.setString(1, reference.getDocVersionID());
				ps.setInt(2, reference.getOrder());
				ps.setBoolean(3, reference.isDeleted());
				ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				ps.setString(5, reference.getObjectID());
				if (!stored)
					ps.setString(6, value.getObjectID());
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Prepares value's text as a Clob, for the next insert or update of a
	 * value too long for a plain string field.
	 */
	protected void setClob(AppContext ctx, BaseAttrValue value) throws SQLException
	{
		_pendingClob = new SerialClob(value.getValueAsString().toCharArray());
	}

	/**
	 * Removes the row Id of view together with its document references (and their
	 * properties); attrValueType names the kind of value (0 project, 1 document version,
	 * 2 task, 3 sub-version).
	 */
	protected void destroy(AppContext ctx, String Id, int attrValueType, String view) throws SQLException
	{
		if (attrValueType >= 0 && attrValueType < DOCREF_PARENT_COLUMNS.length) {
			String parentColumn = DOCREF_PARENT_COLUMNS[attrValueType];
			String deleteProperties = "DELETE FROM " + DocumentRefAttrPropertyDB.TABLENAME + " WHERE "
					+ DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID + " IN (SELECT " + ID + " FROM " + DOCREF_TABLENAME
					+ " WHERE " + parentColumn + " = ?)";
			String deleteReferences = "DELETE FROM " + DOCREF_TABLENAME + " WHERE " + parentColumn + " = ?";
			for (String sql : new String[] { deleteProperties, deleteReferences }) {
				try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
					ps.setString(1, Id);
					ps.executeUpdate();
				} catch (SQLException ex) {
					_logger.logp(Level.SEVERE, "BaseAttributeDB", "destroy", sql, ex);
					throw ex;
				}
			}
		}
		destroy(ctx, Id, view);
	}
}
