package com.dorviza.webcenter.list.definition;

import java.io.Serializable;

/**
 * One column of a list: the name of the input column it is read from and the name of the list
 * (database) column it is stored in.
 */
public class ColumnDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String columnName;
	private final boolean unique;

	public ColumnDefinition(String name, String columnName, boolean unique) {
		this.name = name;
		this.columnName = columnName;
		this.unique = unique;
	}

	/**
	 * The input column name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The list column name.
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Whether the column is part of the unique ID of a row.
	 */
	public boolean isUnique() {
		return unique;
	}
}
