package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.LegacyOps;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;

/**
 * Names that start with the given base name followed by the deleted mark (U+00A9), as the
 * database's DELETED_NAME template writes it. Joined with AND, without grouping.
 */
public class DeletedNameWhereField extends AStringWhereField {

	public DeletedNameWhereField(final String baseName, final String columnName) {
		super(baseName, columnName, (short) 12, (short) -1, 1, (short) 0);
	}

	@Override
	protected String validateValue(final String inputValue) {
		return inputValue;
	}

	@Override
	protected BooleanExpression getExpression() {
		return Expressions.booleanOperation(LegacyOps.DELETED_NAME, getPath(), Expressions.constant(value));
	}
}
