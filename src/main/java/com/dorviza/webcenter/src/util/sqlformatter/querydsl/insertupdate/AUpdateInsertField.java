package com.dorviza.webcenter.src.util.sqlformatter.querydsl.insertupdate;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

/**
 * One column with its value for an INSERT or UPDATE statement.
 */
public abstract class AUpdateInsertField<T> {

	protected final String columnName;
	protected final T value;

	protected AUpdateInsertField(final String columnName, final T value) {
		this.columnName = columnName;
		this.value = value;
	}

	/** whether the column is written at all in an insert */
	protected abstract boolean shouldAddToInsert(T value);

	protected abstract Path<T> path();

	protected abstract Expression<T> getValueExpression(T value);

	public void addToInsert(final SQLInsertClause insert) {
		if (shouldAddToInsert(value)) {
			insert.set(path(), getValueExpression(value));
		}
	}

	public void addToUpdate(final SQLUpdateClause update) {
		update.set(path(), getValueExpression(value));
	}
}
