/*
 * Turns an ID column into an insert or update value: input rejected by StringUtils.checkForValue
 * becomes null and is left out of inserts, while a non-null value is trimmed, checked against the
 * ID format and emitted as a constant.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.insertupdate;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.Expressions;

public class IDField extends AUpdateInsertField<String> {

	public IDField(final String columnName,final String value) {
		super(columnName,StringUtils.checkForValue(value) ? value : null);
	}

	@Override
	protected boolean shouldAddToInsert(final String value) {
		return value != null;
	}

	@Override
	protected Path<String> path() {
		return Expressions.stringPath(columnName);
	}

	@Override
	protected Expression<String> getValueExpression(final String value) {
		// Trimming comes before the format check, so surrounding whitespace neither fails the
		// check nor reaches the SQL.
		final String trimmed = value.trim();
		//Verifies the ID Format
		if(!IdGenerator.isIDFormat(trimmed)){
			throw new WCRSQLInvalidValueException(columnName, trimmed, "Invalid ID Format");
		}
		return Expressions.constant(trimmed);
	}

}
