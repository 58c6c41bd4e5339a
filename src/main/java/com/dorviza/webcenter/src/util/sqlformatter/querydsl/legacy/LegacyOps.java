package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.querydsl.core.types.Operator;

/**
 * Operators of the legacy formatters that querydsl has not; SQLTemplateCustomizer and LikeOverride
 * register their templates per database.
 */
public enum LegacyOps implements Operator {
	BITANDEQUAL(Number.class),
	DELETED_NAME(Boolean.class),
	CLOB_EQUALS(Boolean.class),
	TO_TIMESTAMP(java.sql.Timestamp.class),
	LEGACY_TO_CHAR(String.class),
	TO_TIMESTAMP_FOR_UPDATEINSERT(java.sql.Timestamp.class),
	/** LIKE with the value prepared by {@link #prepareValue(String)} */
	FILTER(Boolean.class),
	NOT_IN(Boolean.class),
	NOT_CONTAINS(Boolean.class),
	NOT_BEGINS_WITH(Boolean.class);

	private final Class<?> type;

	LegacyOps(final Class<?> type) {
		this.type = type;
	}

	@Override
	public Class<?> getType() {
		return type;
	}

	/**
	 * Makes a LIKE pattern of a filter value: backslash, '%' and '_' are escaped with a backslash,
	 * then the filter wildcards '*' and '?' become '%' and '_'.
	 */
	public String prepareValue(final String value) {
		return value.replace("\\", "\\\\")
				.replace("%", "\\%")
				.replace("_", "\\_")
				.replace("*", "%")
				.replace("?", "_");
	}
}
