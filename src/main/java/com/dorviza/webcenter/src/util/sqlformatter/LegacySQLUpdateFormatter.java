/*
 * Collects column assignments as FormatterField objects in _fieldList, in call order, and renders
 * them into INSERT and UPDATE statements. It also renders DELETE statements from the target name
 * _view and the inherited where fields. Each add method asks the subclass's getFormatterField for
 * a database-specific field, fills in its value, column name and type, and appends it. A caller
 * adds fields and where conditions, then asks for a statement. When isPrepared reports true,
 * linkPreparedData binds the Clob, text and byte-array values to the PreparedStatement built from
 * that text. clear empties the list and resets the delete limit and prepared flag so the formatter
 * can be reused.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LegacySQLUpdateFormatter extends LegacySQLFormatter implements SqlUpdateFormatter, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row cap for getDeleteStatement; only values above zero add a limit, and clear sets it to -1
	 * so a reused formatter deletes without a cap.
	 */
	private int deleteLimit;

	public static final int MAX_VARCHAR_COLUMN_SIZE = 2000;
	/**
	 * Marker object stored by nullifyTimestampField in place of a Timestamp; the FormatterField
	 * decides how it is rendered.
	 */
	private static final String NULL = "NULL";
	/**
	 * Marker stored by the no-argument addTimestampField to ask for the current time instead of a
	 * fixed value.
	 */
	private static final String NOW = "now";
	/**
	 * The order of this list fixes the column order of INSERT, the SET order of UPDATE and the
	 * bind positions used by linkPreparedData.
	 */
	protected Vector<FormatterField> _fieldList = new Vector<FormatterField>(10, 2);

	// When one or more of the fields are prepared (Clob or byte array), we're building
	// a prepared update statement, not a normal SQL update statement.
	protected boolean _isPrepared = false;
	/**
	 * Only copied by the copy constructor and reported by isForceCascadeDelete; nothing in this
	 * class sets or clears it.
	 */
	protected boolean _forceCascadeDelete;
	private static final Logger _logger = LogMgr.getLogger(SqlUpdateFormatter.class);

	protected abstract FormatterField getFormatterField();

	public LegacySQLUpdateFormatter() {
		super();
	}

	public LegacySQLUpdateFormatter(String dbCharset) {
		super(dbCharset);
	}

	public LegacySQLUpdateFormatter(LegacySQLUpdateFormatter sqlUpdateFormatter) {
		super(sqlUpdateFormatter);

		deleteLimit = sqlUpdateFormatter.deleteLimit;

		// The copy gets its own list, so adding to one formatter does not change the other, but
		// both lists hold the same FormatterField objects.
		_fieldList = new Vector<FormatterField>(sqlUpdateFormatter._fieldList);

		_isPrepared = sqlUpdateFormatter._isPrepared;
		_forceCascadeDelete = sqlUpdateFormatter._forceCascadeDelete;
	}

	@Override
	public void clear() {
		super.clear();
		_fieldList.removeAllElements();

		deleteLimit = -1;

		_isPrepared = false;
	}

	@Override
	public void addShortField(String fieldName, short value) {
		FormatterField addField = getFormatterField();
		// A null from getFormatterField makes the add a no-op; the int, double and timestamp
		// adders use the same guard.
		if (null != addField) {
			addField.setObject(new Short(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.SHORT);
			_fieldList.addElement(addField);
		}
	}

	/**
	 * Add a boolean field to be set. Internally we store it as a short.
	 * 
	 * @param fieldName
	 *            the name of the field to set
	 * @param value
	 *            the new value for the field
	 */
	@Override
	public void addBooleanField(String fieldName, boolean value) {
		if (value) {
			addShortField(fieldName, (short) 1);
		} else {
			addShortField(fieldName, (short) 0);
		}
	}

	@Override
	public void addIntField(String fieldName, int value) {
		FormatterField addField = getFormatterField();
		if (null != addField) {
			addField.setObject(new Integer(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.INT);
			_fieldList.addElement(addField);
		}
	}

	@Override
	public void addDoubleField(String fieldName, double value) {
		FormatterField addField = getFormatterField();
		if (null != addField) {
			addField.setObject(new Double(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.DOUBLE);
			_fieldList.addElement(addField);
		}
	}

	@Override
	public void addPreparedByteArrayField(String fieldName, byte[] value) {
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType(SqlFormatter.BYTE_ARRAY);
		addField.setObject(value);
		// Setting the flag marks the whole statement as prepared; linkPreparedData later binds
		// this value with setBytes at its position among the prepared fields.
		_isPrepared = true;
		_fieldList.addElement(addField);
	}

	@Override
	public void addPreparedClobField(String fieldName, Clob value) {
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType(SqlFormatter.TEXT);
		addField.setObject(value);
		_isPrepared = true;
		_fieldList.addElement(addField);
	}

	@Override
	public void addClobField(String fieldName, String value) {
		FormatterField addField = getFormatterField();
		addField.setField(fieldName);
		addField.setType(SqlFormatter.TEXT);
		addField.setObject(value);
		// The String value still counts as prepared data; linkPreparedData binds it with setString
		// rather than setClob.
		_isPrepared = true;
		_fieldList.addElement(addField);
	}

	@Override
	public void addStringField(String fieldName, String value, boolean toUpper) {
		FormatterField addField = getFormatterField();

		if (null != value) {

			// trim the string. If it results in a zero length string, store the
			// empty string into the database
			value = value.trim();
			// Only non-empty text gets the upper-case flag and has its single quotes doubled by
			// StringUtils.doubleUpQuote, so it's is stored as it''s.
			if (value.length() > 0) {
				addField.setIsUpper(toUpper);
				addField.setObject(StringUtils.doubleUpQuote(value, false));
			} else {
				addField.setObject(value);
			}
		} else {
			// A null value stays null, and formatInsertClause then leaves this column out of the
			// INSERT entirely.
			addField.setObject(value);
		}

		addField.setField(fieldName);
		addField.setType(SqlFormatter.STRING);
		_fieldList.addElement(addField);
	}

	@Override
	public void addBytesField(String fieldName, byte[] value) {
		FormatterField addField = getFormatterField();
		addField.setObject(value);
		addField.setField(fieldName);
		addField.setType(SqlFormatter.BYTES);
		_fieldList.addElement(addField);
	}

	@Override
	public void addIdField(String fieldName, String value) {
		FormatterField addField = getFormatterField();
		// The value is trimmed first; when StringUtils.checkForValue rejects the result, the field
		// stores null and INSERT later omits it.
		value = (value != null ? value.trim() : value);
		if (!StringUtils.checkForValue(value)) {
			addField.setObject(null);
		} else if (!IdGenerator.isIDFormat(value)) {
			_logger.log(Level.SEVERE, "Not a valid ID format. Field name=" + fieldName + ", value=" + value + ".");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Not a valid ID format");
		} else {
			addField.setObject(value);
		}
		addField.setField(fieldName);
		addField.setType(SqlFormatter.ID);
		_fieldList.addElement(addField);
	}

	/**
	 * Add a Timestamp field. A null timestamp is ignored and no field is
	 * added.
	 * 
	 * @param fieldName
	 *            the name of the field, in database layer
	 * @param value
	 *            the timestamp to add
	 */
	@Override
	public void addTimestampField(String fieldName, Timestamp value) {
		FormatterField addField = getFormatterField();
		if (null != addField && null != value) {
			addField.setObject(value);
			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);
			_fieldList.addElement(addField);
		}
	}

	/**
	 * Add a field and initialize it with the "now" timestamp.
	 * 
	 * @param fieldName
	 *            the name of the field, in database layer
	 */
	@Override
	public void addTimestampField(String fieldName) {
		FormatterField addField = getFormatterField();
		if (null != addField) {
			addField.setObject(NOW);
			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);
			_fieldList.addElement(addField);
		}
	}

	/**
	 * null an existed timestamp field.
	 * 
	 * @param fieldName
	 *            the name of the field, in database layer
	 */
	@Override
	public void nullifyTimestampField(String fieldName) {
		FormatterField addField = getFormatterField();
		if (null == addField) {
			return;
		}
		addField.setObject(NULL);
		addField.setField(fieldName);
		addField.setType(SqlFormatter.TIMESTAMP);
		_fieldList.addElement(addField);
	}

	/**
	 * Build insert clause.
	 */
	private String formatInsertClause() {
		StringBuffer buf = new StringBuffer();

		// append the "INSERT INTO <view_name> (" text
		buf.append("INSERT INTO ");
		buf.append(_view);
		buf.append(" (");

		// build the part between brackets, listing all the fields
		boolean hasColumn = false;
		// ID fields with a null object or empty string value, and STRING fields with a null
		// object, are skipped here and in the value loop, so columns and values stay paired. Given
		// fields (ID null, STRING name, INT count), the result is INSERT INTO view (name, count)
		// VALUES (two values).
		for (int i = 0; i < _fieldList.size(); i++) {
			FormatterField field = _fieldList.elementAt(i);

			// if passed @null as a field value, don't add
			if (SqlFormatter.ID == field.getType()) {
				if (null == field.getObject() || 0 == field.getValueAsString().length()) {
					continue;
				}

				// hasColumn turns true only after a column is written, so skipping the first
				// fields never leaves a leading comma.
				if (hasColumn) {
					buf.append(", ");
				}
				buf.append(field.getField());
			} else if (SqlFormatter.STRING == field.getType()) {
				if (null == field.getObject()) {
					continue;
				}

				if (hasColumn) {
					buf.append(", ");
				}
				buf.append(field.getField());
			} else {
				if (hasColumn) {
					buf.append(", ");
				}
				buf.append(field.getField());
			}
			hasColumn = true;
		}

		// Prepare for the list of values
		buf.append(") VALUES (");

		// build the part between brackets, listing all the values
		boolean hasValue = false;
		// The skip rules here must stay identical to the column loop, or the value count would no
		// longer match the column count.
		for (int i = 0; i < _fieldList.size(); i++) {
			FormatterField field = _fieldList.elementAt(i);

			if (SqlFormatter.ID == field.getType()) {
				if (null == field.getObject() || 0 == field.getValueAsString().length()) {
					continue;
				}

				if (hasValue) {
					buf.append(", ");
				}
				buf.append(field.getValueAsString());
			} else if (SqlFormatter.STRING == field.getType()) {
				if (null == field.getObject()) {
					continue;
				}

				if (hasValue) {
					buf.append(", ");
				}
				buf.append(field.getValueAsString());
			} else {
				if (hasValue) {
					buf.append(", ");
				}
				buf.append(field.getValueAsString());
			}
			hasValue = true;
		}

		// Close the list of parameters
		buf.append(")");

		return buf.toString();
	}

	/**
	 * build the update clause part of the SQL statement
	 */
	private String formatUpdateClause() {
		StringBuffer buf = new StringBuffer();

		// Create the begin of the update statement
		buf.append("UPDATE ");
		buf.append(_view);
		buf.append(" SET ");

		// append all the fields and values to be modified
		for (int i = 0; i < _fieldList.size(); i++) {
			FormatterField field = _fieldList.elementAt(i);

			if (0 != i) {
				buf.append(", ");
			}
			buf.append(field.getUpdateSql());
		}

		return buf.toString();
	}

	@Override
	public String getInsertStatement() {
		StringBuffer buf = new StringBuffer();
		buf.append(formatInsertClause());
		return buf.toString();
	}

	@Override
	public String getDeleteStatement() {
		StringBuffer buf = new StringBuffer();
		buf.append("DELETE ");
		// A limit is applied only for SQL Server and Oracle. On SQL Server it goes right after
		// DELETE, so a limit of 100 gives DELETE TOP (100) FROM view; other database types get no
		// limit.
		if (deleteLimit > 0) {
			if (dbType == DBType.SQLSERVER) {
				buf.append("TOP (").append(deleteLimit).append(") ");
			} else if (dbType == DBType.ORACLE) {
				// On Oracle the limit becomes a rownum condition in the shared where list; this
				// makes the list non-empty, so formatWhereClause writes it with the caller's
				// conditions.
				this.addIntWhereField(deleteLimit, "rownum", (short) 5, (short) -1);
			}
		}
		buf.append("FROM ");
		buf.append(_view);

		// append where clause if present
		if (_whereFieldList.size() > 0) {
			buf.append(" ");
			buf.append(formatWhereClause());
		}
		return buf.toString();
	}

	/**
	 * add specify result count limit.
	 */
	@Override
	public void specifyResultCountLimit(int limitCount) {
		deleteLimit = limitCount;
	}

	@Override
	public String getUpdateStatement() {
		StringBuffer buf = new StringBuffer();
		buf.append(formatUpdateClause());

		// append where clause if present
		if (_whereFieldList.size() > 0) {
			buf.append(" ");
			buf.append(formatWhereClause());
		}
		return buf.toString();
	}

	@Override
	public abstract SqlUpdateFormatter clone();

	@Override
	public boolean isPrepared() {
		return _isPrepared;
	}

	@Override
	public void linkPreparedData(PreparedStatement pstmt) throws SQLException {
		// JDBC indexes start at 1 and advance only for BYTE_ARRAY and TEXT fields, in list order.
		// For fields (STRING, BYTE_ARRAY, TEXT), the bytes go to index 1 and the text to index 2.
		int preparedIndex = 1;
		for (int fieldIndex = 0; fieldIndex < _fieldList.size(); fieldIndex++) {
			FormatterField field = _fieldList.get(fieldIndex);
			switch (field.getType()) {
			case SqlFormatter.BYTE_ARRAY:
				pstmt.setBytes(preparedIndex++, (byte[]) field.getObject());
				break;
			case SqlFormatter.TEXT:
				// TEXT holds either a String from addClobField or a Clob from
				// addPreparedClobField; the instanceof check picks setString or setClob.
				if (field.getObject() instanceof String) {
					pstmt.setString(preparedIndex++, (String) field.getObject());
				} else {
					pstmt.setClob(preparedIndex++, (Clob) field.getObject());
				}
				break;
			default:
				// Ignore
				break;
			}
		}
	}

	@Override
	public boolean isForceCascadeDelete() {
		return _forceCascadeDelete;
	}

	@Override
	public void hierarchicalBoardSimpleConcat(final String fieldName, final String stringConstant,
			final String columnName) {
		// This anonymous field supplies only getUpdateSql; its var-binary and charset-converter
		// hooks throw with ILLEGALSTATEEXCEPTION_TAG instead of rendering a value.
		_fieldList.add(new FormatterField(getDBCharset()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected String getVarBinaryString(byte[] byteArray) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "should not be used");
			}

			@Override
			protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "should not be used");
			}

			@Override
			public String getUpdateSql() {
				// SQL server need start with N for nvarchar
				return fieldName + " = " + (LegacySQLUpdateFormatter.this.dbType == DBType.SQLSERVER ? "N" : "") + "'" + StringUtils.doubleUpQuote(stringConstant, false) + "' " +
						// string concatenation operator
						LegacySQLUpdateFormatter.this.getFormatterField().getFuncIdentifierName((short) 0) + columnName;
			}
		});
	}

	@Override
	public void hierarchicalBoardComplexConcat(final String fieldName, final String stringConstant,
			final String lengthKey, final String columnName) {

		// SQL server needs the N prefix for nvarchar literals
		final String prefix = dbType == DBType.SQLSERVER ? "N" : "";
		_fieldList.add(new FormatterField(getDBCharset()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected String getVarBinaryString(byte[] byteArray) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "should not be used");
			}

			@Override
			protected SqlStringCharsetConverter getStringCharsetConverter(String dbCharset) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "should not be used");
			}

			@Override
			public String getUpdateSql() {
				// Result shape is fieldName = 'const' op0 f3(column, (f2('lengthKey') + 1),
				// (f2(column) - f2('lengthKey'))). Here op0, f3 and f2 are the names returned for
				// identifiers 0, 3 and 2, and both literals get the prefix.
				FormatterField field = LegacySQLUpdateFormatter.this.getFormatterField();
				return fieldName + " = " + prefix + "'" + StringUtils.doubleUpQuote(stringConstant, false) + "' " + field
						.getFuncIdentifierName((short) 0)
						+ field.getFuncIdentifierName((short) 3) + "(" + columnName + ", ("
						+ field.getFuncIdentifierName((short) 2) + "(" + prefix + "'" + StringUtils.doubleUpQuote(lengthKey, false)
						+ "') + 1), (" + field.getFuncIdentifierName((short) 2) + "(" + columnName
						+ ") - " + field.getFuncIdentifierName((short) 2) + "(" + prefix + "'"
						+ StringUtils.doubleUpQuote(lengthKey, false) + "')))";
			}
		});

	}

	/**
	 * Shorthand for the full overload with its default trailing arguments.
	 */
	@Override
	public final void addStringInWhereField(Consumer<SqlSelectFormatter> formatterConsumer, String fieldName,
			short operator, short funcIdentifier) {
		// Fills the last two arguments with 1 and (short) 0; the method is final, so subclasses
		// can only change the full overload.
		addStringInWhereField(formatterConsumer, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

}
