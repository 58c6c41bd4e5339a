package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * This class is used to construct a SQL update statement for a
 * Microsoft Sql Server database.
 *
 */
public class SqlServerSqlUpdateFormatter extends LegacySQLUpdateFormatter
	implements Serializable
{
	//******************************************************
	//Constructor
	//******************************************************
	
	/**
	 * Constructor
	 */
	public SqlServerSqlUpdateFormatter(){
		// init() runs after super() so these SQL Server settings override whatever the base
		// constructor leaves in place.
		super();
		init();
	}

	/**
	 * Constructor
	 * @param dbCharset The character set for the DB.
	 */
	public SqlServerSqlUpdateFormatter(String dbCharset){
		super(dbCharset);
		init();
	}

	/**
	 * Copy constructor.
	 * @param sqlServerSqlUpdateFormatter SqlServerSqlUpdateFormatter to copy.
	 */
	public SqlServerSqlUpdateFormatter(
		SqlServerSqlUpdateFormatter sqlServerSqlUpdateFormatter)
	{
		// init() is not called here; dbType, the function strings and _forceCascadeDelete come
		// only from what the parent copy constructors carry over.
		super(sqlServerSqlUpdateFormatter);
	}

	private void init(){
		//Sql Server database type.
		dbType = DBType.SQLSERVER;

		// clear() also resets this to true, so a cleared formatter keeps the same SQL Server
		// default.
		_forceCascadeDelete = true;

		//Set the SQL function strings.
		funcConcatenation = "+";
		funcContainsAll = "*";
		funcLength = "LEN";
		funcSubstring = "SUBSTRING";
		funcUpper = "UPPER";
		// The conversion strings end with an open call, so the caller appends the operand and the
		// closing parenthesis, e.g. "CONVERT(int," + "x" + ")" gives CONVERT(int,x).
		funcConvertToChar = "CONVERT(varchar(255),";
		funcConvertToInt = "CONVERT(int,";
		funcConvertToFloat = "CONVERT(float,";
		funcConvertToDate = "convert(datetime,";
		funcCount = "COUNT";
		funcChar = "CHAR";
		funcSum = "SUM";
	}

	/**
	 * Add the CURRENT_TIMESTAMP field.
	 * @param fieldName name of field
	 */
	@Override
	public void addTimestampField(String fieldName)
	{
		//Get a new Sql Server timestamp field object.
		SqlServerFormatterField addField = (SqlServerFormatterField)getFormatterField();
	
		if(null != addField){
			// The SQL keyword CURRENT_TIMESTAMP is stored instead of the base class NOW marker, so
			// this overload replaces the parent's "now" handling.
			addField.setObject("CURRENT_TIMESTAMP");
			addField.setField(fieldName);
			// Same type code as the Timestamp overload below, so both forms are added with one
			// type.
			addField.setType(SqlFormatter.TIMESTAMP);
	
			_fieldList.addElement(addField);	
		}
	}
	
	/**
	* This function adds a timestamp field to the statement. 
	* @param fieldName The name of the field.
	* @param value     The value to set the timestamp field.
	*/
	@Override
	public void addTimestampField(String fieldName, Timestamp value)
	{
		//Get a new Sql Server timestamp field object.
		SqlServerFormatterField addField = 
			(SqlServerFormatterField)getFormatterField();

		// A null value adds no field, so the column is left out of the statement; use
		// nullifyTimestampField to write NULL.
		if(null != addField && null != value){

			if(null != value){
				addField.setObject(value);
			}

			addField.setField(fieldName);
			addField.setType(SqlFormatter.TIMESTAMP);

			_fieldList.addElement(addField);	
		}
	}

	/** See parent class for details */
	@Override
	public boolean isDeadlocked(int errorCode){
		//Sql Server deadlock error code.
		return (1205 == errorCode);
	}
	
	@Override
	public SqlStringCharsetConverter getSqlStringCharsetConverter()
	{
		// A new converter is built on each call from the current _dbCharset.
		return new SqlServerSqlStringCharsetConverter(_dbCharset);
	}

	//******************************************************
	//Protected Functions
	//******************************************************
	/**
	 * Create a Microsoft Sql Server formatter where field.
	 * @return the SqlServerFormatterWhereField instance.
	 */
	@Override
	protected FormatterWhereField getFormatterWhereField()
	{
		return new SqlServerFormatterWhereField(_dbCharset);
	}

	/**
	 * Create a Microsoft Sql Server formatter field.
	 * @return the SqlServerFormatterField instance.
	 */
	@Override
	protected FormatterField getFormatterField(){
		// Each call returns a new field, so every add* call appends its own entry rather than
		// reusing one.
		return new SqlServerFormatterField(_dbCharset);
	}

	/**
	 * Return a new object which duplicates this object.
	 * @return an object with a copy of this object.
	 */
	@Override
	public SqlUpdateFormatter clone()
	{
		// Built with the copy constructor, not Object.clone().
		SqlServerSqlUpdateFormatter
			newSqlServerSqlUpdateFormatter
				= new SqlServerSqlUpdateFormatter(this);

		return newSqlServerSqlUpdateFormatter;
	}
}
