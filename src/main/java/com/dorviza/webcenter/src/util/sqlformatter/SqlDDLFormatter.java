/*
 * Base for building DDL. It stores a table name, plain and unique column lists, and an auto
 * primary-key column name, which subclasses turn into create and drop statements for tables,
 * sequences and auto-increment triggers. Names are normalised on entry: trimmed, spaces turned
 * into underscores, and optionally upper-cased. Helpers derive the schema-qualified table name,
 * the string column type, and sequence and trigger names from the stored table name.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public abstract class SqlDDLFormatter implements Cloneable, Serializable
{

	private static final long serialVersionUID = 1933971785322252902L;

	public static final int MAX_VARCHAR_COLUMN_SIZE = 2000;

	public static final String SCHEMA_NAME = "webcenter";

	protected DBType dbType;

	/**
	 * This class never sets the type name, so a subclass must set it before formatStringDataType
	 * is called.
	 */
	protected String _stringDBType;

	protected String _tableName;

	protected Vector<String> _columnList;

	protected Vector<String> _uniqueColumnList;

	/**
	 * Reset to empty by the constructor and clear; nothing else in this class sets it.
	 */
	protected String _autoPKColumnName;

	public abstract String getCreateTableStatement();

	public abstract String getCreateSequenceStatement();

	public abstract String getCreateAutoIncrementTriggerStatement();

	public abstract String getDropTableStatement();

	public abstract String getDropSequenceStatement();

	public abstract String getDropAutoIncrementTriggerStatement();

	protected abstract String formatCLOBDataType();

	public SqlDDLFormatter()
	{
		super();
		_tableName = "";
		_columnList = new Vector<String>();
		_uniqueColumnList = new Vector<String>();
		_autoPKColumnName = "";
	}

	public void clear()
	{
		_tableName = "";
		_columnList.removeAllElements();
		_uniqueColumnList.removeAllElements();
		_autoPKColumnName = "";
	}

	/**
	 * The copy gets its own _columnList and _uniqueColumnList, separate from the original's.
	 * Clearing or adding to one does not change the other.
	 */
	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			// super.clone cannot throw here because the class implements Cloneable, so a copy is
			// always returned.
			o = super.clone();
			SqlDDLFormatter copy = (SqlDDLFormatter) o;
			copy._columnList = new Vector<String>(_columnList);
			copy._uniqueColumnList = new Vector<String>(_uniqueColumnList);
		}
		catch (CloneNotSupportedException e)
		{
			// ignore for clone
		}
		return o;
	}

	public void setTableName(String tableName)
	{
		// A name rejected by StringUtils.checkForValue leaves the current table name unchanged.
		// For example, " order items " becomes order_items, giving webcenter.order_items,
		// seq_order_items and autoincr_order_items.
		if (!StringUtils.checkForValue(tableName))
		{
			return;
		}
		// We want to ensure the table name follows the naming convention - no spaces.
		tableName = tableName.trim().replaceAll(" ", "_");

		_tableName = tableName;
	}

	public void addColumn(String columnName, boolean toUpper)
	{
		if (!StringUtils.checkForValue(columnName))
		{
			return;
		}
		// We want to ensure the column name follows the naming convention - no spaces.
		columnName = columnName.trim().replaceAll(" ", "_");
		if (toUpper)
		{
			columnName = columnName.toUpperCase();
		}
		// No duplicate check is made, so adding the same column twice stores it twice.
		_columnList.add(columnName);
	}

	public void setColumns(List<String> columnNames, boolean toUpper)
	{
		// Each name goes through addColumn, so blank names are skipped and the rest are normalised
		// the same way.
		for (String columnName : columnNames)
			addColumn(columnName, toUpper);
	}

	public void addUniqueColumn(String columnName, boolean toUpper)
	{
		if (!StringUtils.checkForValue(columnName))
		{
			return;
		}
		// We want to ensure the column name follows the naming convention - no spaces.
		columnName = columnName.trim().replaceAll(" ", "_");
		if (toUpper)
		{
			columnName = columnName.toUpperCase();
		}
		_uniqueColumnList.add(columnName);
	}

	public void setUniqueColumns(List<String> columnNames, boolean toUpper)
	{
		for (String columnName : columnNames)
			addUniqueColumn(columnName, toUpper);
	}

	protected String formatFullTableName()
	{
		return SCHEMA_NAME + "." + _tableName;
	}

	protected String formatStringDataType()
	{
		// Gives the stored type followed by (2000) from MAX_VARCHAR_COLUMN_SIZE; the overload
		// below takes the length as an argument.
		return _stringDBType + "(" + MAX_VARCHAR_COLUMN_SIZE + ")";
	}

	protected String formatStringDataType(int length)
	{
		return _stringDBType + "(" + length + ")";
	}

	protected String getSequenceName()
	{
		return "seq_" + _tableName;
	}

	protected String getAutoIncrementTriggerName()
	{
		return "autoincr_" + _tableName;
	}

}
