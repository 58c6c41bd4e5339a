package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * This class is the Oracle-specific subclass, which will override methods in the superclass SqlUpdateFormatter if that superclass does not
 * produce the correct syntax when generating the Oracle-specific version of a SQL statement.
 */
public class OracleSqlUpdateFormatter extends LegacySQLUpdateFormatter implements Serializable {

	public OracleSqlUpdateFormatter() {
		init();
	}

	public OracleSqlUpdateFormatter(String dbCharset) {
		super(dbCharset);
		init();
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param oracleSqlUpdateFormatter
	 *            OracleSqlUpdateFormatter to be copied to this.
	 */
	public OracleSqlUpdateFormatter(OracleSqlUpdateFormatter oracleSqlUpdateFormatter) {
		super (oracleSqlUpdateFormatter);
	}
	
	/**
	 * Both non-copy constructors call this after the superclass constructor, so these values
	 * replace inherited defaults.
	 */
	private void init() {
		dbType = DBType.ORACLE;
		_forceCascadeDelete = true;
		funcConcatenation = "||";
		funcContainsAll = "%";
		funcLength = "LENGTH";
		funcSubstring = "SUBSTR";
		funcUpper = "UPPER";
		funcConvertToChar = "TO_CHAR(";
		funcConvertToInt = "TO_NUMBER(";
		funcConvertToFloat = "TO_NUMBER(";
		funcCount = "COUNT";
		funcNotNull = "NVL(";
		funcChar = "UNISTR";
		
		
		funcSum = "SUM";	
	}
	
	/**
	 * Add a field whose value is the Oracle system date (sysdate).
	 * Use this if you want Oracle to insert the current system time instead of specifying the time from the application.
	 * @param fieldName		The name of the field.
	 */
	public void addTimestampField(String fieldName) {
		// The cast relies on getFormatterField returning an OracleFormatterField. The literal
		// "sysdate" is stored as a String, which OracleFormatterField appends unquoted, so
		// Oracle's own clock supplies the value when the statement runs.
		OracleFormatterField addField = (OracleFormatterField) getFormatterField();
		if(null != addField) {
			addField.setObject("sysdate");
			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);
			_fieldList.addElement(addField);
		}
	}

	/**
	 * Add a field whose value is the specified timestamp.
	 * Nothing is added if the value is null.
	 * @param fieldName	The name of the field.
	 * @param value	The timestamp value.
	 */

	public void addTimestampField(String fieldName, Timestamp value) {
		OracleFormatterField addField = (OracleFormatterField) getFormatterField();
		if(null != addField) {
			// A null timestamp adds no field at all, so the column is left out of the statement
			// rather than set to NULL.
			if(null != value) {
				addField.setObject(value);
				addField.setField(fieldName);
				addField.setType(SqlFormatter.TIMESTAMP);
				_fieldList.addElement(addField);
			}
		}
	}

	/**
	 * Oracle-specific method to determine if an sqlException has been caused by a deadlock causing the DBMS to restart the statement.
	 * @param errorCode The error code of the sqlException thrown when running a SQL UPDATE, INSERT or DELETE statement.
	 * @return <tt>true</tt> if the <b>errorCode</b> is the "deadlock detected" (60) error code. <tt>false</tt> is returned otherwise.
	 */
	public boolean isDeadlocked(int errorCode) {
		// Same code as OracleSqlSelectFormatter.DEADLOCK_DETECTED.
		return 60 == errorCode;
	}
	
	/**
	 * Returns a DB-type-specific SQL string string-format converter.
	 * @return an OracleSqlStringCharsetConverter.
	 */
	public SqlStringCharsetConverter getSqlStringCharsetConverter() {
		return new OracleSqlStringCharsetConverter(_dbCharset);
	}
	  
	protected FormatterWhereField getFormatterWhereField() {
		return new OracleFormatterWhereField(_dbCharset);
	}
	
	protected FormatterField getFormatterField() {
		return new OracleFormatterField(_dbCharset);
	}
	
	public SqlUpdateFormatter clone() {
		OracleSqlUpdateFormatter newOracleSqlUpdateFormatter = new OracleSqlUpdateFormatter(this);
		return newOracleSqlUpdateFormatter;
	}
}
