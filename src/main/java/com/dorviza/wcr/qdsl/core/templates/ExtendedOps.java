/*
 * Extra Querydsl operators, each carrying its result type; the SQL template classes register
 * dialect-specific SQL for them.
 */
package com.dorviza.wcr.qdsl.core.templates;

import com.querydsl.core.types.Operator;

public enum ExtendedOps implements Operator {
	NE_IGNORE_CASE(Boolean.class),
	BIT_AND(Short.class);

	private final Class<?> type;

	ExtendedOps(Class<?> type) {
		this.type = type;
	}

	public Class<?> getType() {
		return type;
	}
}
