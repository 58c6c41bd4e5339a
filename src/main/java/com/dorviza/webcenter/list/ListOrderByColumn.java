/*
 * Holds one ORDER BY column and its direction, and writes that column into a SQL select formatter;
 * instances never change after construction.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.Serializable;

public class ListOrderByColumn implements Serializable {

	private final String columnName;
	private final boolean descending;

	public ListOrderByColumn(String columnName, boolean descending) {
		this.columnName = columnName;
		this.descending = descending;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * Descending columns use the formatter's nulls-last descending form, and ascending columns use
	 * its plain order-by call.
	 */
	public void addOrderBy(SqlSelectFormatter formatter) {
		if (this.descending) {
			formatter.addDescendingWithNullsLastOrderByField(this.columnName);
		}
		else {
			formatter.addOrderByField(this.columnName);
		}
	}
}
