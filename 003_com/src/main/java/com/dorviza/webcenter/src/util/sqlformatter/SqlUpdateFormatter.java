package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract base class is used to construct a SQL
 * update statement for a specific database.
 *
 */
public abstract class SqlUpdateFormatter
	extends SqlFormatter
	implements Cloneable, Serializable
{
	/**
	 * The limit of the number of records affected
	 * for some DBs.
	 */
	protected Integer _top = null;

	// Maximum size of a varchar column.
	public static final int MAX_VARCHAR_COLUMN_SIZE = 2000;

	//Special values for timestamp fields.
	private static final String NULL = "NULL";
	/**
	 * Marker strings stored as the object of TIMESTAMP fields in place of a Timestamp value.
	 */
	private static final String NOW = "now";

	/**
	 * This is the list of fields to update.
	 */
	protected Vector<FormatterField> _fieldList =
		new Vector<FormatterField>(10,2);

	/**
	 * Whether or not to force a cascading delete if
	 * there is a join as part of the where clause.
	 */
	protected boolean _forceCascadeDelete;

	/**
	 * This variable is used to indicate is this statement have
	 * data that needs to be prepared with the prepared statement.
	 */
	protected boolean _isPrepared = false;

	//******************************************************
	//Logger.
	//******************************************************
	/**
	 * Log class information.
	 */
	private static final Logger _logger 
		= LogMgr.getLogger(SqlUpdateFormatter.class);

	/**
	 * This function should be overridden by derived classes.
	 * @return The specific SQL Update formatter field.
	 */
	protected abstract FormatterField getFormatterField();

	/**
	 * Constructor
	 */
	public SqlUpdateFormatter(){
		super();
	}

	public SqlUpdateFormatter(String dbCharset){
		super(dbCharset);
	}

	/**
	 * Copy Constructor.
	 * @param sqlUpdateFormatter Update formatter to copy.
	 */
	public SqlUpdateFormatter(SqlUpdateFormatter sqlUpdateFormatter){
		super(sqlUpdateFormatter);

		_top = sqlUpdateFormatter._top;
		// The new Vector holds the same FormatterField objects, so the copy gets its own list but
		// shares the field entries with the original.
		_fieldList = new Vector<FormatterField>(sqlUpdateFormatter._fieldList);
		_forceCascadeDelete = sqlUpdateFormatter._forceCascadeDelete;
		_isPrepared = sqlUpdateFormatter._isPrepared;
	}

	/**
	 * This function resets the sql statement for
	 * reuse.
	 */
	@Override
	public void clear()
	{	
		//Call base class first.
		super.clear();

		_fieldList.removeAllElements();
		_top = null;
		// Matches the value SQL Server's init() sets, so reuse after clear() keeps that default.
		_forceCascadeDelete = true;
		_isPrepared = false;
	}

	/**
	 * This function adds a short field to the statement.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 */
	public void addShortField(String fieldName, short value)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//This should never happen, but be safe
		//anyway.
		if(null != addField){
			addField.setObject(new Short(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.SHORT);

			_fieldList.addElement(addField);
		}
	}

	/**
	 * This function adds a boolean field to the statement.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with. 
	 */
	public void addBooleanField(String fieldName, boolean value)
	{
		// Booleans are written as short 1 or 0.
		if(value){
			addShortField(fieldName, (short)1);
		}
		else{
			addShortField(fieldName, (short)0);
		}
	}

	/**
	 * This function adds an int field to the statement.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 */
	public void addIntField(String fieldName, int value)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//This should never happen, but be safe
		//anyway.
		if(null != addField){
			addField.setObject(new Integer(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.INT);

			_fieldList.addElement(addField);
		}
	}

	/**
	 * This function adds a float field to the statement.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 */
	public void addFloatField(String fieldName, float value)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//This should never happen, but be safe
		//anyway.
		if(null != addField){
			addField.setObject(new Float(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.FLOAT);

			_fieldList.addElement(addField);
		}
	}

	/**
	 * This function adds a double field to the statement.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 */
	public void addDoubleField(String fieldName, double value)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//This should never happen, but be safe
		//anyway.
		if(null != addField){
			addField.setObject(new Double(value));
			addField.setField(fieldName);
			addField.setType(SqlFormatter.DOUBLE);

			_fieldList.addElement(addField);
		}
	}

	/**
	 * This function adds a field of type byte array to the update statement.
	 * This field will be added for prepared insert/update statement and thus
	 * does not get added to a string form.
	 *
	 * @param fieldName     The name of the field.
	 * @param value         The value to set the field with.
	 */
	public void addPreparedByteArrayField(String fieldName, byte[] value)
	{
		//Get a new formatter field
		FormatterField addField = getFormatterField();

		addField.setField(fieldName);
		addField.setType(SqlFormatter.BYTE_ARRAY);
		addField.setObject(value);

		_fieldList.addElement(addField);
		// Once set, the statement must be run as a PreparedStatement and bound with
		// linkPreparedData; the string form alone is not enough.
		_isPrepared = true;
	}

	/**
	 * This function adds a field of type Clob to the update statement.
	 * This field will be added for prepared insert/update statement and thus
	 * does not get added to a string form.
	 *
	 * @param fieldName     The name of the field.
	 * @param value         The value to set the field with.
	 */
	public void addPreparedClobField(String fieldName, Clob value)
	{
		//Get a new formatter field
		FormatterField addField = getFormatterField();

		addField.setField(fieldName);
		addField.setType(SqlFormatter.TEXT);
		addField.setObject(value);

		_fieldList.addElement(addField);
		_isPrepared = true;
	}

	/**
	 * This function adds a field of type Clob to the update statement.
	 * This field will be added for prepared insert/update statement and thus
	 * does not get added to a string form.
	 *
	 * @param fieldName     The name of the field.
	 * @param value         The value to set the field with.
	 */
	public void addClobField(String fieldName, String value)
	{
		//Get a new formatter field
		FormatterField addField = getFormatterField();

		// The value stays a String; linkPreparedData binds it with setString instead of setClob.
		addField.setField(fieldName);
		addField.setType(SqlFormatter.TEXT);
		addField.setObject(value);

		_fieldList.addElement(addField);
		_isPrepared = true;
	}

	/**
	 * This function adds a string field to the statement. The string will
	 * be modified to "handle the quotes" and should be surrounded by
	 * quotes. If the value is all spaces, then it is set to value.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 * @param toUpper   Set this to true if you want web center to uppercase
	 *                  the string during updates and queries. This should
	 *                  only be done for certain fields like Names, etc.
	 */
	public void addStringField(String fieldName, String value, boolean toUpper)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//Clean the value up first.
		if(null != value){
			//remove leading and trailing whitespace
			value = value.trim();

			//if the string isn't blank...
			if(0 < value.length()){
				// The upper-case flag and quote handling apply only to non-blank values.
				addField.setIsUpper(toUpper);
				addField.setObject(StringUtils.doubleUpQuote(value,
	   						false));
			}
			else{
				// An all-space value reaches here trimmed to "", e.g. "   " becomes "".
				addField.setObject(value);
			}
		}
		else{
			// A null string is left out of INSERT but still written by UPDATE.
			addField.setObject(value);
		}

		addField.setField(fieldName);
		addField.setType(SqlFormatter.STRING);

		_fieldList.addElement(addField);
	}


	/**
	 * This function adds a field of type "bytea" to the
	 * update statement.
	 * @param fieldName     The name of the field.
	 * @param value         The value to set the field with.
	 */
	public void addBytesField(String fieldName, byte[] value)
	{

		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//always add the field even if the bytes are null. We want to be
		//able to null out the values.
		addField.setObject(value);
		// A null byte array is kept so the column can be set to null.
		addField.setField(fieldName);
		addField.setType(SqlFormatter.BYTES);

		_fieldList.addElement(addField);

	}

	/**
	 * If the value is null or blank, then the ID field is set to null.
	 * @param fieldName The name of the field.
	 * @param value     The value to set the field with.
	 */
	public void addIdField(String fieldName, String value)
	{
		//
		//if the value doesn't exist, then blank out the
		//field by interpreting a blank id. Otherwise check
		//the format.
		//

		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//remove leading and trailing whitespace
		if(value != null){
			// Trimming first means "  " is treated the same as an empty value.
			value = value.trim();
		}

		if(!StringUtils.checkForValue(value)){
			// A null object makes formatInsertClause leave out this column.
			addField.setObject(null);
		}
		else{
			if(!IdGenerator.isIDFormat(value)){
				_logger.log(Level.SEVERE, 
					"Not a valid ID format. Field name=" + 
					fieldName + ", value=" + value + ".");
				// Thrown before the field is added, so _fieldList is unchanged on invalid input.
				throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Not a valid ID format");
			}

			addField.setObject(value);
		}

		addField.setField(fieldName);
		addField.setType(SqlFormatter.ID);

		_fieldList.addElement(addField);

	}

	/**
	 * This function is used when you have a client field
	 * in Java that is of an incompatible type with SQL
	 * such as boolean. Yet, you have a field in SQL
	 * that can handle it. So you literally want to set
	 * a value like this:
	 *
	 * someBoolField = 'true'
	 *
	 * The problem is:
	 *
	 * someBoolField = true
	 *
	 * isn't translated by the driver. So use this function
	 * to format a field the way you want and use it.
	 * 
	 * @param value The value to set a field with. A field
	 *              may not even be named for this type. For
	 *              example, if the client API is executing 
	 *              direct SQL statements against the database.
	 */
	public void addStatementField(String value)
	{
			
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		//This should never happen, but be safe
		//anyway.
		if(null != addField){
			// value must not be null; trim() on null throws NullPointerException.
			addField.setObject(value.trim());
			// No field name is set; the value is used as the whole expression.
			addField.setType(SqlFormatter.STATEMENT);

			_fieldList.addElement(addField);
		}

	}

	/**
	* This function adds a timestamp field to the statement. 
	* @param fieldName The name of the field.
	* @param value     The value to set the timestamp field.
	*/
	public void addTimestampField(String fieldName, Timestamp value)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		// A null value adds nothing and leaves the column untouched; nullifyTimestampField writes
		// NULL.
		if(null != addField && null != value){
			addField.setObject(value);
			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);

			_fieldList.addElement(addField);	
		}
	}
	
	/**
	* This function adds a timestamp field to the statement. Setting
	* the value of the field to NOW.
	* @param fieldName The name of the field.
	*/
	public void addTimestampField(String fieldName)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		// The NOW marker is stored instead of a Timestamp.
		if(null != addField){
			//This string is used to indicate that we
			//want a timestamp set to now.
			addField.setObject(NOW);
			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);

			_fieldList.addElement(addField);	
		}
	}

	/**
	* This function adds a timestamp field to the statement. Setting
	* the value of the field to NULL.
	* @param fieldName The name of the field.
	*/
	public void nullifyTimestampField(String fieldName)
	{
		//Get a new generic SQL field object.
		FormatterField addField = getFormatterField();

		if(null == addField){
			return;
		}

		//This string is used to indicate that we
		//want a timestamp set to null.
		addField.setObject(NULL);
		addField.setField(fieldName);
		addField.setType(SqlFormatter.TIMESTAMP);

		_fieldList.addElement(addField);	
	}

	/**
	 * This function returns the insert clause. ID fields without
	 * an ID and string fields with a null value are skipped:
	 *
	 * INSERT INTO table_name (field1, field2,...) VALUES (value1, value2,...)
	 *
	 * @return The formatted insert clause as a string.
	 */
	private String formatInsertClause()
	{
		StringBuffer buf = new StringBuffer();
		boolean first = true;

		//Insert Clause
		buf.append("INSERT INTO ");
		buf.append(_view);
		buf.append(" (");

		// This pass and the VALUES pass must apply identical skip rules so that every column lines
		// up with its value.
		for(int i = 0; i < _fieldList.size(); i++){

			FormatterField field = _fieldList.elementAt(i);

			//If ID field and no ID, skip it.
			if(SqlFormatter.ID == field.getType()){
				// An ID field needs both a non-null object and a non-empty string form to be
				// included.
				if(	null != field.getObject()
					&& 0 != field.getValueAsString().length()){
					//separate values
					if(!first){
						buf.append(", ");
					}
					first = false;

					buf.append(field.getField());
				}
			}
			//If FormatterField type is STRING and value is null, skip it.
			else if(SqlFormatter.STRING == field.getType()){
				if(null != field.getObject()){
					//separate values
					if(!first){
						buf.append(", ");
					}
					first = false;

					buf.append(field.getField());
				}
			}
			else{
				//separate values
				if(!first){
					buf.append(", ");
				}
				first = false;

				buf.append(field.getField());
			}
		}

		buf.append(") VALUES (");
		// Reset so the VALUES list starts without a leading comma.
		first = true;

		for(int i = 0; i < _fieldList.size(); i++){

			FormatterField field = _fieldList.elementAt(i);

			//If ID field and no ID, skip it. 
			if(SqlFormatter.ID == field.getType()){
				if(	null != field.getObject()
					&& 0 != field.getValueAsString().length()){
					//separate values
					if(!first){
						buf.append(", ");
					}
					first = false;

					buf.append(field.getValueAsString());
				}
			}
			//If FormatterField type is STRING and value is null, skip it.
			else if(SqlFormatter.STRING == field.getType()){
				if(null != field.getObject()){
					//separate values
					if(!first){
						buf.append(", ");
					}
					first = false;

					buf.append(field.getValueAsString());
				}
			}
			else{
				//Separate values
				if(!first){
					buf.append(", ");
				}
				first = false;

				buf.append(field.getValueAsString());
			}
		}

		buf.append(")");

		return buf.toString();
	}

	/**
	 * This function returns the update clause. Depending
	 * on what data exists, this clause can look
	 * dramatically different. Basically, it looks like:
	 *
	 * UPDATE table_name SET value1, value2,...
	 *
	 * @return The formatted update clause as a string.
	 */
	private String formatUpdateClause()
	{
		StringBuffer buf = new StringBuffer();

		//Update Clause
		buf.append("UPDATE ");
		buf.append(_view);
		buf.append(" SET ");

		// UPDATE skips no fields, unlike INSERT, so the loop index can decide where commas go.
		for(int i = 0; i < _fieldList.size(); i++){
			FormatterField field = _fieldList.elementAt(i);

			//separate values
			if(0 != i){
				buf.append(", ");
			}
			
			buf.append(field.getUpdateSql());
		}

		return buf.toString();
	}

	/**
	 * This function constructs an insert statement.
	 * @return The insert statement as a string.
	 */
	public String getInsertStatement()
	{	
		StringBuffer buf = new StringBuffer();

		//insert Clause
		buf.append(formatInsertClause());

		return buf.toString();
	}

	/**
	 * This function constructs a delete statement.
	 * @return The delete statement as a string.
	 */
	public String getDeleteStatement()
	{	
		StringBuffer buf = new StringBuffer();

		buf.append("DELETE ");

                if (_top != null) {
                    // TOP goes between DELETE and FROM, e.g. DELETE TOP (10) FROM v WHERE ...
                    buf.append("TOP (").append(_top.toString()).append(") "); 
                }

		//Delete Clause
		buf.append("FROM ");
		buf.append(_view);

		//Where Clause
		if(_whereFieldList.size() > 0){
			buf.append(" ");
			buf.append(formatWhereClause());
		}

		return buf.toString();
	}

        protected void setTop(int topNumber) {
            if (_top != null) {
                _top = null;
            }
            // A later call replaces the earlier limit.
            _top = new Integer (topNumber);
        }

        /**
         * This is used to provide an upper limit on the number of rows
         * returned.
         * @param limitCount The limit on the number of rows to return.
         */
        public void specifyResultCountLimit(int limitCount)
        {
            //Negative limit does not make sense
            if (limitCount > 0) {
               //Database types 0 and 2 use TOP, type 1 limits on rownum.
               if (getDBType() == 1) {
                    // Each call adds another where field for this type, whereas the TOP branch
                    // replaces its value.
                    addIntWhereField(limitCount, "rownum", (short) 5, (short) -1);
               } else if (getDBType() == 0 || getDBType() == 2) {
                   // _top is read only by getDeleteStatement; the insert and update statements do
                   // not use it.
                   setTop(limitCount);
               }

            }

        }

	/**
	 * This function constructs an update statement.
	 * @return The update statement as a string.
	 */
	public String getUpdateStatement()
	{	
		StringBuffer buf = new StringBuffer();

		//Update Clause
		buf.append(formatUpdateClause());

		//Where Clause
		if(_whereFieldList.size() > 0){
			buf.append(" ");
			buf.append(formatWhereClause());
		}

		return buf.toString();
	}

	/**
	 * Return a new object which duplicates this object.
	 * @return an object with a copy of this object.
	 */
	@Override
	public abstract SqlUpdateFormatter clone();

	/**
	 * Was this formatter set to force a cascading delete.
	 * @return true for cascading delete, false  for not.
	 */
	public boolean isForceCascadeDelete()
	{
		return _forceCascadeDelete;
	}

	/**
	 * Was there data added that needs to be prepared with the statement?
	 * @return true data to be prepared, false not, use getStatementAsString()
	 */	
	public boolean isPrepared()
	{
		return _isPrepared;
	}

	public void linkPreparedData(PreparedStatement pstmt) throws SQLException
	{
		// JDBC parameter indexes start at 1 and advance only for BYTE_ARRAY and TEXT fields, so
		// the placeholders must appear in the same order as these fields appear in _fieldList.
		int preparedIndex = 1;
		
		for (int fieldIndex=0; fieldIndex<_fieldList.size(); fieldIndex++)
		{
			FormatterField field = (FormatterField)_fieldList.get(fieldIndex);
			
			// Other field types contribute no parameter.
			switch(field.getType())
			{
				case SqlFormatter.BYTE_ARRAY:
					pstmt.setBytes(preparedIndex++, (byte[])field.getObject());
					break;
				case SqlFormatter.TEXT:
					// addClobField stores a String, while addPreparedClobField stores a Clob.
					if (field.getObject() instanceof String)
						pstmt.setString(preparedIndex++, (String)field.getObject());
					else
						pstmt.setClob(preparedIndex++, (Clob)field.getObject());
					break;
			}
		}
	}
}
