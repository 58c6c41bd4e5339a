package com.dorviza.webcenter.list.definition;

import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * The columns of a list and, for a scriptable view list, its query definition.
 */
public class ListDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * List column names become columns of the list's database table.
	 */
	private static final Pattern VALID_COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private List<ColumnDefinition> columns = new ArrayList<>();
	private QueryDefinition queryDefinition;

	public List<ColumnDefinition> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnDefinition> columns) {
		this.columns = columns;
	}

	public Optional<QueryDefinition> getQueryDefinition() {
		return Optional.ofNullable(queryDefinition);
	}

	public void setQueryDefinition(QueryDefinition queryDefinition) {
		this.queryDefinition = queryDefinition;
	}

	/**
	 * Throws for the first list column name that cannot name a table column.
	 */
	public void validate() throws InvalidParameterException {
		for (ColumnDefinition column : columns) {
			String columnName = column.getColumnName();
			if (columnName == null || !VALID_COLUMN_NAME.matcher(columnName).matches()) {
				throw new InvalidParameterException(ListErrorTags.INVALID_LIST_COLUMN_NAME.parameterize(columnName == null ? "" : columnName));
			}
		}
	}
}
