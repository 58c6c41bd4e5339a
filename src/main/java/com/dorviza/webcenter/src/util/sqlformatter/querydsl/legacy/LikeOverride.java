package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringOperator;
import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;

/**
 * Templates for the LIKE based string operators. The value of BEGINSWITH, ENDSWITH and CONTAINS is
 * taken as is; FILTER gets a pattern escaped with a backslash ({@link LegacyOps#prepareValue}).
 * The negated subquery operator of {@link StringOperator#NOT_IN} is registered here as well.
 */
enum LikeOverride {
	STARTS_WITH(Ops.STARTS_WITH, "{0} like {1%}"),
	ENDS_WITH(Ops.ENDS_WITH, "{0} like {%1}"),
	CONTAINS(Ops.STRING_CONTAINS, "{0} like {%1%}"),
	NOT_BEGINS_WITH(LegacyOps.NOT_BEGINS_WITH, "{0} not like {1%}"),
	NOT_CONTAINS(LegacyOps.NOT_CONTAINS, "{0} not like {%1%}"),
	FILTER(LegacyOps.FILTER, "{0} like {1} escape '\\'"),
	NOT_IN(LegacyOps.NOT_IN, "{0} not in {1}");

	final Operator ops;
	final String pattern;

	LikeOverride(final Operator ops, final String pattern) {
		this.ops = ops;
		this.pattern = pattern;
	}
}
